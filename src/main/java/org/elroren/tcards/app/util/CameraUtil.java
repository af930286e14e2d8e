package org.elroren.tcards.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Result handling for the picture sources the screens start themselves: request code 1 the
 * gallery (the picked Uri comes in data), 2 the camera (it wrote to
 * FileUtils.getSDApplicationCameraPicFile()); 3 is the crop started here.
 */
public class CameraUtil {

	private static final int REQUEST_CROP = 3;

	/**
	 * The picture a gallery or camera result stands for: data's Uri, or the camera file's Uri when
	 * data carries none. With crop, also starts the crop of that picture on the context Activity;
	 * its result (request code 3) is at FileUtils.getSDApplicationAvatarPicFileUri().
	 */
	public static Uri cameraPicsProcesser(Intent data, Context context, boolean crop) {
		Uri uri = data != null && data.getData() != null ? data.getData()
				: Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		if (crop) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getSDApplicationAvatarPicFile()));
			intent.putExtra("outputFormat", "JPEG");
			((Activity) context).startActivityForResult(intent, REQUEST_CROP);
		}
		return uri;
	}
}

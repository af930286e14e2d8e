package org.elroren.tcards.app.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.elroren.tcards.app.activity.BaseActivity;
import org.elroren.tcards.app.activity.WaterMarkActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;

/**
 * Files on the SD card under tcards/. Every directory getter creates its directory and returns
 * its path ending with "/".
 *
 * Watermark pack (the zip WaterMarkActivity downloads): one folder per card name holding the
 * watermark pictures (png/jpg/gif, shown in the strip) each with an HTML page of the same base
 * name (laid over the photo), e.g. 运动/run.png + 运动/run.html; optionally tags.properties
 * (UTF-8) at the top, mapping cardName+pictureName to the tag a picture adds to a new topic.
 */
public class FileUtils {

	private static final String WATERMARK_ZIP = "watermark.zip";
	private static final String TAGS_FILE = "tags.properties";

	private static String dir(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), "tcards/" + sub);
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static String getSDApplicationNormalPicDir() {
		return dir("pic");
	}

	/**
	 * Where the camera writes the photo it is asked to take (EXTRA_OUTPUT).
	 */
	public static File getSDApplicationCameraPicFile() {
		return new File(dir("camera") + "camera.jpg");
	}

	/**
	 * Where a cropped picture is written.
	 */
	public static File getSDApplicationAvatarPicFile() {
		return new File(dir("avatar") + "avatar.jpg");
	}

	/**
	 * The cropped picture's Uri, or null while there is none.
	 */
	public static Uri getSDApplicationAvatarPicFileUri() {
		File file = getSDApplicationAvatarPicFile();
		return file.exists() ? Uri.fromFile(file) : null;
	}

	public static String getSDApplicationWaterMarkFileDir() {
		return dir("watermark");
	}

	/**
	 * The unpacked watermark pack: a folder inside the watermark directory.
	 */
	public static String getSDApplicationWaterMarkExtractorFileDir() {
		return dir("watermark/extractor");
	}

	/**
	 * Writes bitmap as a JPEG at quality (0..1); false when bitmap is null or writing fails.
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path, float quality) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), out);
		} catch (IOException e) {
			Log.e("FileUtils", "saveBitmapToFile " + path, e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * File path of a file:// Uri, or of a content:// Uri through the media store's DATA column.
	 */
	public static String uri2Path(Uri uri, Context context) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	public static File uri2File(Uri uri) {
		return new File(uri2Path(uri, MyApplication.getInstance()));
	}

	/**
	 * Deletes the directory with everything in it; the getters above make it again when asked.
	 */
	public static void clearSDCardPicDir(String dir) {
		delete(new File(dir));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Downloads the watermark pack from url into the watermark directory, then unpacks it (see
	 * doZipExtractorWork). context is the WaterMarkActivity waiting for it.
	 */
	public static void doDownLoadWork(final Context context, String url) {
		File zip = new File(getSDApplicationWaterMarkFileDir() + WATERMARK_ZIP);
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(zip) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				doZipExtractorWork(context);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				file.delete();
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, throwable);
				((BaseActivity) context).getLoadingDialog().hideDialog((Activity) context);
			}
		});
	}

	/**
	 * Unpacks the first non-empty zip of the watermark directory into the (emptied) extractor
	 * directory, then shows the watermarks: WaterMarkActivity.initMainUI().
	 */
	public static void doZipExtractorWork(Context context) {
		File[] files = new File(getSDApplicationWaterMarkFileDir()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".zip") && file.length() > 0) {
					clearSDCardPicDir(getSDApplicationWaterMarkExtractorFileDir());
					unzip(file, getSDApplicationWaterMarkExtractorFileDir());
					break;
				}
			}
		}
		((WaterMarkActivity) context).initMainUI();
	}

	private static void unzip(File zip, String toDir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(toDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(new File(toDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			Log.e("FileUtils", "unzip " + zip, e);
		} finally {
			close(in);
		}
	}

	/**
	 * The pack's tags: cardName + pictureName -> tag (String). Empty when the pack has none.
	 */
	public static Map<String, Object> getWaterCardTagsFile() {
		Map<String, Object> tags = new HashMap<String, Object>();
		File file = new File(getSDApplicationWaterMarkExtractorFileDir() + TAGS_FILE);
		if (file.exists()) {
			InputStreamReader reader = null;
			try {
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				Properties properties = new Properties();
				properties.load(reader);
				for (String key : properties.stringPropertyNames()) {
					tags.put(key, properties.getProperty(key));
				}
			} catch (IOException e) {
				Log.e("FileUtils", "getWaterCardTagsFile", e);
			} finally {
				close(reader);
			}
		}
		return tags;
	}

	/**
	 * The unpacked watermarks by card name: for each picture a Card with pictureName and
	 * pictureHtml (same base name, .html), in file-name order.
	 */
	public static HashMap<String, List<Card>> getWaterMarkCards() {
		HashMap<String, List<Card>> cards = new HashMap<String, List<Card>>();
		File[] cardDirs = new File(getSDApplicationWaterMarkExtractorFileDir()).listFiles();
		if (cardDirs == null) {
			return cards;
		}
		for (File cardDir : cardDirs) {
			String[] names = cardDir.list();
			if (!cardDir.isDirectory() || names == null) {
				continue;
			}
			Arrays.sort(names);
			List<Card> list = new ArrayList<Card>();
			for (String name : names) {
				String lower = name.toLowerCase();
				if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
					Card card = new Card();
					card.cardName = cardDir.getName();
					card.pictureName = name;
					card.pictureHtml = name.substring(0, name.lastIndexOf('.')) + ".html";
					list.add(card);
				}
			}
			cards.put(NormalUtil.processStr(cardDir.getName()), list);
		}
		return cards;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}

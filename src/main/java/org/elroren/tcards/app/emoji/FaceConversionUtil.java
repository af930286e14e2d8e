package org.elroren.tcards.app.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elroren.tcards.app.widget.MyImageSpan;

/**
 * 表情转换: replaces emoji codes such as "[微笑]" in a text by their pictures. The codes and
 * drawable names come from assets/emoji.txt, one "code,drawableName" a line.
 */
public class FaceConversionUtil {

	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** Picture size in dp. */
	private static final int SIZE_DP = 20;

	private static FaceConversionUtil instance;

	private Map<String, String> faces;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * text with every known emoji code shown as its picture; unknown codes stay text.
	 */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = CODE.matcher(text);
		int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			String name = getFaces(context).get(matcher.group());
			int resId = name == null ? 0
					: context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new MyImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * The codes and drawable names of assets/emoji.txt, in the file's order (FaceGridView lists them).
	 */
	synchronized Map<String, String> getFaces(Context context) {
		if (faces == null) {
			faces = new LinkedHashMap<String, String>();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split(",");
					if (parts.length == 2) {
						faces.put(parts[0], parts[1]);
					}
				}
			} catch (IOException e) {
				Log.e("FaceConversionUtil", "emoji.txt", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// read already done
					}
				}
			}
		}
		return faces;
	}
}

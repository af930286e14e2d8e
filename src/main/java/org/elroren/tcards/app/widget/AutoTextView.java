/*
 * Replaces TextView's own text drawing: onDraw never calls super, so only the lines it draws
 * itself appear. It reads font metrics to get line height and gap, asks autoSplit to break the
 * text into pixel-width pieces, then draws each non-blank piece one line lower than the last.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoTextView extends TextView {
	
	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint mPaint = this.getPaint();
		mPaint.setTextSize(this.getTextSize());
		FontMetrics fm = mPaint.getFontMetrics();
		// Font height from the metrics, rounded up: ascent -30 and descent 8 give 38.
		float fFontHeight = (float)Math.ceil(fm.descent - fm.ascent);
		float fLineHeight = Math.abs(this.getLineHeight() - fFontHeight);
		mPaint.setColor(this.getTextColors().getDefaultColor());
		mPaint.setFakeBoldText(mPaint.isFakeBoldText());
		mPaint.setStrokeWidth(mPaint.getStrokeWidth());

		float x = this.getPaddingLeft();
		float y = fFontHeight - 2 * fLineHeight + this.getPaddingTop();
		float f = fLineHeight;
		// getLineSpacingExtra exists only from API 16; on older versions the gap falls back to
		// fLineHeight.
		if (Build.VERSION.SDK_INT >= 16) {
			f = this.getLineSpacingExtra();
		}

		// Here is the width of the text "们"
		float oneWordWidth = mPaint.measureText("\u4eec");
		// The split width leaves out one character's width and the left padding; right padding is
		// not subtracted.
		String[] texts = autoSplit(this.getText().toString(), mPaint, this.getWidth() - oneWordWidth - this.getPaddingLeft());
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			// Blank pieces are skipped without moving y, so empty paragraphs add no vertical
			// space.
			if (text == null || "".equals(text.trim())) {
				continue;
			}
			canvas.drawText(text, x, y, mPaint);
			y += (fFontHeight + f);
		}
	}
	
	/**
	 * Automatically sub-content column, it will return a spread string array.
	 * 
	 * @param content
	 * @param p
	 * @param width
	 * @return
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		// Each paragraph separated by a line break is split on its own.
		if (content.indexOf('\n') >= 0) {
			List<String> all = new ArrayList<String>();
			// The limit of -1 keeps trailing empty strings. Each one measures 0 wide, so it comes
			// back as a single blank piece.
			for (String paragraph : content.split("\r?\n", -1)) {
				Collections.addAll(all, autoSplit(paragraph, p, width));
			}
			return all.toArray(new String[all.size()]);
		}
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[] {content};
		}

		int start = 0;
		int end = 1;
		int i = 0;
		int lines = (int)Math.ceil(textWidth / width);
		String[] lineTexts = new String[lines];
		// end grows one character at a time. When start..end first exceeds width, that piece,
		// including the overflowing character, is emitted. With 30 px characters, a width of 100
		// and 10 characters, the pieces are 0-3, 4-7 and 8-9, matching ceil(300/100)=3 slots.
		while (start < length) {
			if (p.measureText(content, start, end) > width) {
				lineTexts[i++] = (String) content.subSequence(start, end);
				start = end;
			}
			// The rest from start to the end of the text becomes the last piece. If an emit just
			// set start to length, this piece is empty and onDraw skips it.
			if (end == length) {
				lineTexts[i++] = (String) content.subSequence(start, end);
				break;
			}
			end += 1;
		}
		return lineTexts;
	}
}

/*
 * A tag handler for Html.fromHtml that makes custom tags clickable. When nearbytopictransfer,
 * nearbyactivitiestransfer, aa or bb closes, it marks the last four characters of output with a
 * MxgsaSpan that carries the tag name. The span is drawn in the handler's colour without an
 * underline. On click it reads view tags that the caller must have set on the widget to decide
 * which activity to start.
 */
package org.elroren.tcards.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UseAgreementActivity;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Topic;
import org.xml.sax.XMLReader;

public class MxgsaTagHandler implements Html.TagHandler {
	private int sIndex = 0;
	private int eIndex = 0;
	private int color = 0;

	public MxgsaTagHandler(Context context, int color) {
		this.color = color;
		mContext = context;
	}

	private final Context mContext;

	private int minus = 0;
	
	
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		
		if (opening) {
			eIndex = output.length();
		} else {
			// Only this length taken at the closing tag sets the span's range.
			eIndex = output.length();

			// Tag names are matched case-insensitively, and any other tag is ignored.
			if ((tag.toString().toLowerCase().equals("nearbytopictransfer")
					|| tag.toString().toLowerCase().equals("nearbyactivitiestransfer"))) {

				// The span covers exactly the four characters before the closing tag: output "see
				// ABCD" (length 8) gives 4..8, over "ABCD". Longer inner text is clickable only in
				// its last four characters. With fewer than four characters in output, the start
				// is negative and setSpan throws IndexOutOfBoundsException.
				output.setSpan(new MxgsaSpan(tag), (eIndex - 4), eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (tag.toString().toLowerCase().equals("aa")) {
				output.setSpan(new MxgsaSpan(tag), (eIndex - 4), eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (tag.toString().toLowerCase().equals("bb")) {
				output.setSpan(new MxgsaSpan(tag), (eIndex - 4), eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * An inner class, so it reads the enclosing handler's color on every redraw.
	 */
	public class MxgsaSpan extends ClickableSpan {

		private String label;

		public MxgsaSpan(String label) {
			this.label = label;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// A colour of 0 means none was given, and the paint's link colour is used.
			if(color != 0){
				ds.setColor(color);
			}else{
				ds.setColor(ds.linkColor);
			}			
			ds.setUnderlineText(false);
		}

	      @Override

	       public void onClick(View widget) {

	    	   // A transfer target is picked from the widget's tagLabel; otherwise the clicked span's
	    	   // own tag is matched against the widget's label1 and label2.
	    	   Object transfer = widget.getTag(R.id.tagLabel);
	    	   // label1 and label2 are compared against the tag name as it was passed to
	    	   // handleTag, without lowercasing. They match only if the widget tag is a String
	    	   // equal to it.
	    	   Object label1 = widget.getTag(R.id.label1);
	    	   Object label2 = widget.getTag(R.id.label2);
				// Once tagLabel is set, label1 and label2 are never consulted. A value matching
				// neither transfer name leads to nothing.
				if(transfer !=null){

					if (transfer.toString().toLowerCase().equals("nearbytopictransfer")) {
						// Needs a MyUser stored under R.id.user whose contentID parses as an int,
						// or parseInt throws NumberFormatException. The widget's context must also
						// be an Activity for the casts.
						MyUser user = (MyUser) widget.getTag(R.id.user);
						final Intent intent = new Intent((Activity) widget.getContext(), TopicDetailsActivity.class);
						Topic topice = new Topic();
						topice.id = Integer.parseInt(user.contentID);
						topice.cardName = user.cardName;
						intent.putExtra("topic", topice);
						((Activity) widget.getContext()).startActivity(intent);
					} else if (transfer.toString().toLowerCase().equals("nearbyactivitiestransfer")) {
						MyUser user = (MyUser) widget.getTag(R.id.user);
						final Intent intent = new Intent((Activity) widget.getContext(), ActivitiesDetailsActivity.class);
						Activities act = new Activities();
						act.id = Integer.parseInt(user.contentID);
						act.cardName = user.cardName;
						intent.putExtra("activities", act);
						((Activity) widget.getContext()).startActivity(intent);
					}
				}else if(label1!=null && label1.equals(label)) {
					// Opens the agreement screen, with the page address and title passed as the
					// "url" and "title" extras.
					Intent intent = new Intent((Activity) widget.getContext(), UseAgreementActivity.class);
					intent.putExtra("url", "http://www.cardsite.example/front/termsPrivacy.html");
					intent.putExtra("title", "隐私条款");
					((Activity) widget.getContext()).startActivity(intent);
				}else if(label2!=null && label2.equals(label)){
					// Same screen and extras as the label1 branch, but for the second agreement
					// page.
					Intent intent = new Intent((Activity) widget.getContext(), UseAgreementActivity.class);
					intent.putExtra("url", "http://www.cardsite.example/front/termsService.html");
					intent.putExtra("title", "服务条款");
					((Activity) widget.getContext()).startActivity(intent);
				}

	       }

	}

}

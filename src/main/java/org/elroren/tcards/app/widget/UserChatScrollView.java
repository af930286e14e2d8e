/*
 * A ScrollView that decides, on every intercepted touch, whether the touch lands on the chat
 * message list. It does this by building a screen-coordinate rectangle from the list's on-screen
 * position, the app's screen width and the list's height. A touch inside that rectangle, while the
 * soft keyboard is open or the view is scrolled down, hides the keyboard, scrolls back to the top,
 * shows the face button instead of the keyboard icon, and hands the event to the list. All other
 * touches fall back to ScrollView's own interception.
 */
package org.elroren.tcards.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.SoftKeyboard;

public class UserChatScrollView extends ScrollView {

	private Rect motionRect = null;
	private View mListView;
	private Activity mActivity = null;

	private EditText editText;
	private ImageView face_btn,keyboard_face;

	public UserChatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Casting here makes construction fail with ClassCastException for any context that is not
		// an Activity.
		mActivity = (Activity) context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		if (mActivity != null) {
			if (mListView == null) {
				// Looked up on the first intercepted touch and cached for later touches.
				mListView = findViewById(R.id.chat_message_list);
			}

			if (mListView.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				mListView.getLocationOnScreen(location);

				Rect outRect = new Rect();
				outRect.left = location[0];
				outRect.top = location[1];
				// The right edge adds the full screen width rather than the list's width. A list
				// at (0, 200) with height 800 gives the rectangle 0..screenWidth by 200..1000.
				outRect.right = location[0] + MyApplication.getInstance().getScreenWidth();
				outRect.bottom = location[1] + mListView.getHeight();

				motionRect = outRect;
			} else {
				motionRect = null;
			}
		}
		Log.i(MyApplication.getInstance().getMyPackageName(),
				"(rawx:" + ev.getRawX() + ",rawy" + ev.getRawY() + ")");
		if (motionRect == null) {
			result = super.onInterceptTouchEvent(ev);
		} else {
			Log.i(MyApplication.getInstance().getMyPackageName(),
					"(rect:"+motionRect.top+","+motionRect.left+","+motionRect.bottom+","+motionRect.right+")");
			// Raw coordinates are used because the rectangle is in screen coordinates, not this
			// view's coordinates.
			if (motionRect.contains(
					(int) ev.getRawX(), (int) ev.getRawY())) {
				//如果输入法键盘没有关闭时——关闭它
				if(editText==null){
					// The input field and both icons are looked up together, only once, keyed on
					// editText still being null.
					editText = (EditText) findViewById(R.id.msg_input);
					face_btn= (ImageView) findViewById(R.id.face_btn);
					keyboard_face=(ImageView) findViewById(R.id.keyboard_face);
				}
				if(SoftKeyboard.isOpened(editText)||this.getScrollY()>0){
					SoftKeyboard.hide(editText);
					this.scrollTo(0 , 0);
					face_btn.setVisibility(View.VISIBLE);
					keyboard_face.setVisibility(View.GONE);
					// Whatever the list returns becomes the interception result, so true makes
					// this ScrollView take the rest of the gesture.
					result = mListView.onTouchEvent(ev);
				}else{
					// Returning false leaves the touch to reach the list normally.
					result=false;
				}
			} else {
				result = super.onInterceptTouchEvent(ev);
			}
		}

		return result;
	}
}

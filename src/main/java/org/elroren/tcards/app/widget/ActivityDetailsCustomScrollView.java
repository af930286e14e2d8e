/*
 * Extends ScrollView only to hold values set from outside: a host activity, a rect and a
 * keyboard-visible flag. No drawing, layout or scrolling behaviour is changed.
 */
package org.elroren.tcards.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

@SuppressWarnings("unused")
public class ActivityDetailsCustomScrollView extends ScrollView {

    public ActivityDetailsCustomScrollView(final Context context,
                                           AttributeSet attrs) {

        super(context, attrs);


    }

    public void setActivity(Activity activity) {

        mActivity = activity;
    }

    /**
     * Keeps the passed reference as it is, so passing null clears it.
     */
    public void setRect(Rect rect) {
        emojIconRect = rect;
    }

    /**
     * Returns whatever setKeyBoardVisable last stored, or false before any call.
     */
    public boolean isKeyBoardVisable() {
        return isKeyBoardVisable;
    }

    public void setKeyBoardVisable(boolean isKeyBoardVisable) {
        this.isKeyBoardVisable = isKeyBoardVisable;
    }

    /**
     * true 表示输入法界面显示在当前的界面，false表情列表显示在当前的界面
     */
    private boolean isKeyBoardVisable = false;

    /**
     * 用于记录在显示表情列表时键盘的高度，防止每次都要从新计算，最后能计算出来较精确的表情列表高度//
     */
    private Rect emojIconRect = null;
    private RelativeLayout ll_facechoose;

    /**
     * 表情视图中显示多个表情分页显示对象
     */
    private FrameLayout emojIconsPagerContainer;

    /**
     * 主界面Activity
     */
    private Activity mActivity = null;


}

/*
 * A RadioButton that renders its text with an icon font loaded from assets, so a character stands
 * for an icon. Changing the text colour through the int overload also replaces the background with
 * a circle drawable filled with that same colour.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import org.elroren.tcards.app.R;

public class FontIconRadioButton extends RadioButton {

    private Context mContext;


    public FontIconRadioButton(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FontIconRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Both constructors run this, and each instance creates its own Typeface from the asset.
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "FontAwesome.ttf");
        setTypeface(iconfont);
    }

    /**
     * 重载setTextColor 函数，在其内部设置背景。
     *
     * @param color
     */
    @Override
    public void setTextColor(int color) {
        // The background is reset from the resource on every call. The cast below needs that
        // resource to inflate to a GradientDrawable, or a ClassCastException is thrown.
        setBackgroundResource(R.drawable.no_stroke_red_circle);
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(color);
        super.setTextColor(color);
    }
}

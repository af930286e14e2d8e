/*
 * A TextView showing icon-font glyphs from an asset typeface. Its int setTextColor override fills
 * a circle background drawable with the given colour and gives the text that same colour.
 */
package org.elroren.tcards.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import org.elroren.tcards.app.R;

public class FontIconView extends TextView {

    private Context mContext;


    public FontIconView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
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
        // The drawable resource is reloaded each time. It must be a GradientDrawable for the cast
        // on the next line to succeed, and only then can its fill colour be set.
        setBackgroundResource(R.drawable.no_stroke_red_circle);
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(color);
        super.setTextColor(color);
    }
}

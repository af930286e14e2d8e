/*
 * Lets the user type a custom tag and hands it back to the calling screen as the tagName extra.
 * onCreate builds the top bar for the current theme and caps the input at 20 characters. The
 * confirm button checks the trimmed text and finishes with RESULT_OK, while the back button
 * finishes without setting a result.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;

public class UserCreateTagActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout top_topbar_containerLinearLayout;
    private EditText tag;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);
        mContext = this;
        initTopUI();
        initMainUI();

    }

    public void initMainUI() {
        tag = (EditText) findViewById(R.id.tag);
        // The filter counts characters, up to 20; the byte check on confirm adds a stricter limit
        // for multi-byte text.
        tag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

    }

    public void initTopUI() {
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar_10, "自定义标签", true, true);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar_11, "自定义标签", true, true);
        } else {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
                    R.id.layout_topbar, "自定义标签", true, true);
        }
        // Only the first bar that is not GONE is wired, with child 0 as back and child 1 as
        // confirm.
        for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
            RelativeLayout topBar = (RelativeLayout) getTopBarCntainerLinearLayout()
                    .getChildAt(i);
            if (topBar.getVisibility() == View.GONE) {
                continue;
            } else {
                RelativeLayout back_btn = (RelativeLayout) topBar.getChildAt(0);
                View publish_dynamic_btn = topBar.getChildAt(1);
                TopViewUtil.processingGrandson(topBar, back_btn,
                        publish_dynamic_btn, "back_btn", "sure_btn");
                back_btn.setOnClickListener(this);
                publish_dynamic_btn.setOnClickListener(this);
                break;
            }
        }
    }

    private LinearLayout getTopBarCntainerLinearLayout() {
        if (top_topbar_containerLinearLayout == null) {
            top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        }
        return top_topbar_containerLinearLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.right_btn:
                // Rejects empty text and text of 25 or more bytes in the default charset, which is
                // UTF-8 on Android. Twenty ASCII letters give 20 bytes and pass, while nine CJK
                // characters give 27 and fail, so such text is limited to eight.
                if ("".equals(tag.getText().toString().trim())
                        || tag.getText().toString().trim().getBytes().length >= 25) {
                    NormalUtil.showToast(mContext, "标签长度不合法");
                    return;
                }
                Intent intent = new Intent();
                // The untrimmed text is returned, surrounding spaces included.
                intent.putExtra("tagName", tag.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

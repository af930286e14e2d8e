/*
 * Wraps the input method manager to show, hide, toggle and query the soft keyboard for a view or
 * an activity. The view overloads use the application's manager, while hide(Activity) uses the one
 * from the given activity.
 */
package org.elroren.tcards.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.elroren.tcards.app.application.MyApplication;

/**
 * 软键盘操作类（显示/隐藏）
 */
public class SoftKeyboard{

    public static void show(EditText editText){
        // Focus is requested first because the input method manager only shows the keyboard for
        // the view that holds focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
    public static void hide(View editText){
        // Clearing focus first keeps the view from pulling the keyboard back; the window token is
        // used, so the view must be attached.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏键盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 切换键盘显示与否状态
     */
    public static void toggle(View editText){
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(editText.getWindowToken(), 0, 0);
    }

    public static boolean isOpened(View editText){
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) reports whether this view is the one the input method is currently
        // serving, not whether the keyboard is visible.
        return imm.isActive(editText);
    }
    /**
     * 隐藏键盘
     */
    public static void hide(Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens unless input is active and the activity has a focused view with a window
        // token; HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED open.
        if (imm.isActive()) {
            if (mActivity.getCurrentFocus() != null) {
                if (mActivity.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}

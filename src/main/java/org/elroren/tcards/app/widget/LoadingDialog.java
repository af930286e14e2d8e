/*
 * Holds at most one CustomDialog built from the loading layout. showDialog creates it the first
 * time, or reuses it and refreshes its message. hideDialog dismisses it and drops the reference.
 */
package org.elroren.tcards.app.widget;

import android.app.Activity;
import android.widget.TextView;

import org.elroren.tcards.app.R;

public class LoadingDialog {

    public CustomDialog dialog = null;

    public void showDialog(Activity activity, String message, Boolean cancle) {
        // For a null or finishing activity, nothing is created or shown.
        if(activity!=null && !activity.isFinishing()){
            if (dialog == null) {
                dialog = new CustomDialog(activity, R.layout.common_loading_dialog, R.style.Theme_dialog);
                // cancle is unboxed here, so a null Boolean throws NullPointerException. It takes
                // effect only when the dialog is created; the reuse branch below leaves the
                // cancelable setting unchanged.
                dialog.setCancelable(cancle);
                dialog.setCanceledOnTouchOutside(false);
                TextView text = (TextView) dialog.findViewById(R.id.message);
                text.setText(message);
                dialog.show();
            } else {
                TextView text = (TextView) dialog.findViewById(R.id.message);
                text.setText(message);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    public void hideDialog(Activity activity) {
        // activity is only checked for null here; it plays no other part in hiding.
        if(activity != null && dialog != null && dialog.isShowing()){
            if(activity != null){
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.hide();
                }
            }
            // The reference is then cleared, so the next showDialog
            // builds a new dialog.
            dialog = null;
        }
    }

}

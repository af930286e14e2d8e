/*
 * Collects single-method callback interfaces for HTTP status codes with their error, yes/no
 * confirmations (one also passing an EditText), list scroll positions and info-tip text; the class
 * itself holds no state or logic.
 */
package org.elroren.tcards.app.util;

import android.widget.AbsListView;
import android.widget.EditText;

public class InterfaceConstants {

    public interface HttpStatusListener {

        void httpStatus(int statusCode, Throwable arg2);
    }

    public interface ConfirListener {

        void confirm(boolean isConfirm);
    }

    public interface QuestionConfirListener {

        void confirm(boolean isConfirm, EditText editText);
    }

    public interface OnScrollListener {

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface InfoTipListener {

        void infoTip(String infoTip);
    }

}

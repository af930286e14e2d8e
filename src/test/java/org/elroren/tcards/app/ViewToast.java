package org.elroren.tcards.app;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's text toast has no view (a change for apps targeting SDK 30+); on the app's target
 * SDK 22 it has one, and NormalUtil adds its icon to it. Set for all tests in robolectric.properties.
 */
@Implements(Toast.class)
public class ViewToast extends ShadowToast {
  @Implementation
  protected static Toast makeText(Context context, CharSequence text, int duration) {
    Toast t = new Toast(context);
    LinearLayout v = new LinearLayout(context);
    v.addView(new TextView(context));
    t.setView(v);
    t.setText(text);
    t.setDuration(duration);
    return t;
  }
}

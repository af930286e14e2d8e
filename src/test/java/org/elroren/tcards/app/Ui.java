package org.elroren.tcards.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.elroren.tcards.app.application.MyApplication;

/** Shared test code: waits on the main looper, reads and pictures a screen, resets library statics. */
public final class Ui {
  private Ui() {}

  /** Runs the main looper, where loopj and the image loader post their results, until cond holds. */
  public static void idleUntil(BooleanSupplier cond) {
    long deadline = System.currentTimeMillis() + 15_000;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("condition not met within 15 s");
      }
      step();
    }
    // a server's model may change before its answer reaches the app: let that answer in too,
    // without moving the clock
    for (int i = 0; i < 10; i++) {
      sleep();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static void step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    sleep();
  }

  private static void sleep() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Lets the clock run on, for animations, delayed posts and the next layout pass. */
  public static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The texts of the shown TextViews below v, in view order. */
  public static List<String> texts(View v) {
    List<String> out = new ArrayList<>();
    collect(v, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        collect(g.getChildAt(i), out);
      }
    }
  }

  /** With the cursor at the end of the screen's input, opens its emoji panel and taps the face at position. */
  public static void tapFace(Activity activity, int position) {
    EditText input = activity.findViewById(R.id.msg_input);
    input.setSelection(input.length());
    activity.findViewById(R.id.face_btn).performClick();
    GridView faces = (GridView) ((ViewGroup) activity.findViewById(R.id.chat_face_container)).getChildAt(0);
    faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
  }

  /** Draws the activity's window into a PNG under the screenshot folder; needs @GraphicsMode(NATIVE). */
  public static File screenshot(Activity activity, String name) throws IOException {
    idle(100);
    View root = activity.getWindow().getDecorView();
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
    dir.mkdirs();
    File out = new File(dir, name + ".png");
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    return out;
  }

  /** Robolectric keeps library and app statics across the tests of a JVM: call from @After. */
  public static void reset() {
    // the app's reload-on-resume flags, set by one test's screens, would make another's reload twice
    MyApplication.isNeedUpdate = false;
    MyApplication.isDataSetChanged = false;
    ValueAnimator.clearAllAnimations();
    if (ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().destroy();
    }
  }
}

package org.elroren.tcards.app;

import org.elroren.tcards.app.activity.WelcomeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server on 127.0.0.1, then the launcher screen with the real
 * MyApplication under Robolectric; writes a screenshot and prints the texts shown.
 * Run alone: mvn -q test -Dtest=StartApp
 */
@RunWith(TcardsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  @Test
  public void start() throws Exception {
    try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
      Ui.idle(500);
      System.out.println("screenshot: " + Ui.screenshot(c.get(), "start").getAbsolutePath());
      System.out.println("texts shown: " + Ui.texts(c.get().getWindow().getDecorView()));
    }
  }
}

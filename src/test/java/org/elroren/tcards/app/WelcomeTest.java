/*
 * Robolectric tests of the two ways out of WelcomeActivity. With no one logged in, it shows four
 * pages and reveals the button row only on the last page, and the register and login buttons each
 * start their own activity. After Session.login, it starts MainTabActivity, whose four-page pager
 * is then moved to its last tab.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import org.elroren.tcards.app.activity.LoginActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.RegisterActivity;
import org.elroren.tcards.app.activity.WelcomeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher's welcome pages, and the way on for a new and a returning user. */
@RunWith(TcardsTestRunner.class)
public class WelcomeTest {
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  @Test
  public void newUserPagesToLoginAndRegister() {
    try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
      WelcomeActivity a = c.get();
      ViewPager pager = a.findViewById(R.id.pager);
      assertEquals(4, pager.getAdapter().getCount());
      View buttons = a.findViewById(R.id.btn_container);
      // The button row starts out not visible while the pager is still on its first page.
      assertTrue(buttons.getVisibility() != View.VISIBLE);

      // Index 3 is the last of the four pages, where the check below expects the buttons to
      // appear.
      pager.setCurrentItem(3);
      Ui.idle(300);
      assertEquals(View.VISIBLE, buttons.getVisibility());

      a.findViewById(R.id.register_btn).performClick();
      // getNextStartedActivity takes the intent off Robolectric's queue, so the second call below
      // sees the login intent rather than the register one again.
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
      a.findViewById(R.id.login_btn).performClick();
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
      // The welcome screen finishes once login is chosen.
      assertTrue(a.isFinishing());
    }
  }

  @Test
  public void cachedUserGoesToTheMainTabs() throws Exception {
    // With a logged-in session in place before setup, the first activity the welcome screen starts
    // is MainTabActivity.
    Session.login("13800000001", "123456");
    try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
      Intent next = shadowOf(c.get()).getNextStartedActivity();
      assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
      // The main tabs are built from the same intent the welcome screen sent, so any extras it
      // carries reach MainTabActivity.
      try (ActivityController<MainTabActivity> m = Robolectric.buildActivity(MainTabActivity.class, next).setup()) {
        Ui.idle(500);
        assertEquals(4, m.get().getViewPager().getAdapter().getCount());
        m.get().getViewPager().setCurrentItem(3);
        Ui.idle(500);
        // Confirms the pager moved to the last of its four tabs.
        assertEquals(3, m.get().getViewPager().getCurrentItem());
      }
    }
  }
}

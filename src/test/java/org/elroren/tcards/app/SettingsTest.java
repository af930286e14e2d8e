/*
 * Tests the settings screen's links and its log out, and the password editor, with users made
 * through ProfileTest.newUser. login posts loginAction straight to the server and returns the
 * result field, so a test can see which password the server accepts without touching the app's
 * cached user. changePassword types the old, new and repeated password and taps confirm. Results
 * and toasts are read through ProfileTest's helpers and Robolectric shadows.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import org.elroren.tcards.app.activity.LoginActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.UseAgreementActivity;
import org.elroren.tcards.app.activity.UserEditPasswordActivity;
import org.elroren.tcards.app.activity.UserSettingsActivity;
import org.elroren.tcards.app.activity.WelcomeActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.server.Model;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings (about, change password, log out) and changing the password. */
@RunWith(TcardsTestRunner.class)
public class SettingsTest {
  @After
  public void resetLibraries() {
    // Runs after every test, so nothing Ui keeps is carried into the next test.
    Ui.reset();
  }

  private static String login(String account, String password) throws Exception {
    // Only the answer's result field is returned; the app's cache is left as it was.
    return new JSONObject(Session.post(new JSONObject().put("method", "loginAction").put("username", account)
        .put("passwordMD5", MD5Util.EncoderByMd5(password)).toString())).getString("result");
  }

  /**
   * Fills all three fields before tapping confirm, so each check sees the whole input at once.
   */
  private static void changePassword(UserEditPasswordActivity a, String old, String nu, String again) {
    ((EditText) a.findViewById(R.id.oldPasswordText)).setText(old);
    ((EditText) a.findViewById(R.id.passwordText)).setText(nu);
    ((EditText) a.findViewById(R.id.rePasswordText)).setText(again);
    a.findViewById(R.id.sure_btn).performClick();
  }

  @Test
  public void settingsOpenPasswordAndAboutAndLogOut() throws Exception {
    ProfileTest.newUser("13912120011", "设置一号", "电影");
    try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
      // The settings row of the user tab starts the settings screen.
      Intent next = ProfileTest.fromUserTab(main, R.id.settings);
      assertEquals(UserSettingsActivity.class.getName(), next.getComponent().getClassName());
      try (ActivityController<UserSettingsActivity> c = Robolectric.buildActivity(UserSettingsActivity.class, next).setup()) {
        UserSettingsActivity a = c.get();
        // The change-password row starts the password editor; only the started intent is checked
        // here.
        a.findViewById(R.id.settings_change_password).performClick();
        assertEquals(UserEditPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.settings_about).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(UseAgreementActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        // The about page is the agreement screen with the title 关于我们; its HTML is passed to the
        // WebView through loadDataWithBaseURL.
        try (ActivityController<UseAgreementActivity> ab = Robolectric.buildActivity(UseAgreementActivity.class, about).setup()) {
          WebView web = ab.get().findViewById(R.id.webView);
          assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("兴趣社交"));
        }

        // Logging out starts the login screen, found on the application's shadow, and finishes
        // both the settings screen and the main screen.
        a.findViewById(R.id.settings_logout).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(main.get().isFinishing());
      }
    }
    // Logged out: the token and the login flag are gone, so the launcher no longer skips the login.
    assertEquals("", NormalUtil.getAccessToken());
    // The default of true makes the check fail unless the flag was really written as false.
    assertFalse(MyApplication.getInstance().getDefaultSharedPreference().getBoolean("isloginsuccess", true));
    try (ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup()) {
      // With the flag cleared, the launcher has started no other screen right after setup.
      assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
  }

  @Test
  public void changedPasswordIsUsedAtTheNextLogin() throws Exception {
    Model.User u = ProfileTest.newUser("13912120012", "设置二号", "电影");
    try (ActivityController<UserEditPasswordActivity> c = Robolectric.buildActivity(UserEditPasswordActivity.class).setup()) {
      // The old password matches the one newUser registered, so the change goes through and toasts
      // 修改成功.
      changePassword(c.get(), "123456", "abc789", "abc789");
      Ui.idleUntil(() -> c.get().isFinishing());
      assertEquals("修改成功", ProfileTest.toast());
      // A second change in the same session takes the new password as the old one.
      try (ActivityController<UserEditPasswordActivity> again = Robolectric.buildActivity(UserEditPasswordActivity.class).setup()) {
        changePassword(again.get(), "abc789", "abc789", "abc789");
        Ui.idleUntil(() -> again.get().isFinishing());
      }
    }
    // The server record holds the MD5 of the new password once both changes are done.
    assertEquals(MD5Util.EncoderByMd5("abc789"), u.passwordMD5);
  }

  @Test
  public void aWrongOldPasswordOrAMismatchIsRefused() throws Exception {
    Model.User u = ProfileTest.newUser("13912120013", "设置三号", "电影");
    try (ActivityController<UserEditPasswordActivity> c = Robolectric.buildActivity(UserEditPasswordActivity.class).setup()) {
      // The toast is checked without waiting, so a wrong old password is refused on the device
      // before any request is sent.
      changePassword(c.get(), "654321", "abc789", "abc789");
      assertEquals("旧密码输入不正确", ProfileTest.toast());
      // Different new and repeated passwords are likewise refused at once, with their own toast.
      changePassword(c.get(), "123456", "abc789", "abc780");
      assertEquals("两次输入的密码不一致！", ProfileTest.toast());
      // After a reset by SMS the password this device remembers no longer proves the old one.
      Session.post(new JSONObject().put("method", "forgotPasswordAction").put("username", "13912120013").put("token", "").toString());
      // This time the device's check passes, and the refusal must come from the server, so the
      // test waits for the toast.
      changePassword(c.get(), "123456", "abc789", "abc789");
      Ui.idleUntil(() -> "旧密码输入不正确".equals(ProfileTest.toast()));
      // The extra idle lets a late finish show, so the editor must still be open after it.
      Ui.idle(500);
      assertFalse(c.get().isFinishing());
    }
    // The refused change left the reset password in place, so logging in with the record's plain
    // password still succeeds.
    assertEquals("SUCCEED", login("13912120013", u.plainPassword));
  }
}

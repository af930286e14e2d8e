/*
 * Robolectric tests that drive the account screens against a shared in-process server model.
 * Helpers start an activity, type into fields and click, then idle until a toast or the next
 * started activity appears. Registration is chained in order: registerPhone gives the step 2
 * intent, pickAvatar and personalInfo give the step 3 intent, and checkCards creates the account.
 * Tests that change seeded users restore those fields in finally blocks, and resetLibraries
 * removes the users the tests registered.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.elroren.tcards.app.activity.LoginActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.RegisterActivity;
import org.elroren.tcards.app.activity.RegisterCheckCardsActivity;
import org.elroren.tcards.app.activity.RegisterPersonalInfomationActivity;
import org.elroren.tcards.app.activity.ResetPasswordActivity;
import org.elroren.tcards.app.activity.UseAgreementActivity;
import org.elroren.tcards.app.activity.UserSettingsActivity;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.wheelview.WheelView;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, third-party log in, register in three steps, recover a password, read the terms. */
@RunWith(TcardsTestRunner.class)
@Config(shadows = WaterMarkTest.StreamUriImageView.class)
public class AccountTest {
  /**
   * Every test reads and changes the same model object the server answers from, so assertions
   * compare screen results with server state directly.
   */
  private static Model m() {
    return SharedServer.get().model();
  }

  @After
  public void resetLibraries() {
    Ui.reset();
    // Individual tests set these properties to steer the share login and the reported location;
    // clearing them keeps one test's values out of the next.
    System.clearProperty("tcards.share.uid");
    System.clearProperty("tcards.share.name");
    System.clearProperty("tcards.location");
    synchronized (m()) { // the users registered here leave the shared model as the seed had it
      // Iterates over a copy so removing users does not disturb the loop over the live list.
      for (Model.User u : new ArrayList<>(m().users)) {
        // The prefix matches the numbers 13900000051 to 13900000054 used by the registration
        // tests, and wb-7001 is the uid the Weibo test registers.
        if (u.phone.startsWith("1390000005") || u.uid.equals("wb-7001")) {
          m().users.remove(u);
          // Registration stores the avatar as an album photo, as the tests assert, so those photos
          // leave with their owner.
          m().photos.removeIf(p -> p.ownerId == u.id);
        }
      }
    }
  }

  // ------------------------------------------------------------------ helpers

  private static <T extends Activity> T start(Class<T> c, Intent from) {
    // setup() takes the activity through create, start and resume, so its views exist before the
    // test types anything.
    return Robolectric.buildActivity(c, from).setup().get();
  }


  private static String toast() {
    Toast t = ShadowToast.getLatestToast();
    String text = ShadowToast.getTextOfLatestToast();
    // Plain-text toasts yield their text, custom-view toasts yield the texts in the view joined by
    // "|", and no toast yields "", so contains checks keep failing until one shows.
    return t == null ? "" : text != null ? text : String.join("|", Ui.texts(t.getView()));
  }

  private static void waitToast(String text) {
    Ui.idleUntil(() -> toast().contains(text));
  }

  /** Idles until the activity starts another screen, and checks which one. */
  private static Intent next(Activity a, Class<?> expected) {
    Intent[] got = new Intent[1];
    // The one-element array lets the lambda hand the intent out; each poll takes the next queued
    // intent, so the first one found is the one checked.
    Ui.idleUntil(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
    assertEquals(expected.getName(), got[0].getComponent().getClassName());
    return got[0];
  }

  private static void type(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  private static void click(Activity a, int id) {
    // performClick returns false when no click listener is set, so this also catches an unwired
    // button.
    assertTrue(a.findViewById(id).performClick());
  }

  private static PopupWindow popup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** A picture in a file, readable through the content resolver (its file descriptors need JDK internals). */
  private static Uri jpeg(File f) throws Exception {
    // Writes a real 60 by 60 JPEG the app can decode, then makes reads of its file URI through the
    // content resolver open that file.
    ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
    Uri uri = Uri.fromFile(f);
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
      try {
        return new FileInputStream(f);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    return uri;
  }

  /** Phone + SMS code on RegisterActivity; returns the intent of step 2. */
  private static Intent registerPhone(String phone) {
    RegisterActivity a = start(RegisterActivity.class, new Intent());
    type(a, R.id.account, phone);
    // The code button is enabled only for a well-formed number;
    // registerRefusesBadPhoneAndWrongOrExpiredCode checks the disabled case.
    assertTrue(a.findViewById(R.id.code_btn).isEnabled());
    click(a, R.id.code_btn);
    waitToast("验证码已经发送到您的手机");
    // The server records the code it sent, so the test types the real code.
    type(a, R.id.code, SharedServer.get().lastSmsCode(phone));
    click(a, R.id.register_btn);
    return next(a, RegisterPersonalInfomationActivity.class);
  }

  /** Step 2 up to the avatar: the popup's gallery (or camera) button, answered by the test's picture. */
  private static RegisterPersonalInfomationActivity pickAvatar(Intent in, boolean camera) throws Exception {
    // Registers a provider under the MediaStore authority so media queries made by the picker get
    // answers.
    Robolectric.setupContentProvider(PostTopicTest.Gallery.class, MediaStore.AUTHORITY);
    RegisterPersonalInfomationActivity a = start(RegisterPersonalInfomationActivity.class, in);
    click(a, R.id.head_image);
    assertTrue(popup().isShowing());
    assertTrue(popup().getContentView().findViewById(camera ? R.id.fromcamera : R.id.fromphotos).performClick());
    Intent asked = shadowOf(a).getNextStartedActivity();
    if (camera) {
      // On the camera path the app names the output file in EXTRA_OUTPUT; the picture is written
      // there before the result returns with no data intent.
      jpeg(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
      shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
    } else {
      assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
      // The gallery path must go through a chooser, and its result carries the picture's URI as
      // data.
      shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(jpeg(new File(a.getCacheDir(), "pick.jpg"))));
    }
    // Either path must leave a local file URI as the pending user's avatar.
    assertTrue(NormalUtil.getCurrentUser().userAvatar.startsWith("file:"));
    return a;
  }

  /** The rest of step 2; returns the intent of step 3. */
  private static Intent personalInfo(RegisterPersonalInfomationActivity a, String nickname) {
    type(a, R.id.nickname, nickname);
    type(a, R.id.password, "pw" + nickname);
    click(a, R.id.gender);
    // The male button must set the field to 男, which
    // phoneRegistrationThroughThreeStepsCreatesTheUser later reads back from the server.
    assertTrue(popup().getContentView().findViewById(R.id.male).performClick());
    assertEquals("男", ((TextView) a.findViewById(R.id.gender)).getText().toString());
    click(a, R.id.birthday);
    Dialog d = ShadowDialog.getLatestDialog();
    ((WheelView) d.findViewById(R.id.year)).setCurrentItem(95);
    ((WheelView) d.findViewById(R.id.month)).setCurrentItem(1);
    // on the 31st of a month the month wheel's listener asks February's day wheel for index 30
    ((WheelView) d.findViewById(R.id.day)).setCurrentItem(30);
    // Confirming copies the wheels' date into the birthday field.
    assertTrue(d.findViewById(R.id.confirmbtn).performClick());
    String birthday = ((TextView) a.findViewById(R.id.birthday)).getText().toString();
    // Year index 95 and month index 1 must give 1995-02, and the day may not exceed 28 though
    // index 30 was asked for, so the day wheel has to follow the month.
    assertTrue(birthday, birthday.startsWith("1995-02-") && Integer.parseInt(birthday.substring(8)) <= 28);
    click(a, R.id.login_btn);
    return next(a, RegisterCheckCardsActivity.class);
  }

  /** Picks the cards at these grid positions and creates the account. */
  private static RegisterCheckCardsActivity checkCards(Intent in, int... positions) {
    RegisterCheckCardsActivity a = start(RegisterCheckCardsActivity.class, in);
    GridView grid = a.findViewById(R.id.cards_list);
    // The card list arrives from the server asynchronously, so the grid has no adapter until then.
    Ui.idleUntil(() -> grid.getAdapter() != null);
    assertEquals(m().cards.size(), grid.getAdapter().getCount());
    for (int p : positions) {
      // Cards are picked by position with a null view, so the activity's item listener must work
      // from the position alone.
      grid.performItemClick(null, p, p);
    }
    click(a, R.id.login_btn);
    return a;
  }

  // ------------------------------------------------------------------ log in

  @Test
  public void loginGoesToMainTabsStoresAccountAndUploadsLocation() {
    Model.User u = m().user("13800000001");
    double lat = u.lat, lng = u.lng;
    // Latitude, longitude and place the app should report after login; the server copy of the user
    // is expected to move there.
    System.setProperty("tcards.location", "31.2512,121.4913,上海市");
    try {
      LoginActivity a = start(LoginActivity.class, new Intent());
      type(a, R.id.account, u.email);
      type(a, R.id.password, "123456");
      click(a, R.id.login_btn);
      next(a, MainTabActivity.class);
      assertEquals(u.token, NormalUtil.getAccessToken());
      assertEquals(u.nickname, NormalUtil.getCurrentUser().nickname);
      assertEquals(m().cards.size(), new CacheCardsInfo().getMyCards().cards.size());
      // The upload comes after the tabs start, so the test waits on the server's latitude; 31.2512
      // is within 1e-3 of 31.251.
      Ui.idleUntil(() -> Math.abs(u.lat - 31.251) < 1e-3);
      assertEquals(121.49, u.lng, 1e-2);
      // The login screen is expected to finish itself only some time after launching the tabs,
      // hence the wait.
      Ui.idle(1500);
      assertTrue(a.isFinishing());

      // the account is offered again as its name is typed up to "@"; others get the mail domains
      LoginActivity b = start(LoginActivity.class, new Intent());
      ListView list = b.findViewById(R.id.list);
      // Typing the mail name up to "@" must list only the stored account, which fills the field
      // and hides the list when picked.
      type(b, R.id.account, u.email.substring(0, u.email.indexOf('@') + 1));
      assertEquals(View.VISIBLE, list.getVisibility());
      assertEquals(1, list.getAdapter().getCount());
      list.performItemClick(null, 0, 0);
      assertEquals(u.email, ((TextView) b.findViewById(R.id.account)).getText().toString());
      assertEquals(View.GONE, list.getVisibility());
      type(b, R.id.account, "somebody@");
      // A name with no stored account gets the list of mail-domain completions instead.
      assertTrue(list.getAdapter().getCount() > 10);
    } finally {
      u.lat = lat;
      u.lng = lng;
    }
  }

  @Test
  public void loginRefusesEmptyFieldsWrongPasswordAndUnknownAccount() {
    LoginActivity a = start(LoginActivity.class, new Intent());
    click(a, R.id.login_btn);
    assertEquals("用户名不能为空", toast());
    type(a, R.id.account, "13800000002");
    click(a, R.id.login_btn);
    assertEquals("密码不能为空", toast());
    type(a, R.id.password, "654321");
    click(a, R.id.login_btn);
    waitToast("密码错误");
    // After a failed login the loading dialog must be gone so the user can try again.
    assertNull(a.getLoadingDialog().dialog);
    type(a, R.id.account, "13899999999");
    click(a, R.id.login_btn);
    waitToast("账号不存在");
    assertNull(shadowOf(a).getNextStartedActivity());
    assertFalse(a.isFinishing());
  }

  // ------------------------------------------------------------------ third party and phone registration

  @Test
  public void weiboUnboundRegistersWithCameraAvatarThenLogsInBound() throws Exception {
    // Weibo account id and name the login should see; a uid with no user sends the app to step 2
    // with registerType sina.
    System.setProperty("tcards.share.uid", "wb-7001");
    System.setProperty("tcards.share.name", "微博小鹿");
    LoginActivity a = start(LoginActivity.class, new Intent());
    click(a, R.id.weibo);
    Intent step2 = next(a, RegisterPersonalInfomationActivity.class);
    assertEquals("sina", NormalUtil.getCurrentUser().registerType);

    RegisterPersonalInfomationActivity p = pickAvatar(step2, true);
    assertEquals("微博小鹿", ((TextView) p.findViewById(R.id.nickname)).getText().toString());
    RegisterCheckCardsActivity c = checkCards(personalInfo(p, "微博小鹿"), 0);
    next(c, MainTabActivity.class);
    Model.User u = m().user("微博小鹿");
    assertEquals("sina", u.registerType);
    assertEquals("wb-7001", u.uid);
    assertEquals(1, m().albumOf(u.id).size());

    // The second Weibo login finds the uid bound and goes straight to the tabs with the new user's
    // token.
    LoginActivity again = start(LoginActivity.class, new Intent());
    click(again, R.id.weibo);
    next(again, MainTabActivity.class);
    assertEquals(u.token, NormalUtil.getAccessToken());
    assertEquals("微博小鹿", NormalUtil.getCurrentUser().nickname);
  }

  @Test
  public void wechatCancelledStaysOnLogin() {
    LoginActivity a = start(LoginActivity.class, new Intent());
    click(a, R.id.weixin);
    // The WeChat login is expected to come back cancelled; the idle gives that answer time to
    // arrive before the toast is checked.
    Ui.idle(300);
    assertEquals(a.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void phoneRegistrationThroughThreeStepsCreatesTheUser() throws Exception {
    // The place and latitude from this property must end up on the new user.
    System.setProperty("tcards.location", "31.2400,121.4800,上海市");
    Intent step2 = registerPhone("13900000051");
    assertEquals("13900000051", NormalUtil.getCurrentUser().userName);
    RegisterPersonalInfomationActivity p = pickAvatar(step2, false);
    RegisterCheckCardsActivity c = checkCards(personalInfo(p, "新人小周"), 1, 5);
    next(c, MainTabActivity.class);

    Model.User u = m().user("13900000051");
    assertEquals("新人小周", u.nickname);
    assertEquals("男", u.gender);
    assertTrue(u.birthday.startsWith("1995-"));
    // The cards at grid positions 1 and 5 are saved by name, in pick order.
    assertEquals(java.util.Arrays.asList(m().cards.get(1).cardName, m().cards.get(5).cardName), u.cards);
    assertEquals("上海市", u.place);
    assertEquals(31.24, u.lat, 1e-3);
    assertEquals(1, m().albumOf(u.id).size());
    assertEquals(u.token, NormalUtil.getAccessToken());
    // The server keeps the MD5 of the step 2 password, which personalInfo builds as "pw" plus the
    // nickname.
    assertEquals(MD5Util.EncoderByMd5("pw新人小周"), u.passwordMD5);
  }

  @Test
  public void registerRefusesBadPhoneAndWrongOrExpiredCode() {
    RegisterActivity a = start(RegisterActivity.class, new Intent());
    type(a, R.id.account, "1380000");
    // Seven digits are not a phone number, so both buttons stay disabled.
    assertFalse(a.findViewById(R.id.code_btn).isEnabled());
    assertFalse(a.findViewById(R.id.register_btn).isEnabled());
    type(a, R.id.account, "13800000003");
    type(a, R.id.code, "000000");
    // Eleven digits and any code enable registration, and the server refuses a number that already
    // has an account.
    assertTrue(a.findViewById(R.id.register_btn).isEnabled());
    click(a, R.id.register_btn);
    waitToast("该手机号已注册");

    type(a, R.id.account, "13900000052");
    click(a, R.id.code_btn);
    waitToast("验证码已经发送到您的手机");
    String code = SharedServer.get().lastSmsCode("13900000052");
    // Chooses between two fixed values so the typed code never equals the one sent.
    type(a, R.id.code, code.equals("000000") ? "111111" : "000000");
    click(a, R.id.register_btn);
    waitToast("验证码错误");
    // An expiry of 0 lies in the past, so the correct code is then refused as expired.
    m().sms.get("13900000052").expiresAt = 0;
    type(a, R.id.code, code);
    click(a, R.id.register_btn);
    waitToast("验证码已过期");
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void personalInfoAsksForEachFieldAndBackAsksToDiscard() throws Exception {
    Intent step2 = registerPhone("13900000053");
    RegisterPersonalInfomationActivity p = start(RegisterPersonalInfomationActivity.class, step2);
    // Without an avatar the prompt names the avatar; with one but no gender or birthday, 资料还未完善
    // appears whether or not nickname and password are filled.
    click(p, R.id.login_btn);
    assertEquals("还未上传头像哦~", toast());
    p = pickAvatar(step2, false);
    click(p, R.id.login_btn);
    assertEquals("资料还未完善哦~", toast());
    type(p, R.id.nickname, "半路");
    type(p, R.id.password, "x1");
    click(p, R.id.login_btn);
    assertEquals("资料还未完善哦~", toast());
    assertNull(shadowOf(p).getNextStartedActivity());

    // Back with unsaved input must ask for confirmation instead of finishing.
    p.onBackPressed();
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(Ui.texts(d.getWindow().getDecorView()).contains("信息未保存，要放弃本次编辑吗？"));
    assertFalse(p.isFinishing());
  }

  @Test
  public void checkCardsRefusesNoneOrASeventhAndATakenNickname() throws Exception {
    Intent step3 = personalInfo(pickAvatar(registerPhone("13900000054"), false), "林小影");
    // Creating the account with no card picked prompts the user to pick six.
    RegisterCheckCardsActivity c = checkCards(step3);
    assertEquals("选择6张卡片可以看到更多相同兴趣的好友哦，快选满吧！", toast());
    GridView grid = c.findViewById(R.id.cards_list);
    // Seven distinct positions; the seventh click is refused with the too-many prompt.
    for (int p = 0; p < 7; p++) {
      grid.performItemClick(null, p, p);
    }
    assertEquals("哇，你的兴趣好广泛，可是不可以贪心哦，6张妥妥哒！", toast());
    // The server is expected to refuse 林小影 as taken, so no user with this phone is stored.
    click(c, R.id.login_btn);
    waitToast("昵称已被使用");
    assertNull(m().user("13900000054"));
    assertNull(shadowOf(c).getNextStartedActivity());
  }

  // ------------------------------------------------------------------ forgotten password

  @Test
  public void forgottenPasswordIsReplacedAndLogsIn() {
    Model.User u = m().user("13800000003");
    // The reset replaces both the hash and the plain password, so both are kept for restoring in
    // finally.
    String md5 = u.passwordMD5, plain = u.plainPassword;
    double lat = u.lat, lng = u.lng;
    try {
      LoginActivity login = start(LoginActivity.class, new Intent());
      click(login, R.id.lost_password_label);
      ResetPasswordActivity r = start(ResetPasswordActivity.class, next(login, ResetPasswordActivity.class));
      click(r, R.id.reset_btn);
      // With the field empty, the reset button must show no toast at all.
      Ui.idle(300);
      assertTrue(toast().isEmpty());
      type(r, R.id.keyword, "13899999998");
      click(r, R.id.reset_btn);
      waitToast("该账号未注册");
      assertFalse(r.isFinishing());
      // Surrounding spaces must be accepted, so the number has to be trimmed before lookup.
      type(r, R.id.keyword, " 13800000003 ");
      click(r, R.id.reset_btn);
      waitToast("新密码已发送到您手机");
      assertTrue(r.isFinishing());
      assertFalse("123456".equals(u.plainPassword));

      type(login, R.id.account, "13800000003");
      // Logs in with the new plain password the server stored for this user.
      type(login, R.id.password, u.plainPassword);
      click(login, R.id.login_btn);
      next(login, MainTabActivity.class);
      Ui.idleUntil(() -> u.lat != lat); // the location upload that follows every login
    } finally {
      u.passwordMD5 = md5;
      u.plainPassword = plain;
      u.lat = lat;
      u.lng = lng;
    }
  }

  // ------------------------------------------------------------------ terms, about

  @Test
  public void termsLinkOpensThePageAndAboutShowsTheDescription() {
    RegisterActivity a = start(RegisterActivity.class, new Intent());
    TextView label = a.findViewById(R.id.lost_password_label);
    ClickableSpan[] spans = ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class);
    // The label carries two links: the first opens the privacy terms, the second the service
    // terms.
    assertEquals(2, spans.length);
    spans[0].onClick(label);
    Intent terms = next(a, UseAgreementActivity.class);
    UseAgreementActivity t = start(UseAgreementActivity.class, terms);
    WebView web = t.findViewById(R.id.webView);
    // The terms page must load the URL passed in the url extra.
    assertEquals(terms.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    assertTrue(Ui.texts(t.getWindow().getDecorView()).contains("隐私条款"));
    spans[1].onClick(label); // 服务条款 opens its own page
    assertEquals("服务条款", next(a, UseAgreementActivity.class).getStringExtra("title"));

    UserSettingsActivity s = start(UserSettingsActivity.class, new Intent());
    click(s, R.id.settings_about);
    UseAgreementActivity about = start(UseAgreementActivity.class, next(s, UseAgreementActivity.class));
    web = about.findViewById(R.id.webView);
    // The about page loads inline HTML with a coloured font instead of a URL.
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<font color="));
    assertTrue(Ui.texts(about.getWindow().getDecorView()).contains("关于我们"));
  }

  // ------------------------------------------------------------------ forced logout

  @Test
  public void supersededTokenWarnsAndReturnsToLogin() throws Exception {
    // The second log-in for the same account is expected to issue a new token, so the token the
    // app holds no longer matches.
    Session.login("13800000002", "123456");
    Session.post(new JSONObject().put("method", "loginAction").put("username", "13800000002")
        .put("passwordMD5", MD5Util.EncoderByMd5("123456")).toString());
    MainTabActivity m = start(MainTabActivity.class, new Intent());
    // The tabs are expected to learn that the held token was replaced and show the forced-logout
    // dialog.
    Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(Ui.texts(d.getWindow().getDecorView()).contains("您的账号已在别处登录\n请重新登录!"));
    assertTrue(d.findViewById(R.id.btn_ok).performClick());
    Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertTrue(m.isFinishing());
    // Confirming clears the stored token and finishes the tabs, while the server keeps the newer
    // token for the account.
    assertEquals("", NormalUtil.getAccessToken());
    assertNotNull(m().token("陈跑跑"));
  }

  @Test
  public void theCardsStepsBackButtonGoesBack() {
    RegisterCheckCardsActivity a = start(RegisterCheckCardsActivity.class, new Intent());
    // Even with an empty intent, the top bar's left button must finish the screen.
    assertTrue(a.findViewById(R.id.layout_topbar_11).findViewById(R.id.left_btn).performClick());
    assertTrue(a.isFinishing());
  }
}

/*
 * Drives the profile screen, its photo grid, single-field editing and the interest-card manager
 * under Robolectric, then checks both what the screens show and what SharedServer's model and
 * NormalUtil.getCurrentUser() hold. newUser registers and logs in a user through Session, and the
 * other helpers open screens from the main tab's user page and read rows, popups and toasts back.
 * Each test uses its own phone number, so every test gets a separate user even though the server
 * data is shared across the class. Screens that return a result are handed it with receiveResult,
 * because separate controllers do not pass results to each other.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.MyInfomationActivity;
import org.elroren.tcards.app.activity.UserCardsManageActivity;
import org.elroren.tcards.app.activity.UserEditPersonalInfoActivity;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.fragment.NearbyFragment;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile and album, one profile field, my interest cards. */
@RunWith(TcardsTestRunner.class)
public class ProfileTest {

  @After
  public void resetLibraries() {
    // Runs after every test, so nothing Ui keeps is carried into the next test of the class.
    Ui.reset();
  }

  /** Registers a new phone user (password 123456) through the server and logs them in. */
  static Model.User newUser(String phone, String nickname, String cards) throws Exception {
    // The model is shared with the server, so the user record returned below is the same object
    // the server updates when the app saves.
    Model m = SharedServer.get().model();
    // Registration runs only for an unknown phone, so a second call with the same number just logs
    // that user in again.
    if (m.userByAccount(phone) == null) {
      Session.post(new JSONObject().put("method", "sendCode").put("phoneNumber", phone).toString());
      // The verification code is read back from the server's last SMS for this phone, so sendCode
      // must run first.
      Session.post(new JSONObject().put("method", "verificatTelAction").put("phoneNumber", phone)
          .put("code", SharedServer.get().lastSmsCode(phone)).toString());
      // The password is sent as the MD5 of 123456, and cards is passed as one string; the callers
      // join several cards with ||||.
      Session.post(new JSONObject().put("method", "registerAction1_4_0").put("phoneNumber", phone)
          .put("passwordMD5", MD5Util.EncoderByMd5("123456")).put("nickname", nickname).put("gender", "女")
          .put("birthday", "1992-03-04").put("cardsArray", cards).toString());
    }
    // Login runs on both branches, leaving the app's cached user and cards and its isloginsuccess
    // flag set as after a real login.
    Session.login(phone, "123456");
    // Tests read fields of this record after the app saves, to see what the server actually
    // stored.
    return m.userByAccount(phone);
  }

  /** The user tab of a fresh main screen, and the screen its row starts. */
  static Intent fromUserTab(ActivityController<MainTabActivity> main, int row) {
    // Page 3 of the pager is the user tab; the idle lets that page settle before its row is
    // clicked.
    main.get().getViewPager().setCurrentItem(3);
    Ui.idle(500);
    main.get().findViewById(row).performClick();
    // getNextStartedActivity removes the intent from the queue, and gives null if the click
    // started nothing.
    return shadowOf(main.get()).getNextStartedActivity();
  }

  /** The right button of the shown top bar (each of the three bar styles has a right_btn). */
  static View topBarRight(Activity a) {
    // Only one of the bar styles is visible; its child at index 1 is the right button.
    android.view.ViewGroup bars = a.findViewById(R.id.top_topbar_containerlinearlayout);
    // The loop has no bound: if no child is visible, getChildAt returns null past the last child
    // and the call below throws.
    for (int i = 0; ; i++) {
      if (bars.getChildAt(i).getVisibility() == View.VISIBLE) {
        return ((android.view.ViewGroup) bars.getChildAt(i)).getChildAt(1);
      }
    }
  }

  /** The text of the latest toast (the app's toasts have their own views). */
  static String toast() {
    // The app's toasts carry custom views, so their text is gathered from the view; a plain text
    // toast, or no toast at all, falls back to the shadow's text.
    Toast t = ShadowToast.getLatestToast();
    String text = t == null ? "" : String.join("", Ui.texts(t.getView()));
    return text.isEmpty() ? ShadowToast.getTextOfLatestToast() : text;
  }

  /**
   * Looks the id up in the latest PopupWindow shown anywhere in the app; a popup must have been
   * shown, or the content lookup fails.
   */
  static View popup(int id) {
    PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    return w.getContentView().findViewById(id);
  }

  /**
   * Rows sit at even child indexes of infos, so row 6 is child 12, the same child the gender test
   * clicks; the row's first text is returned.
   */
  private static String row(Activity a, int index) {
    return Ui.texts(((LinearLayout) a.findViewById(R.id.infos)).getChildAt(index * 2)).get(0);
  }

  /**
   * Writes a few fixed bytes into a file of the cache dir, replacing any earlier file of that
   * name, so the upload has something to read.
   */
  private static File picture(String name) throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
    return f;
  }

  /** Taps a grid tile and picks a gallery picture from the photo sheet. */
  private static void pickFromGallery(MyInfomationActivity a, int tile, File file) {
    // The tile position doubles as its id; the last tile adds a picture and any other tile
    // replaces that picture.
    GridView grid = a.findViewById(R.id.grid);
    grid.performItemClick(grid.getChildAt(tile), tile, tile);
    // The photo sheet is a popup; its gallery item starts a chooser, whose result then carries the
    // file's URI as data.
    popup(R.id.fromphotos).performClick();
    Intent chooser = shadowOf(a).getNextStartedActivity();
    shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  @Test
  public void myInfoShowsTheProfileAndSavesGenderAndBirthday() throws Exception {
    // The user starts with two cards and gender 女, which row 6 shows below.
    Model.User u = newUser("13912120001", "档案一号", "电影||||音乐");
    try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
      Intent next = fromUserTab(main, R.id.headLayout);
      assertEquals(MyInfomationActivity.class.getName(), next.getComponent().getClassName());
      try (ActivityController<MyInfomationActivity> c = Robolectric.buildActivity(MyInfomationActivity.class, next).setup()) {
        MyInfomationActivity a = c.get();
        LinearLayout infos = a.findViewById(R.id.infos);
        // The info rows are built after the server answers; 21 children means all 11 rows and the
        // children between them are in place.
        Ui.idleUntil(() -> infos.getChildCount() == 21);
        assertTrue(row(a, 0).endsWith("档案一号"));
        assertTrue(row(a, 6).endsWith("女"));
        assertTrue(row(a, 10).endsWith("13912120001"));

        // Child 12 is row 6, the gender row; choosing male must reach both the server record and
        // the cached current user.
        infos.getChildAt(12).performClick();
        popup(R.id.male).performClick();
        Ui.idleUntil(() -> row(a, 6).endsWith("男"));
        assertEquals("男", u.gender);
        assertEquals("男", NormalUtil.getCurrentUser().gender);

        // Child 14 is row 7, the birthday row; confirming without turning the picker keeps its
        // starting date, which the test expects to be 17 years before today.
        infos.getChildAt(14).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmbtn).performClick();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -17);
        String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
        // The server stores the date as yyyy-MM-dd, while the cached user holds the same day as
        // yyyy年MM月dd日, checked next.
        Ui.idleUntil(() -> u.birthday.equals(picked));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(cal.getTime()),
            NormalUtil.getCurrentUser().birthday);
      }
    }
  }

  @Test
  public void albumAddReplaceAndDelete() throws Exception {
    Model.User u = newUser("13912120002", "档案二号", "电影");
    Model m = SharedServer.get().model();
    try (ActivityController<MyInfomationActivity> c = Robolectric.buildActivity(MyInfomationActivity.class).setup()) {
      MyInfomationActivity a = c.get();
      LinearLayout infos = a.findViewById(R.id.infos);
      Ui.idleUntil(() -> infos.getChildCount() == 21);
      // The grid list has one entry more than the album, the add tile at its end, so after one
      // upload the album has before + 1 pictures and the list before + 2.
      int before = m.albumOf(u.id).size();

      pickFromGallery(a, a.getDataList().size() - 1, picture("one.jpg"));
      Ui.idleUntil(() -> m.albumOf(u.id).size() == before + 1);
      Ui.idleUntil(() -> a.getDataList().size() == before + 2);
      // A second add through the new last tile; the wait is on the list, then the album count is
      // checked.
      pickFromGallery(a, a.getDataList().size() - 1, picture("two.jpg"));
      Ui.idleUntil(() -> a.getDataList().size() == before + 3);
      assertEquals(before + 2, m.albumOf(u.id).size());

      // Tile 0 is the avatar: replacing it changes that photo's url in place and makes the new
      // picture the cached avatar.
      Model.Photo first = m.albumOf(u.id).get(0);
      String oldUrl = first.url;
      pickFromGallery(a, 0, picture("three.jpg"));
      Ui.idleUntil(() -> NormalUtil.getCurrentUser().userAvatar.endsWith("three.jpg"));
      assertTrue(!first.url.equals(oldUrl));
      // Replacing another picture leaves the avatar; a missing picture closes the loading dialog.
      pickFromGallery(a, 1, picture("four.jpg"));
      Ui.idleUntil(() -> a.getDataList().get(1).imageURL.endsWith("four.jpg"));
      assertTrue(NormalUtil.getCurrentUser().userAvatar.endsWith("three.jpg"));
      // Tile 1 replaces and the last tile adds; gone.jpg is never written, so both must toast
      // 图片不存在 and close the loading dialog.
      for (int tile : new int[] {1, a.getDataList().size() - 1}) { // replace, add
        pickFromGallery(a, tile, new File(a.getCacheDir(), "gone.jpg"));
        assertEquals("图片不存在", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
      }

      // Deleting the first picture makes the next one the avatar.
      GridView grid = a.findViewById(R.id.grid);
      // Deleting tile 0 shrinks the album to before + 1 and the list to before + 2, and the new
      // first picture becomes the avatar.
      grid.performItemClick(grid.getChildAt(0), 0, 0);
      popup(R.id.delete).performClick();
      Ui.idleUntil(() -> a.getDataList().size() == before + 2);
      List<Model.Photo> album = m.albumOf(u.id);
      assertEquals(before + 1, album.size());
      assertFalse(album.contains(first));
      assertEquals(album.get(0).url, NormalUtil.getCurrentUser().userAvatar);
    }
  }

  @Test
  public void editOneFieldIsSavedAndShownBack() throws Exception {
    Model.User u = newUser("13912120003", "档案三号", "电影");
    try (ActivityController<MyInfomationActivity> c = Robolectric.buildActivity(MyInfomationActivity.class).setup()) {
      MyInfomationActivity a = c.get();
      LinearLayout infos = a.findViewById(R.id.infos);
      Ui.idleUntil(() -> infos.getChildCount() == 21);
      // Each row holds a child index, the title the editor must get, and the text to type; child 4
      // is row 2, child 16 row 8, child 18 row 9.
      String[][] rows = {{"4", "职业", "摄影师"}, {"16", "个性签名", "爱看电影"}, {"18", "邮箱", "dangan3@example.com"}};
      for (String[] r : rows) {
        infos.getChildAt(Integer.parseInt(r[0])).performClick();
        // The row click starts the editor for a result; its intent carries the row's title.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(r[1], edit.getStringExtra("title"));
        try (ActivityController<UserEditPersonalInfoActivity> e = Robolectric.buildActivity(UserEditPersonalInfoActivity.class, edit).setup()) {
          ((android.widget.EditText) e.get().findViewById(R.id.edit_info_text)).setText(r[2]);
          // The top bar's right button saves; the editor finishes only after the server accepts
          // the value.
          topBarRight(e.get()).performClick();
          Ui.idleUntil(() -> e.get().isFinishing());
          assertEquals(Activity.RESULT_OK, shadowOf(e.get()).getResultCode());
          // The editor's own result intent is passed to the info screen, as the system would after
          // the editor finishes.
          shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e.get()).getResultIntent());
        }
        // The message lists all texts of the rows, to show what was there if the row does not end
        // with the new value.
        assertTrue(Ui.texts(infos).toString(), row(a, Integer.parseInt(r[0]) / 2).endsWith(r[2]));
      }
      assertEquals("摄影师", u.job);
      assertEquals("爱看电影", u.personalityNote);
      assertEquals("dangan3@example.com", u.email);
    }
    // Shown again from the server on the next visit.
    try (ActivityController<MyInfomationActivity> c = Robolectric.buildActivity(MyInfomationActivity.class).setup()) {
      LinearLayout infos = c.get().findViewById(R.id.infos);
      Ui.idleUntil(() -> infos.getChildCount() == 21);
      assertTrue(row(c.get(), 2).endsWith("摄影师"));
    }
  }

  @Test
  public void aRefusedFieldKeepsTheEditorOpen() throws Exception {
    Model.User u = newUser("13912120004", "档案四号", "电影");
    // The editor is started directly with only a title extra, as the email row would start it.
    Intent edit = new Intent(RuntimeEnvironment.getApplication(), UserEditPersonalInfoActivity.class).putExtra("title", "邮箱");
    try (ActivityController<UserEditPersonalInfoActivity> e = Robolectric.buildActivity(UserEditPersonalInfoActivity.class, edit).setup()) {
      ((android.widget.EditText) e.get().findViewById(R.id.edit_info_text)).setText("linxiaoying@example.com");
      topBarRight(e.get()).performClick();
      Ui.idleUntil(() -> "该邮箱已被使用".equals(toast()));
      // On a refusal the editor stays open, and neither the server record nor the cached user's
      // email (after processStr) changes.
      assertFalse(e.get().isFinishing());
      assertEquals("", u.email);
      assertEquals("", NormalUtil.processStr(NormalUtil.getCurrentUser().email));
    }
  }

  @Test
  public void manageCardsSavesAndReloadsNearby() throws Exception {
    Model.User u = newUser("13912120005", "档案五号", "电影||||音乐");
    try (ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup()) {
      main.recreate(); // the tabs are now the instances the fragment manager restored
      Intent next = fromUserTab(main, R.id.cards_manage);
      assertEquals(UserCardsManageActivity.class.getName(), next.getComponent().getClassName());
      // After recreate the shown NearbyFragment is the restored instance, found in the fragment
      // manager rather than kept from before.
      NearbyFragment shown = (NearbyFragment) main.get().getSupportFragmentManager().getFragments().stream()
          .filter(f -> f instanceof NearbyFragment).findFirst().get();
      // Waits for the first page of nearby rows, so before holds a loaded list.
      Ui.idleUntil(() -> shown.page == 1);
      List<String> before = NearbyTest.rows(shown.getListView()); // the login's first card, 电影
      try (ActivityController<UserCardsManageActivity> c = Robolectric.buildActivity(UserCardsManageActivity.class, next).setup()) {
        GridView grid = c.get().findViewById(R.id.cards_list);
        // The grid's adapter arrives after the catalog loads; the short idle lets the selected
        // cards be marked.
        Ui.idleUntil(() -> grid.getAdapter() != null);
        Ui.idle(100);
        // The user has 电影 and 音乐, so tapping 电影 drops it and tapping 运动 adds it, leaving 运动 and
        // 音乐.
        tapCard(grid, "电影");
        tapCard(grid, "运动");
        topBarRight(c.get()).performClick();
        Ui.idleUntil(() -> c.get().isFinishing());
        assertEquals("保存成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        // The order of the saved cards is not checked, so both sides are compared sorted.
        assertEquals(Arrays.asList("运动", "音乐"), sorted(u.cards));
        // The manager returns no data, so a null intent is handed to the main screen with
        // RESULT_OK.
        shadowOf(main.get()).receiveResult(next, Activity.RESULT_OK, null);
      }
      // Clears the static first, so the check below sees a value set after the result rather than
      // one left from the earlier load.
      NearbyFragment.currentCardName = "";
      Ui.idle(600);
      // After the result the main screen is back on tab 0, the nearby list, set to the user's
      // first cached card.
      assertEquals(0, main.get().getViewPager().getCurrentItem());
      String first = ((Card) NormalUtil.getCurrentUser().getCardsArray().get(0)).cardName;
      assertEquals(first, NearbyFragment.currentCardName);
      assertTrue(u.cards.contains(first));
      // The nearby list reloads for the new card, so its rows must differ from the ones loaded for
      // 电影.
      Ui.idleUntil(() -> !NearbyTest.rows(shown.getListView()).equals(before));
    }
  }

  @Test
  public void aSeventhCardIsRefused() throws Exception {
    // Six cards are already chosen, the most the manager allows.
    newUser("13912120006", "档案六号", "电影||||音乐||||运动||||旅行||||美食||||阅读");
    try (ActivityController<UserCardsManageActivity> c = Robolectric.buildActivity(UserCardsManageActivity.class).setup()) {
      GridView grid = c.get().findViewById(R.id.cards_list);
      Ui.idleUntil(() -> grid.getAdapter() != null);
      Ui.idle(100);
      // The seventh card is refused with a toast, and saving still finishes the screen.
      tapCard(grid, "游戏");
      assertEquals("哇，你的兴趣好广泛，可是不可以贪心哦，6张妥妥哒！", toast());
      topBarRight(c.get()).performClick();
      Ui.idleUntil(() -> c.get().isFinishing());
    }
  }

  /** Taps a card of the grid, which shows the server's catalog in its order. */
  private static void tapCard(GridView grid, String name) {
    // The grid shows the server catalog in its order, so the card's catalog index is its grid
    // position; an unknown name gives -1 and getView fails.
    List<Model.Card> catalog = SharedServer.get().model().cards;
    int i = catalog.indexOf(SharedServer.get().model().card(name));
    // The row view is built through the adapter, so the tap works even for positions not laid out
    // on screen.
    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
  }

  /**
   * Sorts a copy, so the list passed in keeps its order; the result is a fixed-size list.
   */
  private static List<String> sorted(List<String> l) {
    String[] s = l.toArray(new String[0]);
    Arrays.sort(s);
    return Arrays.asList(s);
  }
}

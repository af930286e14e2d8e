/*
 * Tests friend search, the personal page of another user and of oneself, and a user's post and
 * comment lists for one card, each against the shared in-process server model. Most tests first
 * register a fresh phone user through `newUser`, so each starts logged in with only the cards 电影
 * and 音乐. Activities are built with Robolectric and polled with `Ui.idleUntil` until their
 * asynchronous server replies have filled the views. Assertions then check both the screen and the
 * server `Model`, for example the pending friend requests and the reports.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import org.elroren.tcards.app.activity.SearchFriendsActivity;
import org.elroren.tcards.app.activity.SearchFriendsResultActivity;
import org.elroren.tcards.app.activity.UserDynamicActivity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Friend search, a user's personal page (someone else's, my own), a user's posts and comments in one card. */
@RunWith(TcardsTestRunner.class)
public class PersonalPageTest {
  /**
   * The model is read straight from the shared server, so tests can check or change server state
   * directly without going through the app.
   */
  private static Model m() {
    return SharedServer.get().model();
  }

  @After
  public void resetLibraries() {
    Ui.reset();
  }

  /** Registers a new phone user with cards 电影 and 音乐 and nothing posted; returns the nickname, logged in. */
  private static String newUser() throws Exception {
    // 10000000 plus a value in 0..89999998 is always eight digits, so the phone has eleven digits,
    // e.g. 139 + 12345678 gives 13912345678.
    String phone = "139" + (10000000 + new Random().nextInt(89999999));
    // substring(7) keeps the last four digits, so 13912345678 gives the nickname 新人5678.
    String nick = "新人" + phone.substring(7);
    Session.post(new JSONObject().put("method", "sendCode").put("phoneNumber", phone).put("token", "").toString());
    // The verification code is read from the model, where the preceding sendCode call left it for
    // this number.
    Session.post(new JSONObject().put("method", "verificatTelAction").put("phoneNumber", phone)
        .put("code", m().smsCode(phone)).toString());
    Session.post(new JSONObject().put("method", "registerAction1_4_0").put("phoneNumber", phone).put("nickname", nick)
        .put("passwordMD5", MD5Util.EncoderByMd5("123456")).put("cardsArray", "电影||||音乐").put("gender", "男").toString());
    // Registering does not log the user in on the device, so the login is done as a separate step.
    FriendCircleTest.login(phone);
    return nick;
  }

  private static ActivityController<UserPersonalMainPageActivity> page(String nickname) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), UserPersonalMainPageActivity.class).putExtra("nickname", nickname);
    ActivityController<UserPersonalMainPageActivity> c = Robolectric.buildActivity(UserPersonalMainPageActivity.class, i).setup();
    // The profile comes back asynchronously; the page counts as loaded once the info container has
    // at least one child row.
    Ui.idleUntil(() -> ((android.view.ViewGroup) c.get().findViewById(R.id.infos)).getChildCount() > 0);
    return c;
  }

  private static String toast() {
    // Returns null when no toast has been shown yet, so the polling callers can compare the result
    // against a string before any toast exists.
    return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
  }

  private static String label(UserPersonalMainPageActivity a) {
    return ((TextView) a.findViewById(R.id.addfriend_label)).getText().toString();
  }

  /**
   * Counts only requests still in the pending state from one nickname to the other, looking both
   * users' ids up in the model each time.
   */
  private static long requests(String from, String to) {
    return m().friendRequests.stream()
        .filter(r -> r.fromId == m().user(from).id && r.toId == m().user(to).id && r.status.equals("pending")).count();
  }

  @Test
  public void searchByKeywordListsUsersAndOpensThePersonalPage() throws Exception {
    // The returned intent is whatever that tab button started.
    Intent search = FriendCircleTest.entry(m().user(newUser()).phone, 0, R.id.right_btn); // the Nearby tab's right button
    assertEquals(SearchFriendsActivity.class.getName(), search.getComponent().getClassName());
    Intent results;
    try (ActivityController<SearchFriendsActivity> c = Robolectric.buildActivity(SearchFriendsActivity.class, search).setup()) {
      ((EditText) c.get().findViewById(R.id.keyword)).setText("书虫");
      // The search button sits inside the top bar layout, so it is looked up within that bar.
      c.get().findViewById(R.id.layout_topbar_11).findViewById(R.id.right_btn).performClick();
      results = shadowOf(c.get()).getNextStartedActivity();
      assertEquals(SearchFriendsResultActivity.class.getName(), results.getComponent().getClassName());
    }
    try (ActivityController<SearchFriendsResultActivity> c = Robolectric.buildActivity(SearchFriendsResultActivity.class, results).setup()) {
      ListView list = c.get().getListView();
      // Results arrive asynchronously; more than two rows means at least one user row has arrived
      // between the header and footer.
      Ui.idleUntil(() -> list.getAdapter().getCount() > 2);
      assertEquals(3, list.getAdapter().getCount()); // header, 王书虫, footer
      View row = list.getAdapter().getView(1, null, list);
      assertEquals(List.of("王书虫", "复旦大学"), Ui.texts(row));
      // Position 1 is the first row after the header.
      list.performItemClick(row, 1, 1);
      Intent next = shadowOf(c.get()).getNextStartedActivity();
      assertEquals(UserPersonalMainPageActivity.class.getName(), next.getComponent().getClassName());
      assertEquals("王书虫", next.getStringExtra("nickname"));
    }
  }

  @Test
  public void blankKeywordOpensNothing() throws Exception {
    newUser();
    try (ActivityController<SearchFriendsActivity> c = Robolectric.buildActivity(SearchFriendsActivity.class).setup()) {
      ((EditText) c.get().findViewById(R.id.keyword)).setText("   ");
      c.get().findViewById(R.id.layout_topbar_11).findViewById(R.id.right_btn).performClick();
      // A keyword of only spaces counts as blank, so no result screen is started.
      assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
  }

  @Test
  public void someoneElsesPageShowsProfileAndAddsFriendChatsAndReports() throws Exception {
    String me = newUser();
    try (ActivityController<UserPersonalMainPageActivity> c = page("王书虫")) {
      UserPersonalMainPageActivity a = c.get();
      List<String> shown = Ui.texts(a.getWindow().getDecorView());
      assertTrue(shown.toString(), shown.contains("书店常驻"));
      assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("家乡") && s.endsWith("苏州")));
      // The number of card views the seeded profile of 王书虫 is expected to show.
      assertEquals(4, ((android.view.ViewGroup) a.findViewById(R.id.card_container)).getChildCount());
      // the card chosen on the nearby tab (my first, 电影) is selected: her latest action in it
      assertTrue(((TextView) a.findViewById(R.id.dynamic)).getText().toString().matches("(发布|参加|评论)了.+"));
      assertEquals(View.VISIBLE, a.findViewById(R.id.tab_menu).getVisibility());
      assertEquals("加好友", label(a));

      a.findViewById(R.id.addfriend_btn).performClick();
      // The label changes only after the server has accepted the request, so the test waits for it
      // before counting requests.
      Ui.idleUntil(() -> label(a).equals("待处理"));
      assertEquals(1, requests(me, "王书虫"));

      a.findViewById(R.id.chat_btn).performClick();
      Intent chat = shadowOf(a).getNextStartedActivity();
      assertEquals(UserSingleChatActivity.class.getName(), chat.getComponent().getClassName());
      assertEquals("王书虫", chat.getStringExtra("otherNickname"));

      a.findViewById(R.id.jubao_btn).performClick();
      Ui.idleUntil(() -> "举报成功！".equals(toast()));
      // The report is stored with kind "user" and the reported nickname as its target.
      assertTrue(m().reports.stream().anyMatch(r -> r.reporterId == m().user(me).id && r.kind.equals("user") && r.target.equals("王书虫")));
    }
  }

  @Test
  public void theMenuOfANicknameTheServerDoesNotKnowOffersNoFriendRequest() throws Exception {
    // A seeded account; the page is built directly, not through page(), whose wait needs profile
    // rows that an unknown nickname never gets.
    FriendCircleTest.login("13800000002");
    Intent i = new Intent(RuntimeEnvironment.getApplication(), UserPersonalMainPageActivity.class).putExtra("nickname", "无此人");
    try (ActivityController<UserPersonalMainPageActivity> c = Robolectric.buildActivity(UserPersonalMainPageActivity.class, i).setup()) {
      UserPersonalMainPageActivity a = c.get();
      Ui.idle(2000);
      // Opens the top bar's menu, which appears as a popup window.
      NearbyTest.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.right_btn).performClick();
      View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
      // INVISIBLE, not GONE: the entry keeps its space but cannot be seen.
      assertEquals(View.INVISIBLE, menu.findViewById(R.id.add_friend).getVisibility());
    }
  }

  @Test
  public void addingAFriendTwiceOrAFriendSendsNoSecondRequest() throws Exception {
    newUser();
    try (ActivityController<UserPersonalMainPageActivity> c = page("赵游戏")) {
      c.get().findViewById(R.id.addfriend_btn).performClick();
      // The first tap must have finished, shown by the label, before the second tap can hit the
      // duplicate check.
      Ui.idleUntil(() -> label(c.get()).equals("待处理"));
      c.get().findViewById(R.id.addfriend_btn).performClick();
      Ui.idle(500);
      assertEquals("已发送过请求，请耐心等待对方处理！", toast());
    }

    // A seeded account that is already a friend of 陈跑跑, so the page should open in the friends
    // state.
    FriendCircleTest.login("13800000001"); // 林小影, a friend of 陈跑跑
    try (ActivityController<UserPersonalMainPageActivity> c = page("陈跑跑")) {
      assertEquals("已是好友", label(c.get()));
      c.get().findViewById(R.id.addfriend_btn).performClick();
      Ui.idle(500);
      assertEquals("你俩已经是好友了哦！", toast());
    }
  }

  @Test
  public void myOwnPageWithNothingPostedHidesTheBarAndMyPostsAreEmpty() throws Exception {
    String me = newUser();
    Calendar born = Calendar.getInstance();
    born.add(Calendar.YEAR, -20);
    born.add(Calendar.DATE, 1); // 20 tomorrow
    // Going back 20 years and then forward one day puts the 20th birthday tomorrow, so the age
    // shown must still be 19.
    m().user(me).birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(born.getTime());
    try (ActivityController<UserPersonalMainPageActivity> c = page(me)) {
      UserPersonalMainPageActivity a = c.get();
      assertEquals(View.GONE, a.findViewById(R.id.tab_menu).getVisibility());
      // Only the two cards chosen at registration, 电影 and 音乐.
      assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.card_container)).getChildCount());
      assertEquals("暂无动态", ((TextView) a.findViewById(R.id.dynamic)).getText().toString());
      assertTrue(Ui.texts(a.findViewById(R.id.infos)).stream().anyMatch(s -> s.startsWith("家乡") && s.endsWith("未填写")));
      // The age row holds 19 after non-digit text, matching the birthday set above.
      assertTrue(Ui.texts(a.findViewById(R.id.infos)).stream().anyMatch(s -> s.matches("年龄\\D*19")));
    }
    Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDynamicActivity.class)
        .putExtra("nickname", me).putExtra("cardName", "电影");
    try (ActivityController<UserDynamicActivity> c = Robolectric.buildActivity(UserDynamicActivity.class, i).setup()) {
      // The list is only read once the loading dialog has been dropped, i.e. the request has
      // finished.
      Ui.idleUntil(() -> c.get().getLoadingDialog().dialog == null);
      // With nothing posted the adapter still reports two entries.
      assertEquals(2, c.get().getListView().getAdapter().getCount());
    }
  }

  @Test
  public void dynamicOfACardListsThePostsThenTheComments() throws Exception {
    newUser();
    Intent dynamic;
    // The page opens on her first card, which the dynamic line then passes on as cardName.
    try (ActivityController<UserPersonalMainPageActivity> c = page("林小影")) { // first card 电影
      c.get().findViewById(R.id.dynamic).performClick();
      dynamic = shadowOf(c.get()).getNextStartedActivity();
      assertEquals(UserDynamicActivity.class.getName(), dynamic.getComponent().getClassName());
      assertEquals("电影", dynamic.getStringExtra("cardName"));
      assertEquals("林小影", dynamic.getStringExtra("nickname"));
    }
    try (ActivityController<UserDynamicActivity> c = Robolectric.buildActivity(UserDynamicActivity.class, dynamic).setup()) {
      ListView list = c.get().getListView();
      Ui.idleUntil(() -> list.getAdapter().getCount() > 3);
      List<String> kinds = new java.util.ArrayList<>();
      for (FriendCircle f : FriendCircleTest.data(list)) {
        kinds.add(f.contentType);
      }
      assertTrue(kinds.toString(), kinds.contains("creatActivityType"));
      // The posts tab holds only creation types, no comments.
      assertTrue(kinds.stream().allMatch(k -> k.startsWith("creat")));

      c.get().findViewById(R.id.tab_comment).performClick();
      // After the tab switch the list still shows posts until the reload ends, so the wait also
      // needs the first item to be a review.
      Ui.idleUntil(() -> list.getAdapter().getCount() > 2 && FriendCircleTest.data(list).get(0).contentType.startsWith("review"));
      List<FriendCircle> reviews = FriendCircleTest.data(list);
      assertTrue(reviews.stream().allMatch(f -> f.contentType.startsWith("review") && f.getNickname().equals("林小影")));
      // The first row's texts include the review's content.
      assertTrue(Ui.texts(FriendCircleTest.row(list, 0)).contains(reviews.get(0).content));
    }
  }
}

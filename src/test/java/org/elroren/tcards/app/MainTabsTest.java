/*
 * Robolectric tests of the main tab screen and the screens it opens. They cover the tab buttons
 * and view pager kept in step, the double back press, and the Me tab's rows. They also cover the
 * Discover tiles reloading on a returned change, the topic square's dependence on network state,
 * and the chat tab's unread badges and avatar mini profile with reporting. Server state is read
 * from the shared model held in a field. Fresh users are registered with the same JSON bodies the
 * app posts, through Session.post. openChatTab must run before rows, list or openRow, because it
 * sets the main and chats fields they read.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.mipush.sdk.MiPushClient;
import java.util.List;
import org.elroren.tcards.app.activity.ActivitiesActivity;
import org.elroren.tcards.app.activity.ActivitiesManageList;
import org.elroren.tcards.app.activity.Contact_Members_List_Activity;
import org.elroren.tcards.app.activity.FriendCircleActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.MyInfomationActivity;
import org.elroren.tcards.app.activity.Nearby_User_Transfer_Activity;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.activity.UserCardsManageActivity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.activity.UserSettingsActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.fragment.ChatFragment;
import org.elroren.tcards.app.fragment.DiscoverFragment;
import org.elroren.tcards.app.fragment.NearbyFragment;
import org.elroren.tcards.app.fragment.UserFragment;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Tab buttons, Discover tiles, the network state, chats, the Me tab. */
@RunWith(TcardsTestRunner.class)
public class MainTabsTest {
  /**
   * Read directly by the assertions to see what the server side recorded: messages, reports,
   * tokens and SMS codes.
   */
  private final Model model = SharedServer.get().model();
  /**
   * Set by openChatTab and null until then; openRow and the result passing in the chat tests use
   * it.
   */
  private MainTabActivity main;
  /**
   * Set by openChatTab once the chat tab has its first page; list and rows read its root view.
   */
  private ChatFragment chats;

  @After
  public void resetLibraries() {
    Ui.reset();
  }

  @Test
  public void tabButtonsFollowThePagesAndBackTwiceLeaves() throws Exception {
    Session.login("13800000001", "123456");
    MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    // Tab indices across these tests are 0 nearby, 1 discover, 2 chat and 3 me. Clicking a tab
    // moves the pager, moving the pager checks the radio button, and the indicator moves both.
    a.findViewById(R.id.tab_discover).performClick();
    assertEquals(1, a.getViewPager().getCurrentItem());
    a.getViewPager().setCurrentItem(3);
    assertTrue(((RadioButton) a.findViewById(R.id.tab_me)).isChecked());
    a.getmTabPageIndicator().setCurrentItem(0);
    assertTrue(((RadioButton) a.findViewById(R.id.tab_nearby)).isChecked());
    assertEquals(0, a.getViewPager().getCurrentItem());
    // other keys, such as volume, go on to the default handling
    assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

    // The first back press only shows a toast and keeps the activity.
    pressBack(a);
    assertEquals("再按一次后退键退出程序", NearbyTest.toast());
    assertFalse(a.isFinishing());
    // A second press finishes the activity.
    pressBack(a);
    assertTrue(a.isFinishing());
  }

  @Test
  public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
    Session.login("13800000002", "123456");
    MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    a.findViewById(R.id.tab_me).performClick();
    // Fragment 3 is the Me tab's UserFragment.
    UserFragment me = (UserFragment) a.getFragments().get(3);
    assertEquals("陈跑跑", ((TextView) me.getRootView().findViewById(R.id.nickname)).getText().toString());
    assertEquals("上海市", ((TextView) me.getRootView().findViewById(R.id.address)).getText().toString());

    // Each row pairs a view id in the Me tab with the activity its click must start. The loop
    // keeps the last intent, the cards manager's, for the result test below.
    Object[][] rows = {{R.id.headLayout, MyInfomationActivity.class}, {R.id.personal_main_page, UserPersonalMainPageActivity.class},
        {R.id.activities_manage, ActivitiesManageList.class}, {R.id.contacts_manage, Contact_Members_List_Activity.class},
        {R.id.settings, UserSettingsActivity.class}, {R.id.cards_manage, UserCardsManageActivity.class}};
    Intent next = null;
    for (Object[] row : rows) {
      me.getRootView().findViewById((Integer) row[0]).performClick();
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
    }

    // Back from the card manager with a change: the Nearby tab reloads from the first card.
    NearbyFragment nearby = (NearbyFragment) a.getFragments().get(0);
    // The first page of Nearby has to be in before a card is tapped.
    Ui.idleUntil(() -> nearby.page == 1);
    NearbyTest.tapCard(nearby, "旅行");
    TextView title = nearby.getHeadView().findViewById(R.id.title);
    Ui.idleUntil(() -> title.getText().toString().startsWith("我在「旅行」"));
    // A RESULT_OK returned to the cards manager's intent. The tab was at 3, and afterwards the
    // pager is back at 0 and the current card has changed from 旅行 to 运动.
    shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent());
    Ui.idle(600);
    assertEquals(0, a.getViewPager().getCurrentItem());
    assertEquals("运动", NearbyFragment.currentCardName);
    Ui.idleUntil(() -> title.getText().toString().startsWith("我在「运动」"));
  }

  @Test
  public void tilesShowTheServerImagesOpenTheSquaresAndAChangeReloadsThem() throws Exception {
    Session.login("13800000003", "123456");
    MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    a.findViewById(R.id.tab_discover).performClick();
    DiscoverFragment discover = (DiscoverFragment) a.getFragments().get(1);
    int[] tiles = {R.id.topicSquare, R.id.activitiesSquare, R.id.friendsCircle};
    for (int tile : tiles) {
      ImageView image = discover.getRootView().findViewById(tile);
      Ui.idleUntil(() -> image.getDrawable() != null);
      // Each tile's tag under isBoolean is cleared once its image is set, so a non-null tag later
      // shows that a reload has set it again.
      image.setTag(R.id.isBoolean, null);
    }
    Class<?>[] screens = {TopicActivity.class, ActivitiesActivity.class, FriendCircleActivity.class};
    Intent[] started = new Intent[3];
    for (int i = 0; i < 3; i++) {
      discover.getRootView().findViewById(tiles[i]).performClick();
      started[i] = shadowOf(a).getNextStartedActivity();
      assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
    }
    View topic = discover.getRootView().findViewById(R.id.topicSquare);
    // A RESULT_OK from the topic square without the isupdate extra must leave the tags cleared,
    // meaning no reload.
    shadowOf(a).receiveResult(started[0], Activity.RESULT_OK, new Intent());
    Ui.idle(1000);
    assertNull(topic.getTag(R.id.isBoolean));

    // With isupdate true from the friend circle, every tile gets its tag back as true.
    shadowOf(a).receiveResult(started[2], Activity.RESULT_OK, new Intent().putExtra("isupdate", true));
    Ui.idleUntil(() -> topic.getTag(R.id.isBoolean) != null);
    for (int tile : tiles) {
      assertEquals(true, discover.getRootView().findViewById(tile).getTag(R.id.isBoolean));
    }
  }

  @Test
  public void topicSquareRefreshesOnlyWhileTheNetworkIsUp() throws Exception {
    Session.login("13800000003", "123456");
    TopicActivity square = Robolectric.buildActivity(TopicActivity.class).setup().get();
    // Page counts loaded pages: it is 1 once the first page is in, and a pull-down refresh sets it
    // to 0 before loading again.
    Ui.idleUntil(() -> square.page == 1);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    // With every network disconnected, NetUtil reports no network and the app shows a toast. The
    // pull-down then leaves page at 1, so no reload started.
    setNetworks(cm, NetworkInfo.State.DISCONNECTED);
    assertFalse(NetUtil.isNetWorkAviliable());
    assertEquals("当前网络连接已断开", NearbyTest.toast());
    pullDown(square);
    assertEquals(1, square.page);

    setNetworks(cm, NetworkInfo.State.CONNECTED);
    assertTrue(NetUtil.isNetWorkAviliable());
    // Once connected, the same pull-down sets page to 0 at once, and the new first page brings it
    // back to 1.
    pullDown(square);
    assertEquals(0, square.page);
    Ui.idleUntil(() -> square.page == 1);
  }

  private static void setNetworks(ConnectivityManager cm, NetworkInfo.State state) {
    // Each network the manager knows of gets the state. The broadcast that follows lets receivers
    // registered for CONNECTIVITY_ACTION see the change.
    for (NetworkInfo info : cm.getAllNetworkInfo()) {
      shadowOf(info).setConnectionStatus(state);
    }
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Ui.idle(100);
  }

  private static void pullDown(TopicActivity square) {
    PullToRefreshListView ptr = (PullToRefreshListView) NearbyTest.list(square).getParent();
    // Clears any refresh still running first, since setRefreshing does nothing while the list is
    // already refreshing.
    ptr.onRefreshComplete();
    ptr.setRefreshing(true);
  }

  private static void pressBack(Activity a) {
    // A full press, down then up, as the system would deliver it.
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void conversationShowsUnreadCountUntilItIsRead() throws Exception {
    // A newly registered user, so the conversation list holds only what this test sends.
    String me = newUser();
    send("13800000002", me, "周末一起跑步吗");
    send("13800000002", me, "滨江见");
    openChatTab();
    // The row reads badge 2 for the two unread messages, then the sender's nickname, a time and
    // the latest text.
    assertTrue(rows().toString(), rows().size() == 1 && rows().get(0).matches("2 陈跑跑 .* 滨江见"));

    Intent intent = openRow(0);
    assertEquals("陈跑跑", intent.getStringExtra("otherNickname"));
    Activity chat = Robolectric.buildActivity(UserSingleChatActivity.class, intent).setup().get();
    // Opening the chat has to mark every message from 陈跑跑 as read on the server.
    Ui.idleUntil(() -> model.messages(me, "陈跑跑").stream().allMatch(m -> m.read));
    NearbyTest.shown(chat.getWindow().getDecorView(), R.id.left_btn).performClick();
    // The chat was built by hand, not started from main, so its result is handed back to main as
    // the finished chat would return it.
    shadowOf(main).receiveResult(intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
    // Without the badge, the row begins with the nickname.
    assertTrue(rows().toString(), rows().get(0).matches("陈跑跑 .* 滨江见"));

    // the push service tells the app of a new chat message: the open tab reloads from the server
    send("13800000002", me, "到了吗");
    // Sends the single-chat broadcast name as a pass-through push. The open tab then shows badge 1
    // for the one new message and its text.
    MiPushClient.pushPassThroughMessage(RuntimeEnvironment.getApplication(), Constants.BROADCAST_SINGLE_CHAT);
    Ui.idleUntil(() -> rows().get(0).matches("1 陈跑跑 .* 到了吗"));
  }

  @Test
  public void chatAvatarOpensMiniProfileThatReportsTheOtherUserOnly() throws Exception {
    String me = newUser();
    // One message each way, so the chat holds two bubbles with avatars from both users.
    send("13800000004", me, "来打桌游");
    send(me, "赵游戏", "好啊");
    openChatTab();
    Activity chat = Robolectric.buildActivity(UserSingleChatActivity.class, openRow(0)).setup().get();
    ListView list = NearbyTest.list(chat);
    Ui.idleUntil(() -> list.getAdapter() != null && NearbyTest.data(list).getCount() == 2);

    Activity profile = miniProfile(chat, list, "赵游戏");
    assertTrue(Ui.texts(profile.getWindow().getDecorView()).contains("赵游戏"));
    // The count before the report, so exactly one new report can be checked.
    int before = model.reports.size();
    // The report button opens a popup, and seqing is one of its reasons.
    NearbyTest.popupAfter(() -> profile.findViewById(R.id.jubao_label).performClick()).findViewById(R.id.seqing).performClick();
    Ui.idleUntil(() -> model.reports.size() == before + 1);
    Model.Report r = NearbyTest.last(model.reports);
    assertEquals("user", r.kind);
    assertEquals("赵游戏", r.target);
    // The reporter is the logged-in user, and the target is the other user by nickname.
    assertEquals(model.user(me).id, r.reporterId);
    Ui.idleUntil(() -> "举报成功！".equals(NearbyTest.toast()));

    // Reporting yourself only shows a toast, and the report count stays at before + 1.
    Activity self = miniProfile(chat, list, me);
    NearbyTest.popupAfter(() -> self.findViewById(R.id.jubao_label).performClick()).findViewById(R.id.qita).performClick();
    Ui.idle(500);
    assertEquals("不是吧，连自己都要举报啊！", NearbyTest.toast());
    assertEquals(before + 1, model.reports.size());
  }

  /** Registers a new phone user through the server's methods and leaves them logged in. */
  private String newUser() throws Exception {
    // The tail is 10000000 plus up to 89999998, so the numbers run from 13910000000 to
    // 13999999998. The nickname takes the last four digits, so 13912345678 gives 新人5678.
    String phone = "139" + (10000000 + (int) (Math.random() * 89999999)), nick = "新人" + phone.substring(7);
    // Registration in order: request a code, verify it with the code the model stored, then
    // register. Registration sends the password's MD5 and two cards joined by ||||.
    call("method", "sendCode", "phoneNumber", phone);
    call("method", "verificatTelAction", "phoneNumber", phone, "code", model.smsCode(phone));
    call("method", "registerAction1_4_0", "phoneNumber", phone, "nickname", nick, "gender", "女",
        "passwordMD5", MD5Util.EncoderByMd5("123456"), "cardsArray", "阅读||||游戏");
    Session.login(phone, "123456");
    return nick;
  }

  /** A text message sent as the user with that account or nickname would send it. */
  private void send(String from, String toNickname, String text) throws Exception {
    // The sender is logged in on the server only when the model has no token for them, so the
    // token passed below is set.
    if (model.user(from).token == null) {
      call("method", "loginAction", "username", from, "passwordMD5", MD5Util.EncoderByMd5("123456"));
    }
    // Success is read as the raw reply containing SUCCEED.
    assertTrue(call("method", "sendChatAction", "token", model.user(from).token, "otherNickname", toNickname,
        "contentType", "ContentTypeText", "contents", text).contains("SUCCEED"));
  }

  private static String call(String... kv) throws Exception {
    JSONObject body = new JSONObject();
    // Arguments pair up as key, value, key, value, and every value is stored as a string. An odd
    // count makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
    for (int i = 0; i < kv.length; i += 2) {
      body.put(kv[i], kv[i + 1]);
    }
    return Session.post(body.toString());
  }

  private void openChatTab() {
    main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    main.findViewById(R.id.tab_chat).performClick();
    // Page 2 is the chat tab.
    assertEquals(2, main.getViewPager().getCurrentItem());
    chats = (ChatFragment) main.getFragments().get(2);
    // The tab's first page of conversations has to be in before rows are read.
    Ui.idleUntil(() -> chats.page == 1);
  }

  private ListView list() {
    return chats.getRootView().findViewById(R.id.chat_list);
  }

  /** Each conversation's texts: unread badge (when shown), nickname, time, latest message. */
  private List<String> rows() {
    return NearbyTest.rows(list());
  }

  private Intent openRow(int position) {
    // The click passes a null view; only the position is used, and it comes back as an extra on
    // the intent.
    list().performItemClick(null, position, 0);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(UserSingleChatActivity.class.getName(), intent.getComponent().getClassName());
    // -1 is the default, so a missing position extra fails this check.
    assertEquals(position, intent.getIntExtra("position", -1));
    return intent;
  }

  /** Taps the avatar of the latest bubble from that user and starts the mini profile it opens. */
  private static Activity miniProfile(Activity chat, ListView list, String nickname) {
    Adapter a = NearbyTest.data(list);
    // Walks the bubbles from the last one, building each view and clicking its avatar. The first
    // intent whose nickname matches is therefore the latest bubble from that user.
    for (int i = a.getCount() - 1; i >= 0; i--) {
      a.getView(i, null, list).findViewById(R.id.headImage).performClick();
      Intent next = shadowOf(chat).getNextStartedActivity();
      if (nickname.equals(next.getStringExtra("nickname"))) {
        assertEquals(Nearby_User_Transfer_Activity.class.getName(), next.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(Nearby_User_Transfer_Activity.class, next).setup().get();
        // The profile counts as loaded once its nickname text is non-empty.
        Ui.idleUntil(() -> ((TextView) profile.findViewById(R.id.nickname)).getText().length() > 0);
        return profile;
      }
    }
    // Reached only when no bubble's avatar opened this user's profile.
    throw new AssertionError("no bubble from " + nickname);
  }
}

/*
 * Robolectric tests drive the one-to-one chat screen and the new-chat friend picker against the
 * shared in-process server model. Each test registers fresh users through the server's request API
 * and seeds messages or friendships as one user. It then logs in as another user and opens the
 * screen with an Intent carrying the other nickname and a list position. The assertions compare
 * the activity's data list and the rows its adapter builds with the messages the model recorded
 * and with the result or next Intent the activity produces.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.Create_Chat_Members_List_Activity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Chat;
import org.elroren.tcards.app.bean.ContactUser;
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
import org.robolectric.shadows.ShadowDialog;

/** One-to-one chat and a new chat with a picked friend, between users registered here. */
@RunWith(TcardsTestRunner.class)
public class ChatTest {
  /**
   * One generator for all tests; a number that is already taken is not a problem, because newUser
   * draws again until both the phone and the nickname are free.
   */
  private static final Random RANDOM = new Random();

  @After
  public void resetLibraries() {
    // Runs after every test so state held by the UI helper does not carry over into the next test.
    Ui.reset();
  }

  static Model model() {
    // Every helper reads this one model, so users from earlier tests stay registered; newUser's
    // random phones keep one test's users apart from another's.
    return SharedServer.get().model();
  }

  /** Registers a user through the server (code, phone check, register); the nickname is name + a number. */
  static String newUser(String name) throws Exception {
    // The phone is "136" plus eight zero-padded digits, so it is eleven characters long, and
    // substring(7) adds its last four digits to the name; a draw of 42 gives "13600000042" and
    // name + "0042".
    String phone, nick;
    do {
      phone = String.format("136%08d", RANDOM.nextInt(100_000_000));
      nick = name + phone.substring(7);
    } while (model().user(phone) != null || model().user(nick) != null);
    // The order matters: sendCode makes the model hold an SMS code, verification reads that code
    // back, and registration runs on the verified phone. Each call asserts SUCCEED, so a failed
    // step stops the test there.
    call(null, "sendCode", "phoneNumber", phone);
    call(null, "verificatTelAction", "phoneNumber", phone, "code", model().smsCode(phone));
    // The MD5 of the same password that login sends, so the new account can log in later.
    call(null, "registerAction1_4_0", "phoneNumber", phone, "passwordMD5", MD5Util.EncoderByMd5("123456"),
        "nickname", nick, "cardsArray", "电影", "gender", "男");
    return nick;
  }

  static void login(String nick) throws Exception {
    // Maps the nickname back to its phone through the model; the session logs in by phone.
    Session.login(model().user(nick).phone, "123456");
  }

  /** One request as user nick (null: no token); fails unless the server answers SUCCEED. */
  static JSONObject call(String nick, String method, Object... kv) throws Exception {
    // Registration steps pass a null nick because no account exists yet, so they are sent without
    // a token.
    JSONObject body = new JSONObject().put("method", method);
    if (nick != null) {
      body.put("token", model().token(nick));
    }
    // kv alternates key and value. An odd length throws ArrayIndexOutOfBoundsException on kv[i +
    // 1], and a key that is not a String throws ClassCastException.
    for (int i = 0; i < kv.length; i += 2) {
      body.put((String) kv[i], kv[i + 1]);
    }
    JSONObject answer = new JSONObject(Session.post(body.toString()));
    // The message is the whole answer, so a failure shows what the server replied.
    assertEquals(answer.toString(), "SUCCEED", answer.getString("result"));
    return answer;
  }

  static void sendText(String from, String to, String text) throws Exception {
    call(from, "sendChatAction", "otherNickname", to, "contentType", "ContentTypeText", "contents", text);
    Thread.sleep(2); // distinct send times keep the history's order
  }

  static ActivityController<UserSingleChatActivity> openChat(String other, int position) {
    // The position extra is only echoed back in the activity's result, which the first test checks
    // with 3; the other tests pass -1.
    Intent in = new Intent(MyApplication.getInstance(), UserSingleChatActivity.class)
        .putExtra("otherNickname", other).putExtra("position", position);
    ActivityController<UserSingleChatActivity> c = Robolectric.buildActivity(UserSingleChatActivity.class, in).setup();
    // setup() returns before the history request answers, so the test waits until chatsList has
    // been filled.
    Ui.idleUntil(() -> c.get().chatsList != null);
    return c;
  }

  /** The chat row of a message as the list builds it. */
  static View row(UserSingleChatActivity a, int position) {
    // Passing a null convertView builds a fresh row from the current data, whatever the ListView
    // has laid out. The position counts messages from 0 in the data list.
    return a.getTemplate_Activity_Fragment_Adapter().getView(position, null, a.getListView());
  }

  @Test
  public void chatPagesHistorySendsEmojiTextAndHandsBackTheLastChat() throws Exception {
    // The loop sends twelve messages, m1 to m12. Every third one (m3, m6, m9, m12) goes from me to
    // other and the rest go the other way.
    String me = newUser("林"), other = newUser("陈");
    for (int i = 1; i <= 12; i++) {
      sendText(i % 3 == 0 ? me : other, i % 3 == 0 ? other : me, "m" + i);
    }
    login(me);
    try (ActivityController<UserSingleChatActivity> c = openChat(other, 3)) {
      UserSingleChatActivity a = c.get();
      List<Chat> rows = a.getDataList();
      // The first page holds the ten newest messages, m3 to m12; m3 was sent by me, so its
      // fromSelf is "YES".
      assertEquals(10, rows.size());
      assertEquals("m3", rows.get(0).contents);
      assertEquals("YES", rows.get(0).fromSelf);
      assertEquals("m12", rows.get(9).contents);

      // Pulling loads the older page. Only m1 and m2 are left, so the list grows to 12 and m1
      // moves to the top.
      a.getPullRefreshListView().setRefreshing(true);
      Ui.idleUntil(() -> rows.size() == 12);
      assertEquals("m1", rows.get(0).contents);

      TextView input = a.findViewById(R.id.msg_input);
      input.setText("你好");
      // Face 0 is inserted after the two typed characters as an ImageSpan; the range 0 to 7 covers
      // the whole six-character text "你好[微笑]".
      Ui.tapFace(a, 0);
      assertEquals(1, ((Spanned) input.getText()).getSpans(0, 7, ImageSpan.class).length);
      a.findViewById(R.id.msg_send).performClick();
      Ui.idleUntil(() -> rows.size() == 13);
      // The model keeps the messages in send order, so index 12 is the thirteenth, new one; the
      // face travels as its bracketed text.
      List<Model.ChatMessage> sent = model().messages(me, other);
      assertEquals("你好[微笑]", sent.get(12).text);
      assertEquals(model().user(me).id, sent.get(12).fromId);
      // The bubble turns the bracketed text back into an image span.
      TextView bubble = row(a, 12).findViewById(R.id.content);
      assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, 7, ImageSpan.class).length);
      assertEquals("", input.getText().toString());

      // Back finishes the screen with RESULT_OK and hands back the position it was given and the
      // last chat, now the sent face message.
      a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(a.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
      Intent back = shadowOf(a).getResultIntent();
      assertEquals(3, back.getIntExtra("position", -1));
      Chat last = back.getParcelableExtra("chat");
      assertNotNull(last);
      assertEquals("你好[微笑]", last.contents);
    }
  }

  @Test
  public void photoFromTheAlbumIsUploadedAndShown() throws Exception {
    String me = newUser("林"), other = newUser("陈");
    login(me);
    File jpg = new File(MyApplication.getInstance().getCacheDir(), "chat.jpg");
    // A real 40×30 JPEG in the cache directory, so the picked URI points at a readable file.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    try (ActivityController<UserSingleChatActivity> c = openChat(other, -1)) {
      UserSingleChatActivity a = c.get();
      a.findViewById(R.id.icon_chat_pic).performClick();
      // The picture button opens a popup; its album item starts a chooser for a result.
      PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      menu.getContentView().findViewById(R.id.fromphotos).performClick();
      Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      // Delivering the file URI as the chooser's result makes the activity upload and send the
      // image.
      shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
      Ui.idleUntil(() -> a.getDataList().size() == 1);
      Model.ChatMessage sent = model().messages(me, other).get(0);
      assertEquals("ContentTypeImage", sent.contentType);
      // The message text holds a URL containing the server's "/files/..." key; the bytes stored
      // under that key must equal the file's bytes.
      assertArrayEquals(Files.readAllBytes(jpg.toPath()), model().files.get(sent.text.substring(sent.text.indexOf("/files/"))));
      assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.contentImage).getVisibility());

      // The same chooser request is answered again, this time with a file that was never written.
      shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(jpg.getParent(), "gone.jpg"))));
      assertEquals("图片不存在", ProfileTest.toast()); // and the loading dialog is gone
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
  }

  @Test
  public void forwardedTopicAndActivityOpenTheirPages() throws Exception {
    String me = newUser("林"), other = newUser("陈");
    // Takes the first seeded topic and the first seeded activity.
    Model.Content topic = model().topics().get(0), act = model().activities().get(0);
    for (Model.Content it : new Model.Content[] {topic, act}) {
      // A forward carries the content's fields, and "type" picks the topic or activity kind. The
      // two sends are 2 ms apart, so row 0 is the topic and row 1 is the activity.
      call(other, "sendChatAction", "otherNickname", me, "contentType", "ContentTypeZhuanfa", "contentID", it.id,
          "title", it.title, "contentImage", it.image, "contentText", it.content, "currentCardName", it.cardName,
          "type", it.activity ? "活动" : "话题");
      Thread.sleep(2);
    }
    login(me);
    try (ActivityController<UserSingleChatActivity> c = openChat(other, -1)) {
      UserSingleChatActivity a = c.get();
      // A forwarded message shows a card layout instead of plain text.
      View card = row(a, 0).findViewById(R.id.temp_inflate_zhuanfa_layout);
      assertEquals(View.VISIBLE, card.getVisibility());
      assertTrue(Ui.texts(card).contains(topic.title));
      card.performClick();
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(topic.id, (next.<Topic>getParcelableExtra("topic")).id);

      row(a, 1).findViewById(R.id.temp_inflate_zhuanfa_layout).performClick();
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(ActivitiesDetailsActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(act.id, (next.<Activities>getParcelableExtra("activities")).id);
      // The activity parcel also carries the card name from the forward.
      assertEquals(act.cardName, (next.<Activities>getParcelableExtra("activities")).cardName);
    }
  }

  @Test
  public void copyAndDeleteAMessageAndAnEmptyOneIsNotSent() throws Exception {
    String me = newUser("林"), other = newUser("陈");
    // One message each way: 甲 from other and 乙 from me.
    sendText(other, me, "甲");
    sendText(me, other, "乙");
    login(me);
    try (ActivityController<UserSingleChatActivity> c = openChat(other, -1)) {
      UserSingleChatActivity a = c.get();
      Ui.idle(100);
      ListView list = a.getListView();
      // So child 1 is 甲 and child 2 is 乙; the children count the loading views, while row() counts
      // messages only.
      assertEquals(4, list.getChildCount()); // the loading views, first and last
      // A long press on the bubble shows the copy/delete popup.
      list.getChildAt(1).findViewById(R.id.content).performLongClick();
      PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      assertTrue(menu.isShowing());
      menu.getContentView().findViewById(R.id.chat_copy_menu).performClick();
      ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
      assertEquals("甲", cm.getText().toString());

      list.getChildAt(2).findViewById(R.id.content).performLongClick();
      // The test clicks the popup it kept from the first long press, so it relies on the same
      // PopupWindow being shown again.
      menu.getContentView().findViewById(R.id.chat_delete_menu).performClick();
      Ui.idle(1000);
      assertEquals(1, a.getDataList().size());
      assertEquals("甲", a.getDataList().get(0).contents);
      assertEquals(2, model().messages(me, other).size()); // deleting is local only

      ((TextView) a.findViewById(R.id.msg_input)).setText("  \n ");
      // The input holds only spaces and a newline. The sleep and idle give a request time to reach
      // the server before the counts confirm nothing was sent.
      a.findViewById(R.id.msg_send).performClick();
      Thread.sleep(300);
      Ui.idle(100);
      assertEquals(2, model().messages(me, other).size());
      assertEquals(1, a.getDataList().size());
    }
  }

  static void befriend(String asker, String accepter) throws Exception {
    // A friendship needs a request from one side and then acceptance with that status from the
    // other, in this order.
    call(asker, "addFriendAction", "otherNickname", accepter);
    call(accepter, "dealAddFriendsAction", "otherNickname", asker, "status", "通过");
  }

  /** The child (0 left, 1 right) of the top bar that is shown. */
  static View topBar(Activity a, int child) {
    // The container holds several bars, and the first one not GONE is used. The loop has no bound:
    // once it runs past the children, getChildAt returns null and the test fails with a
    // NullPointerException.
    ViewGroup bars = a.findViewById(R.id.top_topbar_containerlinearlayout);
    for (int i = 0; ; i++) {
      if (bars.getChildAt(i).getVisibility() != View.GONE) {
        return ((ViewGroup) bars.getChildAt(i)).getChildAt(child);
      }
    }
  }

  @Test
  public void newChatWithAFriendFoundBySearch() throws Exception {
    // me asks 王 and 阿 asks me, so both end up as friends whichever side asked.
    String me = newUser("林"), wang = newUser("王"), an = newUser("阿");
    befriend(me, wang);
    befriend(an, me);
    login(me);
    try (ActivityController<Create_Chat_Members_List_Activity> c =
        Robolectric.buildActivity(Create_Chat_Members_List_Activity.class).setup()) {
      Create_Chat_Members_List_Activity a = c.get();
      ListView list = a.findViewById(R.id.country_lvcountry);
      Ui.idleUntil(() -> list.getAdapter() != null);
      // The nickname starting with 阿 is the list's first item.
      assertEquals(an, ((ContactUser) list.getAdapter().getItem(0)).getName());
      // The right top-bar button starts nothing while no friend is picked.
      topBar(a, 1).performClick();
      assertNull(shadowOf(a).getNextStartedActivity()); // nobody picked yet

      ((TextView) a.findViewById(R.id.filter_edit)).setText("王");
      // Filtering by 王 leaves exactly one entry.
      Ui.idle(100);
      assertEquals(1, list.getAdapter().getCount());
      // Picking that entry and then pressing the right button opens a chat whose otherNickname is
      // that friend.
      list.performItemClick(list.getChildAt(0), 0, 0);
      topBar(a, 1).performClick();
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(UserSingleChatActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(wang, next.getStringExtra("otherNickname"));
    }
  }
}

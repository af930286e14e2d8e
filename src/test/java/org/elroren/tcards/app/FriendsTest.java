/*
 * Robolectric tests of the friend screens, run against the server model through ChatTest's
 * helpers. Each test registers users and drives server actions such as addFriendAction or
 * likeDetailTopicAction with call. It then logs one user in, builds the activity and checks its
 * rows, clicks and started intents. Tests that make a topic go through newTopic, which records the
 * author and topic id in fields. The @After hook uses those fields to delete that topic after each
 * test, pass or fail, and it also calls Ui.reset.
 */
package org.elroren.tcards.app;

import static org.elroren.tcards.app.ChatTest.befriend;
import static org.elroren.tcards.app.ChatTest.call;
import static org.elroren.tcards.app.ChatTest.login;
import static org.elroren.tcards.app.ChatTest.model;
import static org.elroren.tcards.app.ChatTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.ChaAddedFriendActivity;
import org.elroren.tcards.app.activity.ChatAboutMeActivity;
import org.elroren.tcards.app.activity.ChatMyYouQUActivity;
import org.elroren.tcards.app.activity.Contact_Members_List_Activity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.sort.SideBar;
import org.elroren.tcards.server.Model;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Friend requests, notifications about me, who liked me, contacts; users registered here. */
@RunWith(TcardsTestRunner.class)
public class FriendsTest {

  /**
   * Set only by newTopic. JUnit makes a new instance per test, so it stays null in tests that
   * create no topic, and resetLibraries then has nothing to delete.
   */
  private String author;
  /**
   * Id of the topic newTopic last created, paired with author for the delete call in
   * resetLibraries.
   */
  private int topic;

  @After
  public void resetLibraries() throws Exception {
    Ui.reset();
    if (author != null) { // other classes' tests count the topics of a card
      // The delete is sent as the author, the user who created the topic.
      call(author, "deleteArticleAction", "id", topic);
    }
  }

  /**
   * Creates a topic on card 电影 as me and returns its id. The chained assignment makes the returned
   * value and the topic field the same id, and author is set first.
   */
  private int newTopic(String me) throws Exception {
    author = me;
    return topic = call(me, "creatNewTopic", "cardName", "电影", "content", "周末一起看电影").getInt("id");
  }

  /** The data rows (between the list's loading views) once the first page has come. */
  static ListView rows(android.app.Activity a, int count) {
    ListView list = a.findViewById(android.R.id.list);
    // The list holds a loading view before and after the data rows, so the adapter count is count
    // + 2; for count 1 the condition holds at 3. With child 0 the leading view, the tests read
    // data row k as child k.
    Ui.idleUntil(() -> list.getAdapter().getCount() == count + 2);
    Ui.idle(100);
    return list;
  }

  @Test
  public void acceptingAFriendRequestRemovesItsRow() throws Exception {
    // The asker sends the request on the server before me logs in, so the request is there when
    // the screen loads its first page.
    String me = newUser("王"), asker = newUser("赵");
    call(asker, "addFriendAction", "otherNickname", me);
    login(me);
    try (ActivityController<ChaAddedFriendActivity> c1 = Robolectric.buildActivity(ChaAddedFriendActivity.class).setup()) {
      ListView first = rows(c1.get(), 1);
      // Only the first two texts of the row are compared: the asker's nickname and the request
      // line.
      assertEquals(List.of(asker, "请求添加你为好友"), Ui.texts(first.getChildAt(1)).subList(0, 2));

      first.getChildAt(1).findViewById(R.id.ok_btn).performClick();
      // The condition is the server model's friendship between me and asker, not the list itself.
      Ui.idleUntil(() -> model().friends(me, asker));
      Ui.idle(1000);
      // Two means only the two loading views are left, by the count + 2 rule in rows.
      assertEquals(2, first.getAdapter().getCount()); // the row has gone
    }
  }

  @Test
  public void whoLikedMeAndAddingThemBack() throws Exception {
    String me = newUser("林"), liker = newUser("陈"), friend = newUser("王");
    // The friend is made beforehand so that the screen can tell friend from stranger: the friend's
    // row hides the add button and the liker's row shows it.
    befriend(friend, me);
    int topic = newTopic(me);
    call(liker, "likeDetailTopicAction", "id", topic);
    // Two milliseconds apart gives the two likes different timestamps. The later like, the
    // friend's, is expected as the first row, so the newest comes first.
    Thread.sleep(2);
    call(friend, "likeDetailTopicAction", "id", topic);
    login(me);
    try (ActivityController<ChatMyYouQUActivity> c = Robolectric.buildActivity(ChatMyYouQUActivity.class).setup()) {
      ListView list = rows(c.get(), 2);
      assertEquals(friend, Ui.texts(list.getChildAt(1)).get(0));
      assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ok_btn).getVisibility());
      View add = list.getChildAt(2).findViewById(R.id.ok_btn);
      assertEquals(liker, Ui.texts(list.getChildAt(2)).get(0));
      assertEquals(View.VISIBLE, add.getVisibility());

      // Both users are looked up before the click, so the condition below can match the request by
      // their ids.
      Model.User m = model().user(me), l = model().user(liker);
      add.performClick();
      // Adding a liker back leaves a pending request from me to the liker, not a friendship.
      Ui.idleUntil(() -> model().friendRequests.stream().anyMatch(r -> r.fromId == m.id && r.toId == l.id && r.status.equals("pending")));
      Ui.idle(300);
      assertEquals(0, add.getLayoutParams().height); // collapsed
      assertEquals(View.GONE, add.getVisibility());
    }
  }

  @Test
  public void notificationsAboutMeOpenTheirTopicOrActivity() throws Exception {
    // Three notices are made in time order: the review, the friendship, then a hand-made activity
    // notice dated a second ahead. Newest first, the list shows the activity notice, the
    // friendship, then the review.
    String me = newUser("林"), other = newUser("陈");
    int topic = newTopic(me);
    call(other, "reviewDetailTopicAction", "id", topic, "content", "好看");
    // Keeps the review's timestamp before the friendship's, so their order in the list is fixed.
    Thread.sleep(2);
    befriend(me, other);
    // The model's first activity. The notice needs only its id, type and card to point at it.
    Model.Content act = model().activities().get(0);
    Model.Notification n = new Model.Notification(); // as joining my activity leaves it
    n.toId = model().user(me).id;
    n.fromId = model().user(other).id;
    n.type = act.activityType;
    n.content = "报名参加了你的活动";
    n.contentId = act.id;
    n.cardName = act.cardName;
    // Plus 1000 ms puts this notice ahead of the review and the friendship when sorted newest
    // first.
    n.createdAt = System.currentTimeMillis() + 1000;
    // Added straight to the model's list, with no server action.
    model().notifications.add(n);
    login(me);
    try (ActivityController<ChatAboutMeActivity> c = Robolectric.buildActivity(ChatAboutMeActivity.class).setup()) {
      ChatAboutMeActivity a = c.get();
      ListView list = rows(a, 3);
      TextView friends = list.getChildAt(2).findViewById(R.id.content);
      assertEquals("你们已互为好友", friends.getText().toString());
      // Span range 0 to 7 covers the whole seven-character text 你们已互为好友, and exactly one colour
      // span is expected inside it.
      assertEquals(1, ((Spanned) friends.getText()).getSpans(0, 7, ForegroundColorSpan.class).length);
      list.performItemClick(list.getChildAt(2), 2, 2);
      // A tap on the friendship row starts no activity, so nothing is queued.
      assertNull(shadowOf(a).getNextStartedActivity());

      list.performItemClick(list.getChildAt(1), 1, 1);
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(ActivitiesDetailsActivity.class.getName(), next.getComponent().getClassName());
      // The activity notice opens the activity's details with an Activities parcel carrying the
      // notice's contentId.
      assertEquals(act.id, next.<Activities>getParcelableExtra("activities").id);

      // The review row joins a fixed prefix with the review's own content.
      assertTrue(Ui.texts(list.getChildAt(3)).contains("评论了你的话题：好看"));
      list.performItemClick(list.getChildAt(3), 3, 3);
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(topic, next.<Topic>getParcelableExtra("topic").id);
      assertEquals("电影", next.<Topic>getParcelableExtra("topic").cardName);
    }
  }

  @Test
  public void contactsSortByPinyinWithSideBarAndSearch() throws Exception {
    String me = newUser("王");
    List<String> names = new ArrayList<>();
    // The names mix a digit start, Chinese, lower-case and upper-case Latin. The returned
    // nicknames are kept in names in this order: 0 3号, 1 赵, 2 lily, 3 Tom, 4 林, 5 阿.
    for (String name : new String[] {"3号", "赵", "lily", "Tom", "林", "阿"}) {
      names.add(newUser(name));
      befriend(me, names.get(names.size() - 1));
    }
    login(me);
    try (ActivityController<Contact_Members_List_Activity> c =
        Robolectric.buildActivity(Contact_Members_List_Activity.class).setup()) {
      Contact_Members_List_Activity a = c.get();
      ListView list = a.findViewById(R.id.country_lvcountry);
      // The adapter is only checked for presence here, since this list has no loading rows to
      // count.
      Ui.idleUntil(() -> list.getAdapter() != null);
      Ui.idle(100);
      List<String> order = new ArrayList<>(), letters = new ArrayList<>();
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        ContactUser u = (ContactUser) list.getAdapter().getItem(i);
        order.add(u.getName());
        letters.add(u.getSortLetters());
      }
      // Expected order by sort letter: 阿 (A), lily then 林 (both L), Tom (T), 赵 (Z), and 3号 last
      // under #, since it starts with no letter.
      assertEquals(List.of(names.get(5), names.get(2), names.get(4), names.get(3), names.get(1), names.get(0)), order);
      assertEquals(List.of("A", "L", "L", "T", "Z", "#"), letters);
      List<String> shown = Ui.texts(list);
      // The L header appears exactly once, right before lily, the first L row, so 林 shares it.
      assertTrue(shown.toString(), shown.indexOf("L") == shown.indexOf(names.get(2)) - 1 && shown.lastIndexOf("L") == shown.indexOf("L"));

      SideBar bar = a.findViewById(R.id.sidrbar);
      // The bar is split into 27 equal slots. With A in slot 0, T is slot 19, and the +0.5 aims at
      // the slot's middle; a height of 540 gives 540 × 19.5 / 27 = 390.
      float y = bar.getHeight() * (19 + 0.5f) / 27; // T
      long t = SystemClock.uptimeMillis();
      bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
      assertEquals("T", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
      Ui.idle(100);
      // Position 3 is Tom, the first T contact in the sorted order.
      assertEquals(3, list.getFirstVisiblePosition());
      bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
      // Lifting the finger hides the letter dialog again.
      assertEquals(View.GONE, a.findViewById(R.id.dialog).getVisibility());

      ((TextView) a.findViewById(R.id.filter_edit)).setText("z");
      Ui.idle(100);
      assertEquals(1, list.getAdapter().getCount());
      list.performItemClick(list.getChildAt(0), 0, 0);
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(UserPersonalMainPageActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(names.get(1), next.getStringExtra("nickname"));
    }
  }
}

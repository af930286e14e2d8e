/*
 * Drives the topic square screen under Robolectric against the shared server model and compares
 * what the list shows with that model's topics. Helpers reach the pull-to-refresh list, read the
 * adapter's private topic list by reflection, and count topic rows by leaving out the loading rows
 * the header wrapper adds. Each test logs in a fixed user and opens the screen with openSquare,
 * which waits for the first rows. After every action that reaches the server, it waits on the main
 * looper with Ui.idleUntil. Ui.reset runs after each test so app and library statics don't carry
 * into the next one.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.adapter.Topic_Adapter;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The topic square (新鲜事) with its filters, refresh, paging and likes from a row. */
@RunWith(TcardsTestRunner.class)
public class TopicSquareTest {
  /** The server of the running test class (a new one for each class). */
  static Model model() {
    return SharedServer.get().model();
  }

  @After
  public void resetLibraries() {
    Ui.reset();
  }

  static PullToRefreshListView pull(Activity a) {
    return a.findViewById(R.id.activity_fragment_list);
  }

  static ListView list(Activity a) {
    return pull(a).getRefreshableView();
  }

  /** The topics the square shows (its adapter's list, without the loading rows). */
  @SuppressWarnings("unchecked")
  static List<Topic> shown(TopicActivity a) throws Exception {
    // The list's adapter is a HeaderViewListAdapter wrapping the app's Topic_Adapter; it has to be
    // unwrapped because the loading rows live only in the wrapper.
    Topic_Adapter adapter = (Topic_Adapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    // datas is private, so reflection reads it; what comes back is the object the field holds at
    // that moment, not a copy.
    java.lang.reflect.Field f = Topic_Adapter.class.getDeclaredField("datas");
    f.setAccessible(true);
    return (List<Topic>) f.get(adapter);
  }

  static int rows(TopicActivity a) {
    // Leaves out the two loading rows around the topics, one before them (hence getView(i + 1)
    // below) and one after.
    return list(a).getAdapter().getCount() - 2;
  }

  /** The visible top bar's right button. */
  static View rightButton(Activity a) {
    return a.findViewById(R.id.layout_topbar_11).findViewById(R.id.right_btn);
  }

  static List<Model.Content> newestTopics() {
    List<Model.Content> all = new ArrayList<>(model().topics());
    // Newest first by createdAt, the order page 0 of the square is expected to show; List.sort is
    // stable, so equal times keep the model's order.
    all.sort(Comparator.comparingLong((Model.Content c) -> c.createdAt).reversed());
    return all;
  }

  static ActivityController<TopicActivity> openSquare() {
    ActivityController<TopicActivity> c = Robolectric.buildActivity(TopicActivity.class).setup();
    // setup runs the activity to resumed, but the first page arrives asynchronously, so this waits
    // for a row; an empty square fails after 15 s.
    Ui.idleUntil(() -> rows(c.get()) > 0);
    return c;
  }

  @Test
  public void squareListsNewestRefreshesAndLikesFromARow() throws Exception {
    Model.User me = model().user("13800000001");
    Session.login("13800000001", "123456");
    try (ActivityController<TopicActivity> c = openSquare()) {
      TopicActivity a = c.get();
      List<Model.Content> newest = newestTopics();
      // A page holds at most 10 topics: with 25 in the model 10 rows show, with 4 only 4.
      assertEquals(Math.min(10, newest.size()), rows(a));
      assertEquals(newest.get(0).id, shown(a).get(0).id);
      assertTrue(Ui.texts(a.getWindow().getDecorView()).contains(newest.get(0).content));

      // pull to refresh: page 0 again, replacing the rows
      Topic old = shown(a).get(0);
      pull(a).setRefreshing(true);
      // A refresh replaces the items, so this waits until the object at position 1, the first
      // topic after the header row, is no longer the old one.
      Ui.idleUntil(() -> rows(a) > 0 && ((HeaderViewListAdapter) list(a).getAdapter()).getItem(1) != old);
      assertEquals(Math.min(10, newest.size()), rows(a));

      int i = 0;
      // Finds the first shown topic this user hasn't liked; if every shown topic is liked, get
      // runs past the list and throws.
      while (isLiked(shown(a).get(i), me)) {
        i++;
      }
      Topic topic = shown(a).get(i);
      int before = topic.praisesCount;
      // Builds a fresh row at i + 1, past the header row, so its click handler is bound to this
      // topic.
      View row = list(a).getAdapter().getView(i + 1, null, list(a));
      TextView praise = row.findViewById(R.id.praise_count);
      praise.performClick();
      // Waits for the like in the server model, then runs the clock 300 ms so the app's answer and
      // redraw reach the adapter before a new row is read.
      Ui.idleUntil(() -> model().praises.stream().anyMatch(p -> p.userId == me.id && p.contentId == topic.id));
      Ui.idle(300);
      praise = list(a).getAdapter().getView(i + 1, null, list(a)).findViewById(R.id.praise_count);
      assertEquals(String.valueOf(before + 1), praise.getText().toString());

      // a liked row only tells so, and sends nothing
      int praises = model().praises.size();
      // A second click on a liked row is expected to show a toast only, leaving the model's like
      // count as it was.
      praise.performClick();
      Ui.idle(300);
      assertEquals("你已有趣TA啦!", toast());
      assertEquals(praises, model().praises.size());
    }
  }

  /** The text of the app's latest toast (a TextView toast). */
  static String toast() {
    // Gives null when no toast has been shown; otherwise it expects the toast's view itself to be
    // a TextView.
    return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
  }

  private static boolean isLiked(Topic t, Model.User me) {
    return model().praises.stream().anyMatch(p -> p.userId == me.id && p.contentId == t.id);
  }

  @Test
  public void pagingEndsWithAShortPage() throws Exception {
    Session.login("13800000002", "123456");
    try (ActivityController<TopicActivity> c = openSquare()) {
      TopicActivity a = c.get();
      int total = model().topics().size();
      ListView l = list(a);
      // Keeps scrolling to the last row; the list's mode turns DISABLED once paging ends, and each
      // pass waits for either more rows or that mode.
      while (pull(a).getCurrentMode() != PullToRefreshBase.Mode.DISABLED) {
        int before = rows(a);
        l.smoothScrollToPosition(l.getCount() - 1);
        Ui.idleUntil(() -> pull(a).getCurrentMode() == PullToRefreshBase.Mode.DISABLED || rows(a) > before);
      }
      // Once paging has ended, every model topic is shown, and the last row is the oldest topic.
      assertEquals(total, rows(a));
      assertEquals(newestTopics().get(total - 1).id, shown(a).get(total - 1).id);
    }
  }

  @Test
  public void filterShowsOneCardByHeat() throws Exception {
    Session.login("13800000001", "123456");
    try (ActivityController<TopicActivity> c = openSquare()) {
      TopicActivity a = c.get();
      rightButton(a).performClick();
      PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      View root = popup.getContentView();
      GridView cards = root.findViewById(R.id.cards_list);
      // Grid position 0 is the 全部 entry, so the card's index is shifted by one; for a user without
      // 摄影, indexOf gives -1 and the position becomes 0.
      int photo = model().user("13800000001").cards.indexOf("摄影") + 1; // after 全部
      cards.performItemClick(null, photo, photo);
      root.findViewById(R.id.hotest).performClick();
      root.findViewById(R.id.sure_btn).performClick();
      // shown throws a checked exception, which a BooleanSupplier can't, so it is rethrown as an
      // AssertionError.
      Ui.idleUntil(() -> {
        try {
          return shown(a).stream().allMatch(t -> "摄影".equals(t.cardName));
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      });
      List<Topic> topics = shown(a);
      assertEquals(model().topics().stream().filter(t -> t.cardName.equals("摄影")).count(), topics.size());
      // By heat the sum of likes and reviews never rises down the list: 5+2 followed by 3+3
      // passes, while 3+3 followed by 5+2 fails.
      for (int i = 1; i < topics.size(); i++) {
        Topic p = topics.get(i - 1), t = topics.get(i);
        assertTrue(p.praisesCount + p.reviewsCount >= t.praisesCount + t.reviewsCount);
      }
    }
  }
}

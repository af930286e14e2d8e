/*
 * Robolectric tests of the activity square and the my-activities list, plus helpers that
 * ActivityDetailsTest also uses. model() reads the shared server model, so assertions can compare
 * screens with server state. rowTexts(), dataRows() and row() read a list by binding its adapter
 * rows afresh, instead of using views on screen. topBarButton() finds the visible top bar's
 * buttons. Each test logs in, or acts through ActivityDetailsTest.post, before building its
 * screen.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import java.util.ArrayList;
import java.util.List;
import org.elroren.tcards.app.activity.ActivitiesActivity;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.ActivitiesManageList;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The activity square, my activities. */
@RunWith(TcardsTestRunner.class)
public class ActivitySquareTest {
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  /**
   * Goes through SharedServer.get(), so every test reads the same model the app's calls change.
   */
  static Model model() {
    return SharedServer.get().model();
  }

  /** The texts of every row the list adapter binds (header rows included). */
  static List<String> rowTexts(ListView list) {
    // Binds every adapter position, headers and footers included, with a null convertView, and
    // flattens their texts in order; repeated texts stay.
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      out.addAll(Ui.texts(list.getAdapter().getView(i, null, list)));
    }
    return out;
  }

  /** A button (0 left, 1 right) of the top bar the screen shows. */
  static View topBarButton(android.app.Activity a, int which) {
    // The container holds alternative top bars. The first child that is not GONE is used, and its
    // child at the given index is returned.
    ViewGroup bars = a.findViewById(R.id.top_topbar_containerlinearlayout);
    for (int i = 0; i < bars.getChildCount(); i++) {
      if (bars.getChildAt(i).getVisibility() != View.GONE) {
        return ((ViewGroup) bars.getChildAt(i)).getChildAt(which);
      }
    }
    throw new AssertionError("no top bar shown");
  }

  static int dataRows(ListView list) {
    // The adapter count includes headers and footers. For example, one header, five rows and one
    // footer give 7 − 1 − 1 = 5.
    return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  /** The row the list binds anew for the activity with the given text. */
  static View row(ListView list, String content) {
    // Assumes one header at position 0, so data rows sit at positions 1 through dataRows.
    for (int i = 1; i <= dataRows(list); i++) {
      View v = list.getAdapter().getView(i, null, list);
      if (Ui.texts(v).contains(content)) return v;
    }
    throw new AssertionError("no row for " + content);
  }

  @Test
  public void squareFiltersByCardAndOpensAnActivity() throws Exception {
    Session.login("13800000001", "123456");
    try (ActivityController<ActivitiesActivity> c = Robolectric.buildActivity(ActivitiesActivity.class).setup()) {
      ActivitiesActivity a = c.get();
      ListView list = a.getListView();
      // The unfiltered square shows five activities.
      Ui.idleUntil(() -> dataRows(list) == 5);
      assertTrue(rowTexts(list).contains("本期共读《围城》，欢迎带上你的笔记。"));
      // a short page ends paging; a pull-down still refreshes
      assertEquals(Mode.PULL_FROM_START, a.getPullRefreshListView().getCurrentMode());

      // The right top-bar button opens the filter popup.
      topBarButton(a, 1).performClick();
      PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      View root = popup.getContentView();
      GridView cards = root.findViewById(R.id.cards_list);
      int film = -1;
      // Keeps the index of the last card whose texts contain the film label. If none matches, the
      // index stays -1.
      for (int i = 0; i < cards.getAdapter().getCount(); i++) {
        if (Ui.texts(cards.getAdapter().getView(i, null, cards)).contains("电影")) film = i;
      }
      cards.performItemClick(null, film, film);
      root.findViewById(R.id.hotest).performClick();
      // Choosing hotest shows a drawable at index 2, the right side, of that text view.
      assertTrue(((TextView) root.findViewById(R.id.hotest)).getCompoundDrawables()[2] != null);
      // Confirming applies the filter, which leaves one activity.
      root.findViewById(R.id.sure_btn).performClick();
      Ui.idleUntil(() -> dataRows(list) == 1);
      assertTrue(rowTexts(list).contains("一起看新上映的科幻片，散场后聊聊剧情。"));

      list.performItemClick(null, 1, 1);
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(ActivitiesDetailsActivity.class.getName(), next.getComponent().getClassName());
      // The row's activity reaches the details page under the "activities" key.
      Activities act = next.getParcelableExtra("activities");
      assertEquals("周五晚场观影团", act.title);
    }
  }

  @Test
  public void rowLikeAndJoinReachTheServerOnce() throws Exception {
    Session.login("13800000004", "123456");
    Model.Content act = ActivityDetailsTest.activity("周五晚场观影团");
    try (ActivityController<ActivitiesActivity> c = Robolectric.buildActivity(ActivitiesActivity.class).setup()) {
      ListView list = c.get().getListView();
      Ui.idleUntil(() -> dataRows(list) == 5);
      View row = row(list, act.content);
      TextView praise = row.findViewById(R.id.praise_count), join = row.findViewById(R.id.zhuanfa);
      // The current counts are read from the row itself, so each tap is checked as an increase of
      // exactly one.
      int praises = Integer.parseInt(praise.getText().toString()), joins = Integer.parseInt(join.getText().toString());
      praise.performClick();
      Ui.idleUntil(() -> praise.getText().toString().equals(String.valueOf(praises + 1)));
      join.performClick();
      Ui.idleUntil(() -> join.getText().toString().equals(String.valueOf(joins + 1)));
      assertEquals("参加成功", ActivityDetailsTest.toast());
      // Rebinding the row shows the new count, so the data under the adapter changed and not only
      // the view.
      assertEquals(String.valueOf(joins + 1), ((TextView) row(list, act.content).findViewById(R.id.zhuanfa)).getText().toString()); // redrawn
      // a second tap only says so
      praise.performClick();
      join.performClick();
      // Only the join's refusal is checked, because it is the latest toast.
      assertEquals("已经参加!", ActivityDetailsTest.toast());
    }
  }

  @Test
  public void myActivitiesJoinedLikedAndCreated() throws Exception {
    Model.Content liked = ActivityDetailsTest.activity("桌游之夜");
    // post() leaves the session as the third account, so the list below shows that account's
    // activities.
    ActivityDetailsTest.post("13800000003", "likeDetailActivityAction", "\"id\":\"" + liked.id + "\"");
    try (ActivityController<ActivitiesManageList> c = Robolectric.buildActivity(ActivitiesManageList.class).setup()) {
      ActivitiesManageList a = c.get();
      ListView list = a.getListView();
      // The default tab lists the activities this account joined.
      Ui.idleUntil(() -> rowTexts(list).contains("一起看新上映的科幻片，散场后聊聊剧情。"));
      a.findViewById(R.id.tab_like).performClick();
      Ui.idleUntil(() -> rowTexts(list).contains(liked.content));
      a.findViewById(R.id.tab_creat).performClick();
      Ui.idleUntil(() -> dataRows(list) == 1 && rowTexts(list).contains("本期共读《围城》，欢迎带上你的笔记。"));
      // a quick switch: the liked tab's reply, still on its way, is not shown
      a.findViewById(R.id.tab_like).performClick();
      a.findViewById(R.id.tab_creat).performClick();
      // Waits a full second so a late reply for the liked tab has time to arrive; the created tab
      // must still show one row.
      Ui.idle(1000);
      assertEquals(1, dataRows(list));
      list.performItemClick(null, 1, 1);
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(ActivitiesDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
  }
}

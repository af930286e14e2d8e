/*
 * Robolectric tests of the Nearby tab and the screens it leads to, each checked against what the
 * shared server model predicts. openNearby logs a phone in and builds the main activity to reach
 * the Nearby fragment. expected computes how many rows the server should list for a card and
 * gender filter. rows, row, data, find and shown read adapters and views, while tapCard,
 * chooseFilter, scrollToEnd, quickLook, popupAfter and report drive the screens. MainTabsTest
 * calls several of the static helpers too.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.elroren.tcards.app.activity.CustomerMapGeoCoderActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.Nearby_Activities_Transfer_Activity;
import org.elroren.tcards.app.activity.Nearby_Recommend_Transfer_Activity;
import org.elroren.tcards.app.activity.Nearby_Topic_Transfer_Activity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.fragment.NearbyFragment;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Nearby tab per card, paging, the gender filter, the map, the quick looks, a promoted collection. */
@RunWith(TcardsTestRunner.class)
public class NearbyTest {
  /**
   * The shared server model that expected and the report and praise checks read.
   */
  private final Model model = SharedServer.get().model();

  @After
  public void resetLibraries() {
    Ui.reset();
  }

  @Test
  public void nearbyListsTheFirstCardAnotherCardAndOpensAPerson() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    assertEquals("电影", NearbyFragment.currentCardName);
    // Logged in, the tab starts on 电影. A page holds at most 10 users, plus the card's promotions.
    assertEquals(expected("林小影", "电影", "全部", 10), rows(f.getListView()).size());
    assertTrue(rows(f.getListView()).get(row(f, "陈跑跑")).contains("最近有什么好看的喜剧推荐吗"));
    assertTrue(((TextView) f.getHeadView().findViewById(R.id.title)).getText().toString().startsWith("我在「电影」发布了"));

    // The list's positions run two ahead of the data rows that row reads, so +2 turns a row index
    // into a click position.
    f.getListView().performItemClick(null, row(f, "王书虫") + 2, 0);
    Intent profile = shadowOf(f.getActivity()).getNextStartedActivity();
    assertEquals(UserPersonalMainPageActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("王书虫", profile.getStringExtra("nickname"));
    // A nearby row passes only the nickname, with no user parcel.
    assertNull(profile.getParcelableExtra("user"));

    tapCard(f, "音乐");
    assertEquals(expected("林小影", "音乐", "全部", 10), rows(f.getListView()).size());
    assertTrue(rows(f.getListView()).get(row(f, "王书虫")).contains("今晚的民谣现场太好听了"));
  }

  @Test
  public void aCardTappedWhileAPageLoadsListsOnlyThatCard() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    // the next page of 电影 is on its way when 音乐 is tapped
    f.getData(NearbyFragment.currentCardName, NearbyFragment.currentFilter, f.page);
    LinearLayout chips = f.getHeadView().findViewById(R.id.tag_container);
    find(chips, v -> v.getTag(R.id.mCard) != null && ((Card) v.getTag(R.id.mCard)).cardName.equals("音乐")).performClick();
    Ui.idleUntil(() -> f.page >= 1);
    Ui.idle(1000);
    // The late 电影 page must not count: page stays at 1 and every row is 音乐's.
    assertEquals(1, f.page);
    assertEquals(expected("林小影", "音乐", "全部", 10), rows(f.getListView()).size());
  }

  @Test
  public void emptyPageStopsPagingUntilAPullDownRefresh() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    // With max 0, expected returns only the card's promotion count; 2 promotions give 2 / 10 + 2 =
    // 2 pages.
    int pages = (int) expected("林小影", "电影", "全部", 0) / 10 + 2;
    while (f.page < pages) {
      int page = f.page;
      scrollToEnd(f);
      // Each scroll to the end must raise page by exactly one before the next scroll.
      Ui.idleUntil(() -> f.page == page + 1);
    }
    // Every user is now listed, together with the promotions.
    assertEquals(expected("林小影", "电影", "全部", 999), rows(f.getListView()).size());
    scrollToEnd(f);
    Ui.idle(1000);
    // A further scroll to the end loads nothing, so page stays at pages.
    assertEquals(pages, f.page);

    f.getPullRefreshListView().setRefreshing(true);
    // A pull-down sets page back to 0 at once, and paging then works again from page 1.
    assertEquals(0, f.page);
    Ui.idleUntil(() -> f.page == 1);
    scrollToEnd(f);
    Ui.idleUntil(() -> f.page == 2);
  }

  @Test
  public void genderFilterRequeriesAndCanEmptyTheList() throws Exception {
    NearbyFragment f = openNearby("13800000004");
    tapCard(f, "摄影");
    chooseFilter(f, R.id.male);
    assertEquals("男", NearbyFragment.currentFilter);
    // The male filter yields no rows at all for 摄影, promotions included.
    assertEquals(0, rows(f.getListView()).size());

    chooseFilter(f, R.id.female);
    assertEquals(expected("赵游戏", "摄影", "女", 10), rows(f.getListView()).size());
    // row throws when 林小影 is missing, so the call is itself the check.
    row(f, "林小影");
  }

  @Test
  public void mapShowsNearbyMarkersThatOpenTheirQuickLook() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    f.getView().findViewById(R.id.cast_map_btn).performClick();
    Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
    // The map opens for the current card.
    assertEquals("电影", intent.getStringExtra("cardName"));
    Activity map = Robolectric.buildActivity(CustomerMapGeoCoderActivity.class, intent).setup().get();
    MapView mapView = map.findViewById(R.id.bmapView);
    Field markers = BaiduMap.class.getDeclaredField("markers");
    markers.setAccessible(true);
    // BaiduMap's private markers list is read through reflection. The list object is kept, and the
    // conditions below re-read its size.
    List<?> placed = (List<?>) markers.get(mapView.getMap());
    // Max 50 minus max 0 strips the promotions, leaving min(50, users); 7 users and 2 promotions
    // give 9 − 2 = 7.
    long users = expected("林小影", "电影", "全部", 50) - expected("林小影", "电影", "全部", 0);
    // a collection while the avatars load must not lose their markers
    Ui.idleUntil(() -> { System.gc(); return placed.size() == users; });
    // a small pan loads the items again; each user keeps one marker
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 140, 100, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 140, 100, 0));
    Ui.idle(3000);
    Ui.idleUntil(() -> { System.gc(); return placed.size() >= users; });
    Ui.idle(1000);
    // The >= condition followed by this equality makes the count settle at exactly users after the
    // reload, not more.
    assertEquals(users, placed.size());

    // A finger tap just above 陈跑跑's place, on his marker.
    Method toScreen = Class.forName("com.baidu.mapapi.map.Projection").getDeclaredMethod("toScreenLocation", LatLng.class);
    // The projection turns 陈跑跑's model coordinates into the screen pixel his marker is anchored
    // at.
    toScreen.setAccessible(true);
    Point p = (Point) toScreen.invoke(mapView.getMap().getProjection(), new LatLng(model.user("陈跑跑").lat, model.user("陈跑跑").lng));
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    TextView title = mapView.findViewById(R.id.title);
    // The tap opens an info window titled with what the user published. Clicking the title's
    // parent opens the quick look.
    assertEquals("发布了话题", title.getText().toString());
    ((View) title.getParent()).performClick();
    Intent look = shadowOf(map).getNextStartedActivity();
    assertEquals(Nearby_Topic_Transfer_Activity.class.getName(), look.getComponent().getClassName());
    assertEquals("陈跑跑", ((MyUser) look.getParcelableExtra("user")).getNickname());
  }

  @Test
  public void topicQuickLookPraisesMessagesAndReports() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    Activity look = quickLook(f, "陈跑跑", Nearby_Topic_Transfer_Activity.class);
    // The parcel's contentID is a string, parsed to find the topic in the model.
    Model.Content topic = model.content(Integer.parseInt(((MyUser) look.getIntent().getParcelableExtra("user")).contentID));
    assertEquals("最近有什么好看的喜剧推荐吗", topic.content);
    // Praises for this topic before the like.
    long likes = model.praises.stream().filter(p -> p.contentId == topic.id).count();
    List<String> texts = Ui.texts(look.getWindow().getDecorView());
    assertTrue(texts.toString(), texts.contains("陈跑跑 发布了话题") && texts.contains("已经积累了" + likes + "个友趣"));

    look.findViewById(R.id.youqu).performClick();
    TextView count = look.findViewById(R.id.youqu_count);
    // One like adds one praise and raises the shown count by one.
    Ui.idleUntil(() -> count.getText().toString().equals("已经积累了" + (likes + 1) + "个友趣"));
    assertEquals(likes + 1, model.praises.stream().filter(p -> p.contentId == topic.id).count());
    look.findViewById(R.id.youqu).performClick();
    // A second like is refused with this toast.
    assertEquals("你已有趣TA啦!", toast());

    ((EditText) look.findViewById(R.id.msg_input)).setText("推荐《夏洛特烦恼》");
    look.findViewById(R.id.msg_send).performClick();
    // The message is sent from the logged-in 林小影 to 陈跑跑.
    Ui.idleUntil(() -> !model.messages("林小影", "陈跑跑").isEmpty());
    assertEquals("推荐《夏洛特烦恼》", last(model.messages("林小影", "陈跑跑")).text);
    report(look, topic.id, "topic");
  }

  @Test
  public void activityQuickLookShowsTheActivityAndReports() throws Exception {
    NearbyFragment f = openNearby("13800000002");
    tapCard(f, "美食");
    Activity look = quickLook(f, "林小影", Nearby_Activities_Transfer_Activity.class);
    List<String> texts = Ui.texts(look.getWindow().getDecorView());
    assertTrue(texts.toString(), texts.contains("林小影 发布了活动") && texts.contains("甜品探店"));
    // The activity is found by its title, and the report must target its id.
    report(look, model.activities().stream().filter(c -> c.title.equals("甜品探店")).findFirst().get().id, "activity");
  }

  @Test
  public void promotedCollectionListsTheTaggedTopics() throws Exception {
    NearbyFragment f = openNearby("13800000001");
    // Position 2 is the first data row, here the card's promoted collection.
    f.getListView().performItemClick(null, 2, 0);
    Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
    assertEquals(Nearby_Recommend_Transfer_Activity.class.getName(), intent.getComponent().getClassName());
    Nearby_Recommend_Transfer_Activity screen = Robolectric.buildActivity(Nearby_Recommend_Transfer_Activity.class, intent).setup().get();
    ListView list = list(screen);
    Ui.idleUntil(() -> list.getAdapter() != null && data(list).getCount() > 0);
    // The collection lists every 电影 topic tagged 科幻.
    assertEquals(model.topics().stream().filter(c -> c.cardName.equals("电影") && c.tags.contains("科幻")).count(),
        data(list).getCount());
    assertTrue(Ui.texts(list).toString().contains("刚看完一部科幻片"));

    // the stand-in lists topics only; an activity row, which the screen opens too, takes back its page's like
    List<FriendCircle> rows = FriendCircleTest.data(list);
    // An activity row is added by hand to the adapter's data.
    FriendCircle act = new FriendCircle();
    act.id = ActivityDetailsTest.activity("周五晚场观影团").id;
    act.cardName = "电影";
    act.contentType = "creatActivityType";
    rows.add(act);
    String shown = FriendCircleTest.likeOnItsPage(screen, list, rows.size() - 1);
    // The like count shown on the activity's page must equal the model's praise count for that
    // activity.
    assertEquals(String.valueOf(model.praises.stream().filter(p -> p.contentId == act.id).count()), shown);
  }

  private NearbyFragment openNearby(String phone) throws Exception {
    Session.login(phone, "123456");
    MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    NearbyFragment f = (NearbyFragment) main.getFragments().get(0);
    // The fragment's first page has to be in before any test reads its rows.
    Ui.idleUntil(() -> f.page == 1);
    return f;
  }

  /** The users the server lists for the card and filter (at most max), with the card's promotions. */
  private long expected(String me, String card, String filter, int max) {
    // Counts users other than me who hold the card and match the gender, where 全部 matches all.
    long users = model.users.stream().filter(u -> !u.nickname.equals(me) && u.cards.contains(card)
        && (filter.equals("全部") || filter.equals(u.gender))).count();
    // Caps the users at max, then adds the card's promotions; 12 users, max 10 and 1 promotion
    // give 11.
    return Math.min(max, users) + model.recommendations.stream().filter(r -> r.cardName.equals(card)).count();
  }

  /** The texts of each data row, joined. */
  static List<String> rows(ListView list) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < data(list).getCount(); i++) {
      // Each row's view is built fresh from the unwrapped adapter, so rows off screen count too
      // and the header views are left out.
      out.add(String.join(" ", Ui.texts(data(list).getView(i, null, list))));
    }
    return out;
  }

  private static int row(NearbyFragment f, String nickname) {
    List<String> rows = rows(f.getListView());
    for (int i = 0; i < rows.size(); i++) {
      // Matching the nickname plus a space keeps one nickname from matching another that starts
      // with it.
      if (rows.get(i).startsWith(nickname + " ")) {
        return i;
      }
    }
    throw new AssertionError(nickname + " not in " + rows);
  }

  /** The list reports a scroll to its last row. */
  private static void scrollToEnd(NearbyFragment f) {
    PullToRefreshListView ptr = f.getPullRefreshListView();
    ListView list = f.getListView();
    int total = list.getAdapter().getCount();
    // Replays the listener calls of a real scroll: touch scroll, then one row visible, then
    // visible rows equal to the total so the last item shows, then idle.
    ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    ptr.onScroll(list, 0, 1, total);
    ptr.onScroll(list, 0, total, total);
    ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    Ui.idle(600);
  }

  static void tapCard(NearbyFragment f, String cardName) {
    LinearLayout chips = f.getHeadView().findViewById(R.id.tag_container);
    // Card chips carry their Card under the mCard tag, so views without it are skipped.
    View icon = find(chips, v -> v.getTag(R.id.mCard) != null && ((Card) v.getTag(R.id.mCard)).cardName.equals(cardName));
    icon.performClick();
    Ui.idleUntil(() -> f.page == 1);
  }

  private static void chooseFilter(NearbyFragment f, int id) {
    // The left top-bar button opens the gender popup, and the option with that id is clicked
    // inside it.
    popupAfter(() -> shown(f.getView(), R.id.left_btn).performClick()).findViewById(id).performClick();
    Ui.idleUntil(() -> f.page == 1);
    Ui.idle(1000);
  }

  static View popupAfter(Runnable open) {
    open.run();
    Ui.idle(500);
    // Only the latest popup's content is returned, so open must show a PopupWindow of its own.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }

  /** Taps the user's nearby row, follows the profile page on to the quick look it opens, and starts it. */
  private static <T extends Activity> T quickLook(NearbyFragment f, String nickname, Class<T> kind) {
    // The personal page starts the quick look by itself once it has loaded. The lambda stores that
    // intent in next[0] when it appears.
    f.getListView().performItemClick(null, row(f, nickname) + 2, 0);
    Intent profile = shadowOf(f.getActivity()).getNextStartedActivity();
    Activity page = Robolectric.buildActivity(UserPersonalMainPageActivity.class, profile).setup().get();
    Intent[] next = new Intent[1];
    Ui.idleUntil(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
    assertEquals(kind.getName(), next[0].getComponent().getClassName());
    T look = Robolectric.buildActivity(kind, next[0]).setup().get();
    // The quick look counts as loaded once its like count text is non-empty.
    Ui.idleUntil(() -> ((TextView) look.findViewById(R.id.youqu_count)).getText().length() > 0);
    return look;
  }

  private void report(Activity look, int id, String type) {
    int before = model.reports.size();
    // The right top-bar button opens the menu holding the report entry.
    popupAfter(() -> shown(look.getWindow().getDecorView(), R.id.right_btn).performClick()).findViewById(R.id.jubao).performClick();
    Ui.idleUntil(() -> model.reports.size() == before + 1);
    assertEquals(type, last(model.reports).kind);
    // The report's target is the content id as a string.
    assertEquals(String.valueOf(id), last(model.reports).target);
    Ui.idleUntil(() -> "举报成功！".equals(toast()));
  }

  static String toast() {
    Toast t = ShadowToast.getLatestToast();
    String text = ShadowToast.getTextOfLatestToast();
    // A toast with no plain text falls back to the texts of its custom view. With no toast at all,
    // the result is whatever getTextOfLatestToast gave.
    return t == null || (text != null && !text.isEmpty()) ? text : String.join("", Ui.texts(t.getView()));
  }

  static <T> T last(List<T> list) {
    // Throws on an empty list.
    return list.get(list.size() - 1);
  }

  static Adapter data(ListView list) {
    Adapter a = list.getAdapter();
    // A ListView with headers wraps its adapter, so this unwraps it to counts and positions of the
    // data alone.
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  /** The first shown view below root that matches (the top bars have one view per id and theme). */
  @SuppressWarnings("unchecked")
  static <T extends View> T find(View root, Predicate<View> p) {
    // A GONE view and everything below it give null. A matching root is returned before its
    // children, so the search is depth-first in child order.
    if (root.getVisibility() == View.GONE || p.test(root)) {
      return root.getVisibility() == View.GONE ? null : (T) root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View v = find(((ViewGroup) root).getChildAt(i), p);
      if (v != null) {
        return (T) v;
      }
    }
    return null;
  }

  static View shown(View root, int id) {
    return find(root, v -> v.getId() == id);
  }

  static ListView list(Activity a) {
    // The first visible ListView under the window's decor view.
    return find(a.getWindow().getDecorView(), v -> v instanceof ListView);
  }
}

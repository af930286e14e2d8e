/*
 * Robolectric tests cover the friends' circle feed and the per-tag post list against the shared
 * server model and its seeded accounts. login and entry pass through MainTabActivity and wait for
 * the card catalogue cache. entry can also click a view in a tab and return the Intent it starts,
 * which a test then uses to launch the target screen. Rows are built through the adapter, one
 * position past the refresh header. Their data is read by reflection from the hosting activity's
 * datas field, so a test can choose a row by content and check what its clicks do to the data, the
 * row's text, the model and the next Intent.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.FriendCircleActivity;
import org.elroren.tcards.app.activity.FriendCircleByTagActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.activity.WaterMarkActivity;
import org.elroren.tcards.app.activity.ZhuanFa_Members_List_Activity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The friends' circle feed and its row actions; the posts under one tag and its photo button. */
@RunWith(TcardsTestRunner.class)
public class FriendCircleTest {
  @After
  public void resetLibraries() {
    // Runs after every test so UI helper state does not leak between tests.
    Ui.reset();
  }

  /** Logs in and passes the main tabs, which fill the card catalogue cache as after a real login. */
  static void login(String account) throws Exception {
    // A tab of -1 returns right after the cache is filled, so only the login and the cache remain.
    entry(account, -1, 0);
  }

  /** Logs in, opens the main tabs at tab and clicks the view viewId there (a top bar's own in the bar); what it starts. */
  static Intent entry(String account, int tab, int viewId) throws Exception {
    Session.login(account, "123456");
    try (ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup()) {
      // Waits until CacheCardsInfo has the user's cards, so screens opened later find the
      // catalogue filled.
      Ui.idleUntil(() -> new CacheCardsInfo().getMyCards() != null);
      if (tab < 0) {
        return null;
      }
      // The 500 ms idle lets the selected fragment build its views before they are searched.
      c.get().getViewPager().setCurrentItem(tab);
      Ui.idle(500);
      // For right_btn the search starts from the tab's layout_topbar_11 instead of the fragment
      // root. The method returns the Intent the click started, or null if it started none.
      View root = c.get().getFragments().get(tab).getView();
      (viewId == R.id.right_btn ? root.findViewById(R.id.layout_topbar_11) : root).findViewById(viewId).performClick();
      return shadowOf(c.get()).getNextStartedActivity();
    }
  }

  /** The row the list shows for data index i (the list's first row is the refresh header). */
  static View row(ListView list, int i) {
    // Data index i is adapter position i + 1 because of the header. A null convertView builds a
    // fresh row from the current data.
    return list.getAdapter().getView(i + 1, null, list);
  }

  /** The rows' data of the screen showing the list (its field datas). */
  @SuppressWarnings("unchecked")
  static List<FriendCircle> data(ListView list) {
    try {
      // getDeclaredField looks only at the context's own class, not its superclasses, so the list
      // must sit in an activity that declares datas itself; otherwise the test fails with an
      // AssertionError.
      Field f = list.getContext().getClass().getDeclaredField("datas");
      f.setAccessible(true);
      // Returns the activity's live list itself, so idleUntil conditions on it see later loads.
      return (List<FriendCircle>) f.get(list.getContext());
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static int find(List<FriendCircle> data, Predicate<FriendCircle> p) {
    // Returns the first matching index and fails the test when no row matches.
    for (int i = 0; i < data.size(); i++) {
      if (p.test(data.get(i))) {
        return i;
      }
    }
    throw new AssertionError("no such row");
  }

  private static boolean topicRow(FriendCircle f) {
    return "creatTopicType".equals(f.contentType);
  }

  /** Opens row i's activity on its page, likes it there and hands the page's result back (Back); the row's count then. */
  static String likeOnItsPage(Activity screen, ListView list, int i) {
    // The click passes i + 1 as both position and id to skip the header.
    list.performItemClick(row(list, i), i + 1, i + 1);
    Intent open = shadowOf(screen).getNextStartedActivity();
    try (ActivityController<ActivitiesDetailsActivity> c = ActivityDetailsTest.details(open)) {
      ActivitiesDetailsActivity a = c.get();
      String before = ActivityDetailsTest.text(a, R.id.youqu_count);
      a.findViewById(R.id.praise_count).performClick();
      // Waits until the like's answer has changed the page's count text.
      Ui.idleUntil(() -> !ActivityDetailsTest.text(a, R.id.youqu_count).equals(before));
      // The count is read only after the page is closed and its result handed back, so it shows
      // what the feed took from the page.
      a.onBackPressed();
      TopicDetailsTest.handBack(screen, open, a);
    }
    return ((TextView) row(list, i).findViewById(R.id.praise_count)).getText().toString();
  }

  private static ListView feed(FriendCircleActivity a) {
    ListView list = a.getListView();
    // A count above 2 means at least one post has loaded; an empty list counts exactly 2, as the
    // empty-tag test shows.
    Ui.idleUntil(() -> list.getAdapter().getCount() > 2);
    return list;
  }

  @Test
  public void friendsCircleShowsFriendsPostsWithLikeCommentForwardShare() throws Exception {
    Intent circle = entry("13800000001", 1, R.id.friendsCircle); // 林小影: friends 陈跑跑 and 王书虫, not 赵游戏
    assertEquals(FriendCircleActivity.class.getName(), circle.getComponent().getClassName());
    Model m = SharedServer.get().model();
    try (ActivityController<FriendCircleActivity> c = Robolectric.buildActivity(FriendCircleActivity.class, circle).setup()) {
      FriendCircleActivity a = c.get();
      ListView list = feed(a);
      List<FriendCircle> data = data(list);
      // Picks a topic the user has not liked yet, so a like adds exactly one.
      int i = find(data, f -> topicRow(f) && !"YES".equals(f.IlikeOr));
      int id = data.get(i).id;
      View r = row(list, i);
      assertTrue(Ui.texts(r).contains(data.get(i).content));
      TextView praise = r.findViewById(R.id.praise_count);
      int before = data.get(i).praisesCount;
      // With before = 3, the label must read "4" and the model must hold four praises for this
      // content id.
      praise.performClick();
      Ui.idleUntil(() -> "YES".equals(data.get(i).IlikeOr));
      assertEquals(String.valueOf(before + 1), praise.getText().toString());
      assertEquals(before + 1, m.praises.stream().filter(p -> p.contentId == id).count());

      // The comment page gets the data index i, without the header offset, and the post itself.
      r.findViewById(R.id.comment_count).performClick();
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(UserCommentActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(i, next.getIntExtra("position", -1));
      assertEquals(id, ((FriendCircle) next.getParcelableExtra("friendcircle")).id);

      // Forwarding opens the member list with the post as a Topic parcel.
      r.findViewById(R.id.zhuanfa).performClick();
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(ZhuanFa_Members_List_Activity.class.getName(), next.getComponent().getClassName());
      assertEquals(id, ((Topic) next.getParcelableExtra("parcelable")).id);

      r.findViewById(R.id.share).performClick();
      PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      assertTrue(share.isShowing());
      // The share popup offers five targets; dismissing it keeps it from lingering into later
      // steps.
      assertEquals(5, ((GridView) share.getContentView().findViewById(R.id.sharerGridView)).getCount());
      share.dismiss();

      // A topic row posted by someone other than the logged-in user; clicking it opens that
      // topic's page.
      int friends = find(data, f -> topicRow(f) && !f.getNickname().equals("林小影"));
      list.performItemClick(row(list, friends), friends + 1, friends + 1);
      next = shadowOf(a).getNextStartedActivity();
      assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(data.get(friends).id, ((Topic) next.getParcelableExtra("topic")).id);

      // The first page holds ten posts. Scrolling by 3000 px up to 20 times reaches the end and
      // triggers the next page, and the test then waits for it to arrive.
      assertEquals(10, data.size());
      for (int k = 0; k < 20 && data.size() == 10; k++) { // scroll to the end: the next page comes
        list.smoothScrollBy(3000, 50);
        Ui.idle(200);
      }
      Ui.idleUntil(() -> data.size() > 10);
      Set<String> kinds = new HashSet<>();
      for (int k = 0; k < data.size(); k++) {
        String who = data.get(k).getNickname();
        // Every author is the user or one of the user's friends in the model, and every row
        // builds.
        assertTrue(who, who.equals("林小影") || m.friends("林小影", who));
        assertNotNull(row(list, k)); // every kind of row renders
        kinds.add(data.get(k).contentType);
      }
      // The feed must mix topic creation rows, at least one ActivityType kind and at least one
      // review kind.
      assertTrue(kinds.toString(), kinds.contains("creatTopicType") && kinds.stream().anyMatch(k -> k.endsWith("ActivityType"))
          && kinds.stream().anyMatch(k -> k.startsWith("review")));

      // Picks one specific seeded activity by its title.
      int act = find(data, f -> "creatActivityType".equals(f.contentType) && "周五晚场观影团".equals(f.title));
      int likes = data.get(act).praisesCount;
      assertEquals(String.valueOf(likes + 1), likeOnItsPage(a, list, act));
      assertEquals("YES", data.get(act).IlikeOr);
      View actRow = row(list, act);
      // Rebinding the row with its own view as convertView must not duplicate tag views: the tag
      // container's child count still equals the number of tags.
      list.getAdapter().getView(act + 1, actRow, list); // the row's own view bound again
      assertEquals(data.get(act).tags.size(), ((LinearLayout) actRow.findViewById(R.id.tagList)).getChildCount());
    }
  }

  @Test
  public void tagPageListsPostsUnderTheTagInCardColourAndTakesAPhotoToWatermark() throws Exception {
    login("13800000001");
    Intent tagIntent;
    FriendCircle tagged;
    // The feed is opened directly, without an Intent from the main tabs.
    try (ActivityController<FriendCircleActivity> c = Robolectric.buildActivity(FriendCircleActivity.class).setup()) {
      ListView list = feed(c.get());
      // The first topic row that has tags; its first tag view shows the first tag and opens the
      // tag page.
      int i = find(data(list), f -> topicRow(f) && !f.tags.isEmpty());
      tagged = data(list).get(i);
      ViewGroup tags = row(list, i).findViewById(R.id.tagList);
      assertEquals(tagged.tags.get(0), ((TextView) tags.getChildAt(0)).getText().toString());
      tags.getChildAt(0).performClick();
      tagIntent = shadowOf(c.get()).getNextStartedActivity();
      assertEquals(FriendCircleByTagActivity.class.getName(), tagIntent.getComponent().getClassName());
    }
    String tag = tagged.tags.get(0);
    try (ActivityController<FriendCircleByTagActivity> c = Robolectric.buildActivity(FriendCircleByTagActivity.class, tagIntent).setup()) {
      FriendCircleByTagActivity a = c.get();
      TextView title = a.findViewById(R.id.layout_topbar_11).findViewById(R.id.title);
      assertEquals(tag, title.getText().toString());
      // The title's background colour must be the card's colour from the model, parsed by
      // Color.parseColor.
      int colour = Color.parseColor(SharedServer.get().model().card(tagged.cardName).color);
      assertEquals(colour, ((GradientDrawable) title.getBackground()).getColor().getDefaultColor());
      ListView list = a.getListView();
      Ui.idleUntil(() -> list.getAdapter().getCount() > 2);
      // Every listed post is a topic of the same card carrying the tag. The tagged post itself
      // must be among them, or find fails.
      for (FriendCircle f : data(list)) {
        assertEquals("creatTopicType", f.contentType);
        assertEquals(tagged.cardName, f.cardName);
        assertTrue(f.tags.contains(tag));
      }
      find(data(list), f -> f.id == tagged.id);

      // The device's media scanner, which the camera intent's file:// output goes through (target SDK 22).
      Robolectric.setupContentProvider(PostTopicTest.Gallery.class, "media");
      // The card icon opens a popup whose camera item starts ACTION_IMAGE_CAPTURE.
      a.findViewById(R.id.card_icon_container).performClick();
      PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      popup.getContentView().findViewById(R.id.fromcamera).performClick();
      Intent camera = shadowOf(a).getNextStartedActivity();
      assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
      // Three bytes are written where the app's camera-picture path points before the capture
      // result arrives; the crop step gets the same treatment on the avatar path.
      Files.write(FileUtils.getSDApplicationCameraPicFile().toPath(), new byte[] {1, 2, 3});
      shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
      Intent crop = shadowOf(a).getNextStartedActivity();
      assertEquals("com.android.camera.action.CROP", crop.getAction());
      Files.write(FileUtils.getSDApplicationAvatarPicFile().toPath(), new byte[] {1, 2, 3});
      shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
      // After the crop the page starts the watermark screen with the card name, the tag and the
      // picture URIs.
      Intent water = shadowOf(a).getNextStartedActivity();
      assertEquals(WaterMarkActivity.class.getName(), water.getComponent().getClassName());
      assertEquals(tagged.cardName, water.getStringExtra("cardName"));
      assertEquals(tag, water.getStringExtra("tagName"));
      assertNotNull(water.getStringExtra("uris"));
    }
  }

  @Test
  public void activityTagPageListsActivitiesAndATagWithNoPostsStaysEmpty() throws Exception {
    login("13800000001");
    // A hand-built Intent for card 运动, kind activity and tag 跑步.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendCircleByTagActivity.class)
        .putExtra("cardName", "运动").putExtra("type", "activity").putExtra("searchString", "跑步");
    try (ActivityController<FriendCircleByTagActivity> c = Robolectric.buildActivity(FriendCircleByTagActivity.class, i).setup()) {
      ListView list = c.get().getListView();
      Ui.idleUntil(() -> list.getAdapter().getCount() > 2);
      // The first post is an activity carrying the tag, its content appears in the row, and liking
      // it on its page adds one.
      FriendCircle f = data(list).get(0);
      assertEquals("creatActivityType", f.contentType);
      assertTrue(f.tags.contains("跑步"));
      assertTrue(Ui.texts(row(list, 0)).contains(f.content));
      assertEquals(String.valueOf(f.praisesCount + 1), likeOnItsPage(c.get(), list, 0));
    }
    // The same Intent is reused with only the tag changed, to one without posts.
    i.putExtra("searchString", "纪录片");
    try (ActivityController<FriendCircleByTagActivity> c = Robolectric.buildActivity(FriendCircleByTagActivity.class, i).setup()) {
      // Waits until the loading dialog is cleared. A count of 2 means only the header and the
      // footer, with no posts.
      Ui.idleUntil(() -> c.get().getLoadingDialog().dialog == null);
      assertEquals(2, c.get().getListView().getAdapter().getCount());
    }
  }

  @Test
  public void aPullWhileOfflineEndsAtOnce() throws Exception {
    login("13800000001");
    // The network flag is saved so the finally block can restore it for later tests.
    boolean online = MyApplication.getInstance().getDefaultSharedPreference().getBoolean("is_network_available", false);
    try (ActivityController<FriendCircleActivity> c = Robolectric.buildActivity(FriendCircleActivity.class).setup()) {
      FriendCircleActivity a = c.get();
      feed(a);
      // Turns the network flag off before the pull is started.
      MyApplication.getInstance().getDefaultEditer().putBoolean("is_network_available", false).commit();
      a.getPullRefreshListView().setRefreshing(true);
      Ui.idle(100);
      ListView list = a.getListView();
      // the list's header: the pull's loading view
      View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
      // GONE after 100 ms means the pull's loading view was hidden again without any server
      // answer.
      assertEquals(View.GONE, header.getVisibility());
    } finally {
      // Restores the saved flag even when an assertion fails.
      MyApplication.getInstance().getDefaultEditer().putBoolean("is_network_available", online).commit();
    }
  }
}

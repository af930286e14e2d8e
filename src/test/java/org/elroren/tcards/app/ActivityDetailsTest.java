/*
 * Robolectric tests that drive the activity square, the activity details page, the
 * promoted-activity page, the sign-up list and the comment screen, then check both the widgets and
 * the shared server model. A test logs in through Session before building a screen, and the
 * screen's calls run as that account. activity() finds a seeded activity by title. fromSquare()
 * taps that activity's square row and captures the intent it starts. details() builds the details
 * page from that intent and waits until its tiles are drawn and no load is running. send() carries
 * a comment through the comment screen and hands its result back. post() lets a test act as
 * another account, which leaves the session logged in as that account.
 */
package org.elroren.tcards.app;

import static org.elroren.tcards.app.ActivitySquareTest.model;
import static org.elroren.tcards.app.ActivitySquareTest.rowTexts;
import static org.elroren.tcards.app.ActivitySquareTest.topBarButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import org.elroren.tcards.app.activity.ActivitiesActivity;
import org.elroren.tcards.app.activity.ActivitiesBookMembersActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.Nearby_Recomend_ActivitiesDetails_Activity;
import org.elroren.tcards.app.fragment.NearbyFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.elroren.tcards.app.activity.ActivitiesDetailsActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.activity.ZhuanFa_Members_List_Activity;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.server.Model;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An activity's page, a promoted activity's page, the sign-up list. */
@RunWith(TcardsTestRunner.class)
public class ActivityDetailsTest {
  /**
   * Runs after every test so the next one starts from the state Ui.reset leaves.
   */
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  /**
   * Scans the seeded activities in order and returns the first one whose title matches exactly. An
   * unknown title fails the test with the title as its message instead of returning null.
   */
  static Model.Content activity(String title) {
    for (Model.Content c : model().activities()) {
      if (c.title.equals(title)) return c;
    }
    throw new AssertionError(title);
  }

  /** The intent the activity square starts for the row of the given activity. */
  static Intent fromSquare(String title) {
    // Builds a square only for this lookup. Closing the controller afterwards does not affect the
    // returned intent, which the caller uses to build its own details page.
    try (ActivityController<ActivitiesActivity> c = Robolectric.buildActivity(ActivitiesActivity.class).setup()) {
      return fromSquare(c.get(), title);
    }
  }

  /** Taps the square's row of the given activity; the intent it starts (still the square's next). */
  static Intent fromSquare(ActivitiesActivity square, String title) {
    // Rows are matched by the activity's body text, because that is what a row shows.
    String content = activity(title).content;
    ListView list = square.getListView();
    Ui.idleUntil(() -> ActivitySquareTest.dataRows(list) > 0);
    // Positions run from 1 through dataRows inclusive, which fits a list with a single header at
    // position 0. Each getView call with a null convertView binds a fresh row.
    for (int i = 1; i <= ActivitySquareTest.dataRows(list); i++) {
      if (Ui.texts(list.getAdapter().getView(i, null, list)).contains(content)) {
        list.performItemClick(null, i, i);
        // Peeking leaves the intent queued, so a later getNextStartedActivity on the square can
        // still take it. The first test relies on this when it hands the page back.
        return shadowOf(square).peekNextStartedActivity();
      }
    }
    throw new AssertionError("no row for " + title);
  }

  static ActivityController<ActivitiesDetailsActivity> details(Intent intent) {
    // The caller owns the returned controller and closes it.
    ActivityController<ActivitiesDetailsActivity> c = Robolectric.buildActivity(ActivitiesDetailsActivity.class, intent).setup();
    // Waits until the head shows at least one tile and the page's isInvoking flag is down, then
    // idles a further 200 ms for the posts still queued.
    Ui.idleUntil(() -> ((ViewGroup) c.get().getHeadView().findViewById(R.id.activities_images)).getChildCount() > 0
        && !loading(c.get()));
    Ui.idle(200);
    return c;
  }

  /** The page ignores taps on join while one of its loads is running. */
  static boolean loading(ActivitiesDetailsActivity a) {
    try {
      // Reads a private field by reflection. If the field is renamed or removed, the test fails
      // with an AssertionError rather than reporting the page as idle.
      Field f = ActivitiesDetailsActivity.class.getDeclaredField("isInvoking");
      f.setAccessible(true);
      return f.getBoolean(a);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A text of the page's head, or else of its bottom bar. */
  static String text(ActivitiesDetailsActivity a, int id) {
    // Searches the head view first and falls back to the activity's own layout. If neither has the
    // id, the cast result is null and getText throws.
    View v = a.getHeadView().findViewById(id);
    return ((TextView) (v != null ? v : a.findViewById(id))).getText().toString();
  }

  static String toast() {
    // Toasts carry a custom view, so the text is read from its title view. This throws if no toast
    // has been shown yet.
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
  }

  static View popup() {
    // The popup comes from the application shadow. The isShowing check stops a popup that was
    // already dismissed from passing.
    PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(p.isShowing());
    return p.getContentView();
  }

  @Test
  public void readJoinLikeUploadForwardAndShare() throws Exception {
    // Logs in before any screen is built; the account logged in here is the user looked up two
    // lines below.
    Session.login("13800000001", "123456");
    Model.Content act = activity("周末读书会");
    Model.User me = model().user("林小影");
    // The square stays open so that, after going back, its row can be checked for the like and the
    // join.
    try (ActivityController<ActivitiesActivity> sq = Robolectric.buildActivity(ActivitiesActivity.class).setup();
        ActivityController<ActivitiesDetailsActivity> c = details(fromSquare(sq.get(), "周末读书会"))) {
      ActivitiesDetailsActivity a = c.get();
      assertEquals("王书虫", text(a, R.id.nickname));
      assertEquals("陆家嘴书店", text(a, R.id.activities_type));
      assertEquals(act.place, text(a, R.id.film_address));
      ViewGroup images = a.findViewById(R.id.activities_images);
      // Before joining, tapping the first tile only raises the not-joined toast.
      images.getChildAt(0).performClick();
      assertEquals("还未参加活动！", toast());

      a.findViewById(R.id.zutuan_btn).performClick();
      Ui.idleUntil(() -> text(a, R.id.zutuan_btn).equals("已经参加"));
      assertFalse(a.findViewById(R.id.zutuan_btn).isEnabled());
      // Joining records a join for this user that is not yet allowed, which leaves it waiting for
      // the organiser.
      assertNotNull(model().joinsOf(act.id).stream().filter(j -> j.userId == me.id && !j.allowed).findFirst().orElse(null));

      // The like count is read from the model first, so the expected label is derived from it:
      // with 3 likes already, the label must become the prefix, two spaces, then 4.
      int praises = (int) model().praises.stream().filter(p -> p.contentId == act.id).count();
      a.findViewById(R.id.praise_count).performClick();
      Ui.idleUntil(() -> text(a, R.id.youqu_count).equals("有趣  " + (praises + 1)));
      assertTrue(model().praises.stream().anyMatch(p -> p.contentId == act.id && p.userId == me.id));

      // add a photo from the gallery
      images.getChildAt(0).performClick();
      popup().findViewById(R.id.fromphotos).performClick();
      // getNextStartedActivity removes the chooser intent from the queue, so the next check sees
      // the next screen started.
      Intent chooser = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      // Writes a real 64×48 PNG to the cache directory so the page has a readable file behind the
      // returned URI.
      File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
      try (FileOutputStream out = new FileOutputStream(picked)) {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
      // The upload is done once a second tile appears next to the first one, and the model holds a
      // photo for this user and activity.
      Ui.idleUntil(() -> images.getChildCount() == 2);
      assertTrue(model().photos.stream().anyMatch(p -> p.activityId == act.id && p.ownerId == me.id));

      a.findViewById(R.id.zhuanfa).performClick();
      Intent forward = shadowOf(a).getNextStartedActivity();
      assertEquals(ZhuanFa_Members_List_Activity.class.getName(), forward.getComponent().getClassName());
      // The forward screen receives the activity under the "parcelable" key; only its id is
      // compared.
      assertEquals(act.id, ((Activities) forward.getParcelableExtra("parcelable")).id);
      a.findViewById(R.id.share).performClick();
      assertNotNull(popup().findViewById(R.id.sharerGridView));

      // Back: the square's row shows the like and the join
      a.onBackPressed();
      // Returns the finished page's result to the square, which is why the square's started intent
      // was peeked and not taken earlier.
      TopicDetailsTest.handBack(sq.get(), shadowOf(sq.get()).getNextStartedActivity(), a);
      View row = ActivitySquareTest.row(sq.get().getListView(), act.content);
      assertEquals(String.valueOf(praises + 1), ((TextView) row.findViewById(R.id.praise_count)).getText().toString());
      assertEquals(String.valueOf(model().joinsOf(act.id).size()), ((TextView) row.findViewById(R.id.zhuanfa)).getText().toString());
      // Back on the square, a second like on the same row is refused with a toast.
      row.findViewById(R.id.praise_count).performClick();
      assertEquals("你已有趣TA啦!", toast());
    }
  }

  @Test
  public void commentReplyAndDeleteThroughTheCommentScreen() throws Exception {
    Model.Content act = activity("周五晚场观影团");
    Model.User reader = model().user("王书虫");
    // The comment is posted as another account. The login inside the string runs first and
    // supplies the token for the post.
    String other = Session.post("{\"method\":\"reviewDetailActivityAction\",\"id\":\"" + act.id + "\",\"content\":\"我也想去\",\"token\":\""
        + Session.login("13800000003", "123456").getToken() + "\"}");
    assertTrue(other, other.contains("SUCCEED"));
    // The page is then viewed as a fourth account, so that account's comments are the newest and
    // the earlier comment belongs to someone else.
    Session.login("13800000004", "123456");
    try (ActivityController<ActivitiesDetailsActivity> c = details(fromSquare("周五晚场观影团"))) {
      ActivitiesDetailsActivity a = c.get();
      ListView list = a.getListView();
      Ui.idleUntil(() -> rowTexts(list).contains("我也想去"));

      // Tapping the comment count starts the comment screen; send() picks up its intent.
      a.findViewById(R.id.comment_count).performClick();
      String mine = send(a, "周五见");
      assertEquals("周五见", mine);
      assertTrue(model().reviewsOf(act.id).stream().anyMatch(r -> r.content.equals("周五见")));

      // reply to 王书虫's comment: its row is now the second
      list.performItemClick(null, 3, 3);
      // Choosing reply prefills the @-mention, so the sent text comes back as the mention, a
      // space, then the typed words.
      popup().findViewById(R.id.add_friend).performClick();
      assertEquals("@王书虫 一起", send(a, "一起"));
      assertTrue(model().reviewsOf(act.id).stream().anyMatch(r -> r.content.equals("@王书虫 一起")));

      // delete my first comment, now the second row
      list.performItemClick(null, 3, 3);
      assertEquals("删除", ((TextView) popup().findViewById(R.id.jubao)).getText().toString());
      popup().findViewById(R.id.jubao).performClick();
      // Waits for the server deletion first, then for the list to redraw without the row.
      Ui.idleUntil(() -> model().reviewsOf(act.id).stream().noneMatch(r -> r.content.equals("周五见")));
      Ui.idleUntil(() -> !rowTexts(list).contains("周五见"));
      assertTrue(rowTexts(list).contains("@王书虫 一起"));
      assertTrue(model().reviewsOf(act.id).stream().anyMatch(r -> r.authorId == reader.id));
    }
  }

  /** Posts one call as the given account, as its screen would; the answer. */
  static String post(String account, String method, String args) throws Exception {
    // Logs in as the given account, and the session stays on that account afterwards. args must be
    // JSON members without braces, already quoted; values are concatenated without escaping.
    String token = Session.login(account, "123456").getToken();
    return Session.post("{\"method\":\"" + method + "\",\"token\":\"" + token + "\"," + args + "}");
  }

  static Model.Join joinOf(Model.Content act, String nickname) {
    int id = model().user(nickname).id;
    // Returns null when the user has not joined, so reading .allowed on the result throws.
    return model().joinsOf(act.id).stream().filter(j -> j.userId == id).findFirst().orElse(null);
  }

  @Test
  public void promotedActivityFromTheNearbyTab() throws Exception {
    // The account logged in here is the one whose like is checked further down.
    Session.login("13800000002", "123456");
    Model.Content act = activity("滨江夜跑");
    Intent open;
    try (ActivityController<MainTabActivity> m = Robolectric.buildActivity(MainTabActivity.class).setup()) {
      // Assumes the nearby fragment is the first fragment of the main tab.
      NearbyFragment nearby = (NearbyFragment) m.get().getFragments().get(0);
      ListView list = nearby.getListView();
      // the card 运动's promotion row comes first, an image alone
      Ui.idleUntil(() -> list.getAdapter().getCount() > 4);
      // Position 2 is taken as this activity's row on the nearby list, once more than four items
      // are loaded.
      int row = 2;
      list.performItemClick(null, row, row);
      open = shadowOf(m.get()).getNextStartedActivity();
    }
    assertEquals(Nearby_Recomend_ActivitiesDetails_Activity.class.getName(), open.getComponent().getClassName());
    // The promoted page receives the activity under the "activities" key.
    assertEquals(act.id, ((Activities) open.getParcelableExtra("activities")).id);
    try (ActivityController<Nearby_Recomend_ActivitiesDetails_Activity> c =
        Robolectric.buildActivity(Nearby_Recomend_ActivitiesDetails_Activity.class, open).setup()) {
      Nearby_Recomend_ActivitiesDetails_Activity a = c.get();
      ViewGroup members = a.getHeadView().findViewById(R.id.activities_images);
      // the add-photo tile, then one avatar a member
      Ui.idleUntil(() -> members.getChildCount() == model().joinsOf(act.id).size() + 1);
      assertEquals("滨江夜跑", ((TextView) a.getHeadView().findViewById(R.id.title)).getText().toString());
      // The head shows the activity's maximum headcount as a formatted label.
      assertEquals("人数：  20人", ((TextView) a.getHeadView().findViewById(R.id.people_count_max)).getText().toString());
      a.getHeadView().findViewById(R.id.look_book_people_list).performClick();
      assertEquals(ActivitiesBookMembersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

      a.findViewById(R.id.praise_count).performClick();
      int me = model().user("陈跑跑").id;
      // The like is confirmed in the model before back is pressed. The 200 ms idle lets the page
      // take the reply before it builds its result.
      Ui.idleUntil(() -> model().praises.stream().anyMatch(p -> p.contentId == act.id && p.userId == me));
      Ui.idle(200);
      a.onBackPressed(); // the like goes back to the caller
      // The result intent returns the activity with IlikeOr set to "YES", so the caller can update
      // its row.
      assertEquals("YES", ((Activities) shadowOf(a).getResultIntent().getParcelableExtra("activities")).IlikeOr);
    }
  }

  @Test
  public void organiserApprovesASignUp() throws Exception {
    Model.Content act = activity("滨江夜跑");
    // A third account joins through the server. Its join starts as not allowed, which the next
    // line confirms.
    assertTrue(post("13800000003", "joinActivityAction", "\"id\":\"" + act.id + "\"").contains("SUCCEED"));
    assertFalse(joinOf(act, "王书虫").allowed);
    // Switches the session to the organiser, since only the organiser's list shows the approve
    // button.
    Session.login("13800000002", "123456");
    try (ActivityController<ActivitiesDetailsActivity> c = details(fromSquare("滨江夜跑"))) {
      c.get().getHeadView().findViewById(R.id.look_book_people_list).performClick();
      Intent open = shadowOf(c.get()).getNextStartedActivity();
      try (ActivityController<ActivitiesBookMembersActivity> b = Robolectric.buildActivity(ActivitiesBookMembersActivity.class, open).setup()) {
        ListView list = b.get().getListView();
        Ui.idleUntil(() -> rowTexts(list).contains("王书虫"));
        View row = memberRow(list, "王书虫");
        TextView agree = row.findViewById(R.id.ok_btn);
        assertEquals("同意", agree.getText().toString());
        // Another member, already approved in the seed data, shows the approved label instead of
        // the button.
        assertEquals("已同意", ((TextView) memberRow(list, "赵游戏").findViewById(R.id.ok_btn)).getText().toString());
        agree.performClick();
        // Waits for the server to mark the join allowed. The 100 ms idle lets the adapter update
        // before the row is rebound.
        Ui.idleUntil(() -> joinOf(act, "王书虫").allowed);
        Ui.idle(100);
        assertEquals("已同意", ((TextView) memberRow(list, "王书虫").findViewById(R.id.ok_btn)).getText().toString());
      }
    }
  }

  static View memberRow(ListView list, String name) {
    // Skips position 0 and the last position, treating them as the list's header and footer. Each
    // candidate row is bound fresh, and a missing name fails the test.
    for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
      View v = list.getAdapter().getView(i, null, list);
      if (Ui.texts(v).contains(name)) return v;
    }
    throw new AssertionError(name);
  }

  @Test
  public void onlyTheOrganiserMayApprove() throws Exception {
    Model.Content act = activity("桌游之夜");
    // The first account joins this activity, so it appears in the list.
    assertTrue(post("13800000001", "joinActivityAction", "\"id\":\"" + act.id + "\"").contains("SUCCEED"));
    // A minimal extra with only the id and a publisher nickname that differs from the logged-in
    // user's. The list therefore treats the viewer as someone other than the organiser.
    Activities extra = new Activities();
    extra.id = act.id;
    extra.publishName = "赵游戏";
    Session.login("13800000002", "123456");
    Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivitiesBookMembersActivity.class).putExtra("activities", extra);
    try (ActivityController<ActivitiesBookMembersActivity> b = Robolectric.buildActivity(ActivitiesBookMembersActivity.class, open).setup()) {
      ListView list = b.get().getListView();
      Ui.idleUntil(() -> rowTexts(list).contains("林小影"));
      // For a non-organiser, the approve button is GONE rather than disabled.
      assertEquals(View.GONE, memberRow(list, "林小影").findViewById(R.id.ok_btn).getVisibility());
    }
  }

  @Test
  public void aFinishedActivityTakesNoSignUps() throws Exception {
    Session.login("13800000003", "123456");
    try (ActivityController<ActivitiesDetailsActivity> c = details(fromSquare("甜品探店"))) {
      // The button shows the finished label and is disabled.
      assertEquals("已经结束", text(c.get(), R.id.zutuan_btn));
      assertFalse(c.get().findViewById(R.id.zutuan_btn).isEnabled());
    }
  }

  @Test
  public void aCameraPhotoIsUploaded() throws Exception {
    Session.login("13800000003", "123456");
    Model.Content act = activity("周末读书会");
    // The user is looked up by the same account string used to log in.
    Model.User me = model().user("13800000003");
    try (ActivityController<ActivitiesDetailsActivity> c = details(fromSquare("周末读书会"))) {
      ActivitiesDetailsActivity a = c.get();
      // Joins only if the button is still enabled, so the test works whether or not this account
      // has already joined in the shared model.
      if (a.findViewById(R.id.zutuan_btn).isEnabled()) {
        a.findViewById(R.id.zutuan_btn).performClick();
        Ui.idleUntil(() -> text(a, R.id.zutuan_btn).equals("已经参加"));
      }
      ViewGroup images = a.findViewById(R.id.activities_images);
      // Baselines for the tile count and this user's photo count, so the test checks an increase
      // of exactly one.
      int shown = images.getChildCount();
      long mine = model().photos.stream().filter(p -> p.activityId == act.id && p.ownerId == me.id).count();
      // the device's media scanner, which the camera intent's file:// output goes through
      Robolectric.setupContentProvider(PostTopicTest.Gallery.class, "media");
      images.getChildAt(0).performClick();
      popup().findViewById(R.id.fromcamera).performClick();
      Intent camera = shadowOf(a).getNextStartedActivity();
      Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
      // The output URI's directory may not exist yet; creating it lets the JPEG be written where
      // the page will read it.
      new File(out.getPath()).getParentFile().mkdirs();
      try (FileOutputStream o = new FileOutputStream(out.getPath())) {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
      }
      // the camera app hands back a result intent
      shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
      Ui.idleUntil(() -> images.getChildCount() == shown + 1);
      assertEquals(mine + 1, model().photos.stream().filter(p -> p.activityId == act.id && p.ownerId == me.id).count());
    }
  }

  @Test
  public void reviewPagingEndsOnAShortPage() throws Exception {
    Model.Content act = activity("桌游之夜");
    // Tops the comments up to 12 as the third account. The loop starts at the current count, so it
    // posts nothing once there are 12 or more; with 3 existing it posts items 3 to 11.
    for (int i = model().reviewsOf(act.id).size(); i < 12; i++) {
      post("13800000003", "reviewDetailActivityAction", "\"id\":\"" + act.id + "\",\"content\":\"第" + i + "条\"");
    }
    int all = model().reviewsOf(act.id).size();
    Session.login("13800000001", "123456");
    try (ActivityController<ActivitiesDetailsActivity> c = details(fromSquare("桌游之夜"))) {
      ListView list = c.get().getListView();
      // The first load expects two rows before the comments, a first page of ten, and one row
      // after them.
      Ui.idleUntil(() -> list.getAdapter().getCount() == 2 + 10 + 1);
      // A full page leaves pull-from-end paging on.
      assertEquals(Mode.PULL_FROM_END, c.get().getPullRefreshListView().getCurrentMode());
      scrollToEnd(c.get().getPullRefreshListView());
      // The second page is shorter than ten, so paging turns off. With 12 comments the count
      // becomes 2 + 12 + 2 = 16, with the load-complete footer added.
      Ui.idleUntil(() -> c.get().getPullRefreshListView().getCurrentMode() == Mode.DISABLED);
      assertEquals(2 + all + 2, list.getAdapter().getCount()); // plus the "load complete" footer
    }
  }

  /** A user's scroll that brings the list's last row into view. */
  static void scrollToEnd(PullToRefreshListView ptr) {
    ListView list = ptr.getRefreshableView();
    int n = list.getAdapter().getCount();
    // Signals a touch scroll first so the list treats the following scroll as a user's. Then it
    // reports the first visible row as 0 with all n rows visible out of n, so the last row counts
    // as shown.
    ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    ptr.onScroll(list, 0, n, n);
  }

  /** Follows the details screen to the comment screen, sends text and hands the result back; the shown row's text. */
  static String send(ActivitiesDetailsActivity a, String text) {
    // Takes the started intent off the queue and asserts it is the comment screen.
    Intent open = shadowOf(a).getNextStartedActivity();
    assertEquals(UserCommentActivity.class.getName(), open.getComponent().getClassName());
    try (ActivityController<UserCommentActivity> cc = Robolectric.buildActivity(UserCommentActivity.class, open).setup()) {
      ((EditText) cc.get().findViewById(R.id.msg_input)).setText(text);
      // The right top-bar button sends the comment.
      topBarButton(cc.get(), 1).performClick();
      Ui.idleUntil(() -> cc.get().isFinishing());
      // Returns the comment screen's result code and intent to the details page, against the same
      // intent that opened it.
      shadowOf(a).receiveResult(open, shadowOf(cc.get()).getResultCode(), shadowOf(cc.get()).getResultIntent());
    }
    Ui.idle(100);
    ListView list = a.getListView();
    // The newest comment is read from adapter position 2, the first position after the two rows
    // above the comments.
    return ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.content)).getText().toString();
  }
}

/*
 * Tests the topic page: liking, reporting, deleting, comments with faces and replies, the face
 * panel's height, forwarding to a friend, the share popup and full-screen pictures. A topic is
 * opened either from the square through TopicSquareTest's helpers, so its result goes back to the
 * square, or directly with an intent holding a Topic with only id and cardName. open waits until
 * the comment list and the header are filled. Screens started for a result are opened with follow
 * and their result delivered with handBack, since separate controllers do not pass results on;
 * assertions compare with SharedServer's model.
 */
package org.elroren.tcards.app;

import static org.elroren.tcards.app.TopicSquareTest.model;
import static org.elroren.tcards.app.TopicSquareTest.list;
import static org.elroren.tcards.app.TopicSquareTest.openSquare;
import static org.elroren.tcards.app.TopicSquareTest.rightButton;
import static org.elroren.tcards.app.TopicSquareTest.rows;
import static org.elroren.tcards.app.TopicSquareTest.shown;
import static org.elroren.tcards.app.TopicSquareTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.baiwo.schoolhouse.widget.photoview.PhotoView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.List;
import org.elroren.tcards.app.activity.LargeViewPictureActivity;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.activity.ZhuanFa_Members_List_Activity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.KeyBoardInfo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.cache.CacheKeyBoardInfo;
import org.elroren.tcards.app.widget.HackyViewPager;
import org.elroren.tcards.app.widget.MyImageSpan;
import org.elroren.tcards.server.Model;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A topic's page, comments, forwarding, sharing, pictures. */
@RunWith(TcardsTestRunner.class)
public class TopicDetailsTest {
  @After
  public void resetLibraries() {
    // Runs after every test, so nothing Ui keeps is carried into the next test.
    Ui.reset();
  }

  /** Taps the square's row of the topic and opens the page it starts. */
  static ActivityController<TopicDetailsActivity> openFromSquare(TopicActivity square, int topicId) throws Exception {
    // Scans the shown topics for the id; an id not shown runs past the list's end and throws.
    List<Topic> topics = shown(square);
    int i = 0;
    while (topics.get(i).id != topicId) {
      i++;
    }
    // List positions are one ahead of the topic index, so topic i is tapped at position i + 1.
    list(square).performItemClick(null, i + 1, i + 1);
    // peek leaves the intent queued, so a test can peek the same intent again as the request for
    // handBack.
    return open(shadowOf(square).peekNextStartedActivity());
  }

  static ActivityController<TopicDetailsActivity> open(Intent intent) {
    // The intent must carry a parcelable Topic under topic, whose id picks the expected comments.
    ActivityController<TopicDetailsActivity> c = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup();
    int id = ((Topic) intent.getParcelableExtra("topic")).id;
    // The first page shows at most 10 comments: a topic with 14 reviews waits for 10 rows, one
    // with 3 for 3.
    int reviews = Math.min(10, model().reviewsOf(id).size());
    Ui.idleUntil(() -> commentRows(c.get()) == reviews && ((TextView) c.get().getHeadView().findViewById(R.id.content)).length() > 0);
    return c;
  }

  /**
   * Counts every like in the model for this content id, whoever gave it.
   */
  static long praises(int id) {
    return model().praises.stream().filter(p -> p.contentId == id).count();
  }

  static int commentRows(TopicDetailsActivity a) {
    ListView l = list(a);
    // The list has two rows before the comments plus its footers; before an adapter is set it
    // gives -1, so a wait for 0 rows cannot pass early.
    return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - 2 - l.getFooterViewsCount();
  }

  /** The comment row i as the list draws it. */
  static View commentRow(TopicDetailsActivity a, int i) {
    // Builds the row fresh from the adapter with no recycled view, two positions after the comment
    // index.
    return list(a).getAdapter().getView(i + 2, null, list(a));
  }

  /** Taps comment i and gives the menu that pops up. */
  static View commentMenu(TopicDetailsActivity a, int i) {
    // Taps at the same offset of two and returns the content of the popup the tap shows.
    list(a).performItemClick(null, i + 2, i + 2);
    return latestPopup().getContentView();
  }

  static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** A topic of the square by someone else that I have not liked. */
  static Model.Content othersTopic(Model.User me) {
    // Looks only at the ten newest topics, for one by another author that this user has not liked,
    // and fails the test if none fits.
    for (Model.Content c : TopicSquareTest.newestTopics().subList(0, 10)) {
      if (c.authorId != me.id && model().praises.stream().noneMatch(p -> p.userId == me.id && p.contentId == c.id)) {
        return c;
      }
    }
    throw new AssertionError("no such topic");
  }

  static Model.Content topicWith(String content) {
    // The first topic whose text starts with the given words; none makes get() throw.
    return model().topics().stream().filter(t -> t.content.startsWith(content)).findFirst().get();
  }

  /** The intent a caller gives the screen for the topic t. */
  static Intent intent(Class<?> screen, Model.Content t) {
    // Only id and cardName are set, as much as the screens need from a caller.
    Topic topic = new Topic();
    topic.id = t.id;
    topic.cardName = t.cardName;
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("topic", topic);
  }

  /** The row of the first comment by nick. */
  static int rowOf(TopicDetailsActivity a, String nick) {
    // Steps through rows until the nickname matches; a nickname not shown runs past the last row
    // and fails there.
    int i = 0;
    while (!nick.equals(((TextView) commentRow(a, i).findViewById(R.id.nickname)).getText().toString())) {
      i++;
    }
    return i;
  }

  static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
    // This takes the started intent off the queue, so a test that needs it as a request peeks it
    // first.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(type, next).setup();
  }

  /** Hands a finished screen's result back to the one that started it for a result. */
  static void handBack(Activity caller, Intent request, Activity finished) {
    // The finished screen's code and data go to the caller as its activity result.
    assertTrue(finished.isFinishing());
    shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
  }

  @Test
  public void topicPageShowsLikesReportsAndHandsTheTopicBack() throws Exception {
    Model.User me = model().user("13800000003");
    Session.login("13800000003", "123456");
    Model.Content t = othersTopic(me);
    try (ActivityController<TopicActivity> sq = openSquare();
        ActivityController<TopicDetailsActivity> c = openFromSquare(sq.get(), t.id)) {
      TopicDetailsActivity a = c.get();
      // The same intent the square started, peeked again to hand the result back later.
      Intent request = shadowOf(sq.get()).peekNextStartedActivity();
      List<String> texts = Ui.texts(a.getWindow().getDecorView());
      assertTrue(texts.contains(t.content));
      assertTrue(texts.contains("举报"));
      long praises = praises(t.id);

      // Liking adds one like in the model; the header then shows 有趣, two spaces and the new count.
      a.findViewById(R.id.praise_count).performClick();
      Ui.idleUntil(() -> praises(t.id) == praises + 1);
      Ui.idle(100);
      assertEquals("有趣  " + (praises + 1), ((TextView) a.getHeadView().findViewById(R.id.youqu_count)).getText());

      // For another user's topic the right button reports it; the report's target is the topic id
      // as a string.
      rightButton(a).performClick();
      Ui.idleUntil(() -> model().reports.stream().anyMatch(r -> r.reporterId == me.id && r.target.equals(String.valueOf(t.id))));
      Ui.idle(100);
      assertEquals("举报成功！", toast());

      // Going back sets a result with the topic's position in the square, whose row must now show
      // the new count and IlikeOr YES.
      a.onBackPressed();
      int position = shadowOf(a).getResultIntent().getIntExtra("position", -1);
      handBack(sq.get(), request, a);
      Topic back = shown(sq.get()).get(position);
      assertEquals(t.id, back.id);
      assertEquals(praises + 1, back.praisesCount);
      assertEquals("YES", back.IlikeOr);
    }
  }

  @Test
  public void deletedTopicLeavesTheSquare() throws Exception {
    String token = Session.login("13800000004", "123456").token;
    // The topic is created by this user, so its page offers 删除 rather than 举报.
    JSONObject made = new JSONObject(Session.post(new JSONObject().put("method", "creatNewTopic").put("token", token)
        .put("cardName", "游戏").put("content", "删掉的话题").put("IsShareToCircle", "NO").toString()));
    int id = made.getInt("id");
    try (ActivityController<TopicActivity> sq = openSquare()) {
      int before = rows(sq.get());
      try (ActivityController<TopicDetailsActivity> c = openFromSquare(sq.get(), id)) {
        TopicDetailsActivity a = c.get();
        Intent request = shadowOf(sq.get()).peekNextStartedActivity();
        assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("删除"));
        rightButton(a).performClick();
        ((View) latestPopup().getContentView().findViewById(R.id.jubao)).performClick();
        Ui.idleUntil(a::isFinishing);
        assertNull(model().content(id));
        // The result asks the square to update, and after handBack it has one row fewer.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isupdate", false));
        handBack(sq.get(), request, a);
      }
      assertEquals(before - 1, rows(sq.get()));
      assertTrue(shown(sq.get()).stream().noneMatch(x -> x.id == id));
    }
  }

  @Test
  public void commentMenuDeletesOwnCommentAndReportsTheTopicForOthers() throws Exception {
    Model.User me = model().user("13800000001");
    String token = Session.login("13800000001", "123456").token;
    Model.Content t = topicWith("刚看完一部科幻片");
    // A comment by this user, which the list shows first.
    int reviewId = new JSONObject(Session.post(new JSONObject().put("method", "reviewDetailTopicAction").put("token", token)
        .put("id", t.id).put("content", "我自己的评论").toString())).getInt("ID");
    try (ActivityController<TopicDetailsActivity> c = open(intent(TopicDetailsActivity.class, t))) {
      TopicDetailsActivity a = c.get();
      int rows = commentRows(a);
      View menu = commentMenu(a, 0); // newest first: mine
      // The menu of one's own comment hides the reply item and labels its jubao item 删除.
      assertEquals(View.INVISIBLE, menu.findViewById(R.id.add_friend).getVisibility());
      TextView delete = menu.findViewById(R.id.jubao);
      assertEquals("删除", delete.getText().toString());
      delete.performClick();
      Ui.idleUntil(() -> commentRows(a) == rows - 1);
      assertTrue(model().reviewsOf(t.id).stream().noneMatch(r -> r.id == reviewId));
      // The header's count follows the model's review count after the delete.
      assertEquals("评论  " + model().reviewsOf(t.id).size(), ((TextView) a.getHeadView().findViewById(R.id.datas_count)).getText());
      // Lets the list settle before the next row is looked up.
      Ui.idle(500);

      int otherRow = rowOf(a, "王书虫");
      int reports = model().reports.size();
      ((View) commentMenu(a, otherRow).findViewById(R.id.jubao)).performClick();
      Ui.idleUntil(() -> model().reports.size() == reports + 1);
      Model.Report r = model().reports.get(reports);
      assertEquals("topic", r.kind);
      assertEquals(String.valueOf(t.id), r.target); // the topic, not the comment
      assertEquals(me.id, r.reporterId);
    }
  }

  @Test
  public void commentWithEmojiAndReply() throws Exception {
    Model.User me = model().user("13800000002");
    Session.login("13800000002", "123456");
    Model.Content t = topicWith("刚看完一部科幻片");
    try (ActivityController<TopicDetailsActivity> c = open(intent(TopicDetailsActivity.class, t))) {
      TopicDetailsActivity a = c.get();
      int reviews = model().reviewsOf(t.id).size();
      a.findViewById(R.id.comment_count).performClick();
      // Peeked before follow, because follow takes the intent off the queue.
      Intent request = shadowOf(a).peekNextStartedActivity();
      try (ActivityController<UserCommentActivity> w = follow(a, UserCommentActivity.class)) {
        ((EditText) w.get().findViewById(R.id.msg_input)).setText("好看");
        // The first face is added after the typed text; it is stored as a bracketed code and drawn
        // as one MyImageSpan.
        Ui.tapFace(w.get(), 0);
        rightButton(w.get()).performClick();
        Ui.idleUntil(w.get()::isFinishing);
        handBack(a, request, w.get());
      }
      // The model keeps reviews oldest first, so the new one is at index reviews, while the list
      // shows it at row 0.
      Model.Review mine = model().reviewsOf(t.id).get(reviews);
      assertEquals("好看[微笑]", mine.content);
      assertEquals(me.id, mine.authorId);
      assertEquals("评论  " + (reviews + 1), ((TextView) a.getHeadView().findViewById(R.id.datas_count)).getText());
      Spanned shownText = (Spanned) ((TextView) commentRow(a, 0).findViewById(R.id.content)).getText();
      assertEquals(1, shownText.getSpans(0, shownText.length(), MyImageSpan.class).length);

      int otherRow = rowOf(a, "王书虫");
      ((View) commentMenu(a, otherRow).findViewById(R.id.add_friend)).performClick();
      request = shadowOf(a).peekNextStartedActivity();
      try (ActivityController<UserCommentActivity> w = follow(a, UserCommentActivity.class)) {
        EditText input = w.get().findViewById(R.id.msg_input);
        assertEquals("@王书虫", input.getHint().toString());
        input.setText("谢谢");
        rightButton(w.get()).performClick();
        Ui.idleUntil(w.get()::isFinishing);
        handBack(a, request, w.get());
      }
      assertEquals("@王书虫 谢谢", model().reviewsOf(t.id).get(reviews + 1).content);
      // The replied-to user gets a notification from this user with the reply text.
      assertTrue(model().notificationsOf("王书虫").stream().anyMatch(n -> n.fromId == me.id && n.content.equals("回复了你：谢谢")));
    }
  }

  @Test
  public void blankCommentIsNotSent() throws Exception {
    Session.login("13800000002", "123456");
    Model.Content t = topicWith("刚看完一部科幻片");
    int reviews = model().reviewsOf(t.id).size();
    Intent intent = intent(UserCommentActivity.class, t);
    try (ActivityController<UserCommentActivity> w = Robolectric.buildActivity(UserCommentActivity.class, intent).setup()) {
      ((EditText) w.get().findViewById(R.id.msg_input)).setText("   ");
      rightButton(w.get()).performClick();
      Ui.idle(1000);
      assertFalse(w.get().isFinishing());
      assertEquals(reviews, model().reviewsOf(t.id).size());
    }
  }

  private static void setKeyboardSizeField(int size) throws Exception {
    // The field is a private static, so it is set through reflection with a null target.
    java.lang.reflect.Field f = MyApplication.class.getDeclaredField("mKeyboardSize");
    f.setAccessible(true);
    f.setInt(null, size);
  }

  @Test
  public void measuredKeyboardHeightSizesTheEmojiPanel() throws Exception {
    Session.login("13800000002", "123456");
    Intent intent = intent(UserCommentActivity.class, topicWith("刚看完一部科幻片"));
    // Zeroed first, so the 700 cached below is the size the screen is expected to use.
    setKeyboardSizeField(0);
    try {
      KeyBoardInfo info = new KeyBoardInfo();
      info.mKeyboardSize = 700;
      new CacheKeyBoardInfo().setMyKeyBoardInfo(info);
      try (ActivityController<UserCommentActivity> w = Robolectric.buildActivity(UserCommentActivity.class, intent).setup()) {
        UserCommentActivity a = w.get();
        assertEquals(700, a.findViewById(R.id.chat_face_container).getLayoutParams().height);
        float control = a.getResources().getDimension(R.dimen.general_control_hight);
        float line = a.getResources().getDimension(R.dimen.general_line_hight);
        // The bottom area is the panel plus one control height and two line heights: with a
        // control of 50 and a line of 1 that is 752.
        assertEquals((int) (700 + control + 2 * line), a.findViewById(R.id.rl_bottom).getLayoutParams().height);
        // The face button swaps in the face keyboard and hides itself.
        a.findViewById(R.id.face_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard_face).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.face_btn).getVisibility());
      }
    } finally {
      // Put back to zero in all cases, so later tests of the class do not start with a measured
      // size.
      setKeyboardSizeField(0);
    }
  }

  @Test
  public void forwardToAFriendFoundBySearchOpensTheChat() throws Exception {
    Session.login("13800000001", "123456");
    Model.Content t = topicWith("滨江跑道");
    try (ActivityController<TopicDetailsActivity> c = open(intent(TopicDetailsActivity.class, t))) {
      c.get().findViewById(R.id.zhuanfa).performClick();
      try (ActivityController<ZhuanFa_Members_List_Activity> f = follow(c.get(), ZhuanFa_Members_List_Activity.class)) {
        ZhuanFa_Members_List_Activity a = f.get();
        ListView friends = a.findViewById(R.id.country_lvcountry);
        // Counts the users the model marks as friends of the logged-in user; the list shows
        // exactly those.
        long count = model().users.stream().filter(u -> model().friends("林小影", u.nickname)).count();
        Ui.idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == count);
        ((EditText) a.findViewById(R.id.filter_edit)).setText("w");
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        rightButton(a).performClick();
        Ui.idleUntil(a::isFinishing);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserSingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王书虫", chat.getStringExtra("otherNickname"));
      }
      List<Model.ChatMessage> sent = model().messages("林小影", "王书虫");
      // The last message of that chat is a forward carrying the topic's id as text and the type
      // 话题.
      Model.ChatMessage last = sent.get(sent.size() - 1);
      assertEquals("ContentTypeZhuanfa", last.contentType);
      assertEquals(String.valueOf(t.id), last.forward.get("contentID"));
      assertEquals("话题", last.forward.get("type"));
    }
  }

  @Test
  public void sharePopupSharesThroughThePlatform() throws Exception {
    Session.login("13800000001", "123456");
    try (ActivityController<TopicDetailsActivity> c = open(intent(TopicDetailsActivity.class, topicWith("外滩的夜景")))) {
      c.get().findViewById(R.id.share).performClick();
      PopupWindow popup = latestPopup();
      assertTrue(popup.isShowing());
      // Cancel closes the popup; opening it again shows the same five share targets.
      popup.getContentView().findViewById(R.id.cancel).performClick();
      assertFalse(popup.isShowing());

      c.get().findViewById(R.id.share).performClick();
      popup = latestPopup();
      GridView grid = popup.getContentView().findViewById(R.id.sharerGridView);
      assertEquals(5, grid.getAdapter().getCount());
      grid.performItemClick(null, 2, 2); // WeChat
      PopupWindow shown = popup;
      // The popup closes once a target is picked.
      Ui.idleUntil(() -> !shown.isShowing());
    }
  }

  static float scale(PhotoView v) {
    float[] values = new float[9];
    v.getImageMatrix().getValues(values);
    // The horizontal scale of the image matrix, which grows as the picture is zoomed.
    return values[android.graphics.Matrix.MSCALE_X];
  }

  /** A touch event of one or two fingers at the points (x, y, x, y...). */
  @SuppressWarnings("deprecation")
  static MotionEvent touch(long down, long at, int action, float... xy) {
    // Two numbers per finger; the pointer ids cover at most two fingers.
    int n = xy.length / 2;
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Pointer ids 0 and 1, with zero meta state, precision 1, and zero device, edge flags, source
    // and flags.
    return MotionEvent.obtain(down, at, action, n, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
  }

  /** The PhotoView of the page in view (the one nearest the pager's scroll). */
  static PhotoView page(HackyViewPager pager) {
    // The page whose left edge is nearest the pager's scroll is the one in view; a page's first
    // child is its PhotoView, and an empty pager gives null.
    View page = null;
    for (int i = 0; i < pager.getChildCount(); i++) {
      View child = pager.getChildAt(i);
      if (page == null || Math.abs(child.getLeft() - pager.getScrollX()) < Math.abs(page.getLeft() - pager.getScrollX())) {
        page = child;
      }
    }
    return page == null ? null : (PhotoView) ((ViewGroup) page).getChildAt(0);
  }

  @Test
  public void picturesOpenFullScreenSwipeAndZoom() throws Exception {
    Session.login("13800000001", "123456");
    Model.Content t = topicWith("外滩的夜景");
    // Adds a second picture to this topic in the model; the finally block removes it again.
    t.images.add(topicWith("刚看完一部科幻片").image);
    try {
        try (ActivityController<TopicDetailsActivity> c = open(intent(TopicDetailsActivity.class, t))) {
        LinearLayout images = c.get().getHeadView().findViewById(R.id.images);
        assertEquals(2, images.getChildCount());
        // Tapping the second picture opens the full-screen pager on item 1.
        images.getChildAt(1).performClick();
        try (ActivityController<LargeViewPictureActivity> l = follow(c.get(), LargeViewPictureActivity.class)) {
          LargeViewPictureActivity a = l.get();
          HackyViewPager pager = a.getmViewPager();
          assertEquals(2, pager.getAdapter().getCount());
          assertEquals(1, pager.getCurrentItem());
          Ui.idleUntil(() -> page(pager) != null && page(pager).getDrawable() != null);

          // swipe right: back to the first picture
          long t0 = SystemClock.uptimeMillis();
          // The finger moves from 10% to 90% of the width in ten steps of 8%, a right swipe back
          // to item 0.
          int w = pager.getWidth(), y = pager.getHeight() / 2;
          pager.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_DOWN, w * 0.1f, y));
          for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(touch(t0, t0 + i * 10, MotionEvent.ACTION_MOVE, w * (0.1f + 0.08f * i), y));
          }
          pager.dispatchTouchEvent(touch(t0, t0 + 110, MotionEvent.ACTION_UP, w * 0.9f, y));
          // The idle lets the pager finish its scroll before the item is checked.
          Ui.idle(1000);
          assertEquals(0, pager.getCurrentItem());

          // a tap on the picture hides the top bar, another shows it again
          View top = a.findViewById(R.id.layout_topbar_11);
          // After the swipe the page in view is a different PhotoView, so the wait runs again.
          Ui.idleUntil(() -> page(pager) != null && page(pager).getDrawable() != null);
          page(pager).performClick();
          assertEquals(View.INVISIBLE, top.getVisibility());
          page(pager).performClick();
          assertEquals(View.VISIBLE, top.getVisibility());

          // pinch out (two fingers apart, up and down) zooms the picture in view; the pager stays
          PhotoView photo = page(pager);
          float before = scale(photo);
          float x = w / 2f;
          t0 = SystemClock.uptimeMillis();
          // The fingers start 100 apart and each move spreads them 10 more on each side, ending
          // 300 apart, three times the start, so a scale above 1.5 times is expected.
          pager.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_DOWN, x, y - 50));
          // The 1 shifted by 8 puts pointer index 1 in the action, the second finger going down.
          pager.dispatchTouchEvent(touch(t0, t0 + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x, y - 50, x, y + 50));
          for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(touch(t0, t0 + 10 + i * 10, MotionEvent.ACTION_MOVE, x, y - 50 - 10 * i, x, y + 50 + 10 * i));
          }
          // The same index lifts the second finger before the first one goes up.
          pager.dispatchTouchEvent(touch(t0, t0 + 130, MotionEvent.ACTION_POINTER_UP | (1 << 8), x, y - 150, x, y + 150));
          pager.dispatchTouchEvent(touch(t0, t0 + 140, MotionEvent.ACTION_UP, x, y - 150));
          Ui.idle(500);
          assertTrue(scale(photo) > 1.5f * before);
          assertEquals(0, pager.getCurrentItem());
          assertEquals(View.VISIBLE, top.getVisibility()); // a pinch is no tap
        }
      }
    } finally {
      // Restores the topic's picture list for the later tests of the class.
      t.images.remove(1);
    }
  }
}

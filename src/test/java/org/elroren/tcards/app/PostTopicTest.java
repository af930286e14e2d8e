/*
 * Tests composing and publishing a topic: text with a face, photos from the camera and from a
 * gallery, tags, a custom tag and a place. `Gallery` is a content provider registered under the
 * media store's authority by `compose`; photos added with `gallery` reach it through the content
 * resolver, so `compose` must run before `gallery`. Screens started for a result are built from
 * the captured intent, driven, and their result code and intent handed back with `receiveResult`,
 * as a real activity round trip would do. Publishing is checked against the server `Model`, which
 * one test briefly changes under its lock.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import org.elroren.tcards.app.activity.AddTagsActivity;
import org.elroren.tcards.app.activity.CreateNewTopicActivity;
import org.elroren.tcards.app.activity.CreaterMapGeoCoderActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.PhotoAlbumActivity;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserCreateTagActivity;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.server.Model;
import org.elroren.tcards.server.SharedServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Compose and publish a topic, photos from the gallery, tags, a custom tag, the place. */
@RunWith(TcardsTestRunner.class)
@Config(shadows = WaterMarkTest.StreamUriImageView.class)
public class PostTopicTest {
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  /** The device's gallery: the media store's images (_id, _data, date_modified); no thumbnails. */
  public static class Gallery extends ContentProvider {
    /**
     * Each row is {id, file path, date modified}; ids start at 1 and equal the row's index plus
     * one.
     */
    final List<Object[]> rows = new ArrayList<>();

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor c = new MatrixCursor(projection);
      // Any thumbnails query gets an empty cursor with the requested columns.
      if (uri.getPath().contains("thumbnails")) {
        return c;
      }
      // Walks backwards, so the newest inserted image comes first in the cursor.
      for (int i = rows.size() - 1; i >= 0; i--) {
        Object[] row = rows.get(i);
        // A URI ending in "media" lists every row; a URI ending in an id lists only that row.
        if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
          MatrixCursor.RowBuilder b = c.newRow();
          for (String col : projection) {
            // Columns other than _id and _data all get the third value, the date modified.
            b.add(col.equals("_id") ? row[0] : col.equals("_data") ? row[1] : row[2]);
          }
        }
      }
      return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // The first insert stores id 1 and date 0, the second id 2 and date 1, so later images sort
      // as newer.
      rows.add(new Object[] {rows.size() + 1L, values.getAsString("_data"), (long) rows.size()});
      // The returned URI ends in the new id, which openFile and query map back to the row.
      return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Id 3 reads list index 2; the file behind it is opened read-only.
      Object[] row = rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
      return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** MediaStore.scanFile: an app below API 30 asking the camera for a file output. */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
      android.os.Bundle out = new android.os.Bundle();
      // The result carries a file URI for the path passed in arg.
      out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return out;
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /** n photos put into the gallery through the content resolver. */
  static void gallery(int n) throws Exception {
    for (int i = 0; i < n; i++) {
      // Each photo gets its own colour, red channel 20*i, so i=9 gives rgb(180, 90, 160); files
      // sit beside the camera output file.
      File f = WaterMarkTest.picture(new File(FileUtils.getSDApplicationCameraPicFile().getParentFile(), "IMG_" + i + ".jpg"), Color.rgb(20 * i, 90, 160));
      ContentValues v = new ContentValues();
      v.put(MediaStore.Images.Media.DATA, f.getPath());
      // The insert reaches Gallery only after compose has registered it under the "media"
      // authority.
      RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
  }

  /** The compose screen as the watermark screen opens it: my card 电影, the saved square, its tag. */
  static ActivityController<CreateNewTopicActivity> compose(String tagName) throws Exception {
    Robolectric.setupContentProvider(Gallery.class, "media");
    Photo cover = new Photo();
    // The cover is a red picture saved as waterMark.jpg and passed as a file URL.
    cover.imageURL = "file://" + WaterMarkTest.picture(new File(FileUtils.getSDApplicationNormalPicDir(), "waterMark.jpg"), Color.RED);
    // A null tagName gives a compose screen with no tag chosen.
    Intent in = new Intent().putExtra("card", NormalUtil.getCardsMap().get("电影")).putExtra("covers", cover).putExtra("tagName", tagName);
    return Robolectric.buildActivity(CreateNewTopicActivity.class, in).setup();
  }

  static String toast() {
    // The texts are a list, so assertions compare against strings in square brackets.
    return Ui.texts(ShadowToast.getLatestToast().getView()).toString();
  }

  /** A button of the shown top bar (the container holds one bar per theme, the others gone). */
  static View bar(Activity a, int id) {
    ViewGroup bars = a.findViewById(R.id.top_topbar_containerlinearlayout);
    for (int i = 0; i < bars.getChildCount(); i++) {
      // Only the visible bar is searched; if every bar is GONE the lookup fails with an
      // AssertionError.
      if (bars.getChildAt(i).getVisibility() != View.GONE) {
        return bars.getChildAt(i).findViewById(id);
      }
    }
    throw new AssertionError("no top bar");
  }

  static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /** Opens the album from the compose screen, taps the gallery's photos from..to-1 and confirms. */
  static void pickFromAlbum(CreateNewTopicActivity a, int from, int to) {
    ShadowActivity sa = shadowOf(a);
    a.findViewById(R.id.from_alumb).performClick();
    // The album is built from the intent the compose screen started, so its result goes back under
    // the same request.
    ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
    assertEquals(PhotoAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
    try (ActivityController<PhotoAlbumActivity> p = Robolectric.buildActivity(PhotoAlbumActivity.class, pick.intent).setup()) {
      PhotoAlbumActivity album = p.get();
      GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
      Ui.idleUntil(() -> grid.getAdapter().getCount() > 0);
      // Lets the grid lay out its children, because the taps use getChildAt(i) with the position
      // equal to the child index.
      Ui.idle(100);
      for (int i = from; i < to; i++) {
        grid.performItemClick(grid.getChildAt(i), i, i);
      }
      bar(album, R.id.right_btn).performClick();
      // Hands the album's result back, which is how the picked photos reach the compose grid.
      sa.receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }
  }

  @Test
  public void composeAndPublishGoesToDiscover() throws Exception {
    try (ActivityController<MainTabActivity> main = WaterMarkTest.loggedIn();
        ActivityController<CreateNewTopicActivity> c = compose("影评")) {
      CreateNewTopicActivity a = c.get();
      ShadowActivity sa = shadowOf(a);
      type(a, R.id.msg_input, "今晚重温星际穿越");
      // Face 0 appends [微笑] to the text, as the stored content later shows.
      Ui.tapFace(a, 0);
      assertEquals(View.VISIBLE, a.findViewById(R.id.chat_face_container).getVisibility());
      a.findViewById(R.id.from_camarer).performClick();
      ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
      assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
      // The camera is not run; the picture is written to the fixed camera file path, and the
      // result carries no data, so the screen must read that file.
      WaterMarkTest.picture(FileUtils.getSDApplicationCameraPicFile(), Color.BLUE);
      sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
      // Three entries: the cover, the camera photo and one further grid entry.
      assertEquals(3, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());
      gallery(1);
      pickFromAlbum(a, 0, 1);
      // The one album photo brings the grid to four entries.
      assertEquals(4, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());
      a.findViewById(R.id.none_lbs_address).performClick();
      ShadowActivity.IntentForResult map = sa.getNextStartedActivityForResult();
      // The place comes back under the extra "geographic".
      sa.receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("geographic", "人民广场"));
      // One tap on the share switch, after which the stored topic has shareToCircle false.
      a.findViewById(R.id.isShareToFrindCircle).performClick();

      Model m = SharedServer.get().model();
      int before = m.topics().size();
      Model.Card film = m.card("电影");
      int at = m.cards.indexOf(film);
      // The server reads the same model, so the card is removed under its lock; without the card
      // the server refuses the topic.
      synchronized (m) { // the card has left the catalogue: the server refuses the topic
        m.cards.remove(at);
      }
      try {
        bar(a, R.id.right_btn).performClick();
        Ui.idleUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("[请选择卡片]"));
      } finally {
        synchronized (m) {
          m.cards.add(at, film);
        }
      }
      assertFalse(a.isFinishing());
      // A refused publish leaves the screen open and keeps the watermark file, so the second
      // attempt can still use it.
      assertTrue(new File(FileUtils.getSDApplicationNormalPicDir(), "waterMark.jpg").exists());
      bar(a, R.id.right_btn).performClick();
      // Publishing succeeds once the card is back, and the screen closes itself.
      Ui.idleUntil(a::isFinishing);
      List<Model.Content> topics = m.topics();
      assertEquals(before + 1, topics.size());
      Model.Content t = topics.get(topics.size() - 1);
      assertEquals("今晚重温星际穿越[微笑]", t.content);
      assertEquals("电影", t.cardName);
      assertEquals(List.of("影评"), t.tags);
      assertEquals("人民广场", t.place);
      assertFalse(t.shareToCircle);
      // After publishing, the main screen's pager shows page 1.
      assertEquals(1, main.get().getViewPager().getCurrentItem());
      try (ActivityController<TopicActivity> square = Robolectric.buildActivity(TopicActivity.class).setup()) {
        View list = square.get().findViewById(R.id.activity_fragment_list);
        // The new topic appears in the square's list once it has reloaded.
        Ui.idleUntil(() -> Ui.texts(list).toString().contains("今晚重温星际穿越"));
      }
      try (ActivityController<TopicDetailsActivity> d = TopicDetailsTest.open(TopicDetailsTest.intent(TopicDetailsActivity.class, t))) {
        assertEquals(3, ((ViewGroup) d.get().getHeadView().findViewById(R.id.images)).getChildCount()); // the cover and both photos
      }
    }
  }

  /** An empty text is refused before anything is sent; so is a topic without a tag. */
  @Test
  public void emptyTopicOrNoTagNotSent() throws Exception {
    try (ActivityController<MainTabActivity> main = WaterMarkTest.loggedIn();
        ActivityController<CreateNewTopicActivity> c = compose(null)) {
      CreateNewTopicActivity a = c.get();
      int before = SharedServer.get().model().topics().size();
      type(a, R.id.msg_input, "   ");
      // The blank text is refused at once, before any idle, so the toast is already there.
      bar(a, R.id.right_btn).performClick();
      assertEquals("[话题内容还未填写哦~]", toast());
      type(a, R.id.msg_input, "没有标签");
      bar(a, R.id.right_btn).performClick();
      // The missing tag check is waited for, after which nothing may have been sent.
      Ui.idle(1500);
      assertEquals("[请选择几个标签吧]", toast());
      assertFalse(a.isFinishing());
      assertEquals(before, SharedServer.get().model().topics().size());
    }
  }

  /** The photo limits: no more picked than the compose screen has room for (8 beside the cover, on a second visit too), and no more adding once the grid holds 10. */
  @Test
  public void galleryMultiSelectAndPhotoLimit() throws Exception {
    try (ActivityController<MainTabActivity> main = WaterMarkTest.loggedIn();
        ActivityController<CreateNewTopicActivity> c = compose("影评")) {
      // Ten gallery photos, added after compose has registered the provider.
      gallery(10);
      CreateNewTopicActivity a = c.get();
      ShadowActivity sa = shadowOf(a);
      pickFromAlbum(a, 0, 2);
      // Cover, two photos and the further entry make four.
      assertEquals(4, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());
      // The eight taps on positions 2..9 plus the two already checked come to ten, above the limit
      // of eight, hence the toast.
      pickFromAlbum(a, 2, 10); // the two picked come back checked
      assertEquals("[每次最多可以选择8张照片]", toast());
      // The grid stops at ten: the cover, eight photos and the further entry.
      assertEquals(10, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());
      a.findViewById(R.id.from_alumb).performClick();
      a.findViewById(R.id.from_camarer).performClick();
      // With the grid full, neither the album nor the camera starts anything.
      assertNull(sa.getNextStartedActivityForResult());
    }
  }

  static List<TextView> labels(AddTagsActivity t, boolean checked) {
    ViewGroup box = t.findViewById(R.id.label_container);
    List<TextView> out = new ArrayList<>();
    for (int i = 0; i < box.getChildCount(); i++) {
      // Each label carries its checked state as a Boolean tag under R.id.isBoolean.
      if ((Boolean) box.getChildAt(i).getTag(R.id.isBoolean) == checked) {
        out.add((TextView) box.getChildAt(i));
      }
    }
    return out;
  }

  @Test
  public void aPreselectedTagChecksOnlyItself() throws Exception {
    Session.login("13800000001", "123456");
    ArrayList<String> chosen = new ArrayList<>();
    chosen.add("科幻片");
    Intent in = new Intent().putExtra("card", NormalUtil.getCardsMap().get("电影")).putStringArrayListExtra("tagNames", chosen);
    try (ActivityController<AddTagsActivity> tc = Robolectric.buildActivity(AddTagsActivity.class, in).setup()) {
      AddTagsActivity t = tc.get();
      // The card's tags come from the backend, so the test waits until at least three unchecked
      // labels exist.
      Ui.idleUntil(() -> labels(t, false).size() >= 3);
      List<String> checked = new ArrayList<>();
      for (TextView l : labels(t, true)) checked.add(l.getText().toString());
      // the card's tag 科幻 lies inside the chosen name but was not chosen
      assertEquals("[科幻片]", checked.toString());
    }
  }

  /** The tag limits: the card's tags from the backend, a custom tag, at most five. */
  @Test
  public void chooseTagsAndCustomTagUpToFive() throws Exception {
    try (ActivityController<MainTabActivity> main = WaterMarkTest.loggedIn();
        ActivityController<CreateNewTopicActivity> c = compose("影评")) {
      CreateNewTopicActivity a = c.get();
      ShadowActivity sa = shadowOf(a);
      a.findViewById(R.id.add_btn).performClick();
      ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
      try (ActivityController<AddTagsActivity> tc = Robolectric.buildActivity(AddTagsActivity.class, pick.intent).setup()) {
        AddTagsActivity t = tc.get();
        Ui.idleUntil(() -> labels(t, false).size() >= 3);
        // The tag passed to the compose screen arrives already checked.
        assertEquals("影评", labels(t, true).get(0).getText().toString());
        t.findViewById(R.id.add_label).performClick();
        ShadowActivity.IntentForResult create = shadowOf(t).getNextStartedActivityForResult();
        try (ActivityController<UserCreateTagActivity> uc = Robolectric.buildActivity(UserCreateTagActivity.class, create.intent).setup()) {
          UserCreateTagActivity u = uc.get();
          type(u, R.id.tag, " ");
          bar(u, R.id.right_btn).performClick();
          // A tag of only a space is refused as invalid in length.
          assertEquals("[标签长度不合法]", toast());
          type(u, R.id.tag, "abcdefghijklmnopqrstuvwxyz");
          // The field keeps only the first 20 of the 26 letters typed.
          assertEquals(20, ((EditText) u.findViewById(R.id.tag)).getText().length());
          type(u, R.id.tag, "重温经典");
          bar(u, R.id.right_btn).performClick();
          assertTrue(u.isFinishing());
          // The custom tag comes back as the result and is added checked, so two are checked now.
          shadowOf(t).receiveResult(create.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        }
        assertEquals(2, labels(t, true).size());
        for (TextView l : labels(t, false)) {
          // Tapping every unchecked label stops having effect once five are checked.
          l.performClick();
        }
        assertEquals(5, labels(t, true).size());
        t.findViewById(R.id.add_label).performClick();
        // At five tags, adding a custom tag is refused with a toast and starts nothing.
        assertEquals("[每张卡片至多选择5个标签]", toast());
        assertNull(shadowOf(t).getNextStartedActivityForResult());
        labels(t, true).get(0).performClick();
        labels(t, false).get(0).performClick();
        // Unchecking one frees a slot, which the next tap fills, so the count is back at five.
        assertEquals(5, labels(t, true).size());
        bar(t, R.id.right_btn).performClick();
        // The five chosen tags go back to the compose screen.
        sa.receiveResult(pick.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
      }
      List<String> shown = Ui.texts(a.findViewById(R.id.tagList));
      assertEquals(5, shown.size());
      assertTrue(shown.contains("重温经典"));
      // With five tags the compose screen hides its add button.
      assertEquals(View.GONE, a.findViewById(R.id.add_btn).getVisibility());
    }
  }

  /** The place from the list of places near me, or from a search; it goes back to the compose screen. */
  @Test
  public void placeFromMapOrSearch() throws Exception {
    try (ActivityController<MainTabActivity> main = WaterMarkTest.loggedIn();
        ActivityController<CreateNewTopicActivity> c = compose("影评")) {
      CreateNewTopicActivity a = c.get();
      ShadowActivity sa = shadowOf(a);
      TextView place = a.findViewById(R.id.none_lbs_address);
      a.findViewById(R.id.none_lbs_address).performClick();
      ShadowActivity.IntentForResult map = sa.getNextStartedActivityForResult();
      assertEquals(CreaterMapGeoCoderActivity.class.getName(), map.intent.getComponent().getClassName());
      try (ActivityController<CreaterMapGeoCoderActivity> mc = Robolectric.buildActivity(CreaterMapGeoCoderActivity.class, map.intent).setup()) {
        CreaterMapGeoCoderActivity m = mc.get();
        ListView list = ((PullToRefreshListView) m.findViewById(R.id.listView)).getRefreshableView();
        // The nearby places load asynchronously; the idle then lets the list lay out its children
        // for getChildAt.
        Ui.idleUntil(() -> list.getAdapter().getCount() > 3);
        Ui.idle(100);
        // Child 1 is the first place after the header; its first text is the name that must come
        // back.
        String first = Ui.texts(list.getChildAt(1)).get(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking a place closes the map screen with the place as its result.
        assertTrue(m.isFinishing());
        sa.receiveResult(map.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(first, place.getText().toString());
      }
      a.findViewById(R.id.none_lbs_address).performClick();
      map = sa.getNextStartedActivityForResult();
      try (ActivityController<CreaterMapGeoCoderActivity> mc = Robolectric.buildActivity(CreaterMapGeoCoderActivity.class, map.intent).setup()) {
        CreaterMapGeoCoderActivity m = mc.get();
        Ui.idle(500);
        m.findViewById(R.id.temp_inflate_search_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.searchView)).setText("外滩");
        // The popup's cancelBtn is what runs the search for the typed text here, after which the
        // found list fills.
        popup.findViewById(R.id.cancelBtn).performClick();
        ListView found = ((PullToRefreshListView) popup.findViewById(R.id.list)).getRefreshableView();
        Ui.idleUntil(() -> found.getAdapter().getCount() > 2);
        Ui.idle(100);
        // Position 1 is the first result after the header, and it comes back as 外滩.
        found.performItemClick(found.getChildAt(1), 1, 1);
        assertTrue(m.isFinishing());
        sa.receiveResult(map.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
      }
      assertEquals("外滩", place.getText().toString());
    }
  }
}

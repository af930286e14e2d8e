/*
 * Walks a photo from a tag page through gallery and crop into the watermark screen, and on to
 * topic creation, under Robolectric. loggedIn opens the main tabs and waits for the card cache to
 * fill before pickAndCrop runs. pickAndCrop answers the gallery and crop requests with small
 * generated JPEGs and returns the intent that opens the watermark screen. The tests open that
 * screen with it and wait for the watermark strip to fill from the pack. They then choose a
 * watermark or a filter and check the intent that "next" starts. The StreamUriImageView shadow
 * lets the cropped file load into image views.
 */
package org.elroren.tcards.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.elroren.tcards.app.activity.CreateNewTopicActivity;
import org.elroren.tcards.app.activity.FriendCircleByTagActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.WaterMarkActivity;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.util.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

/** A picked and cropped photo on the watermark screen, the pack from the backend, "next". */
@RunWith(TcardsTestRunner.class)
@Config(shadows = WaterMarkTest.StreamUriImageView.class)
public class WaterMarkTest {
  @After
  public void resetLibraries() {
    Ui.reset();
  }

  /** ImageView.setImageURI decodes through file descriptors this JVM won't open: read the Uri as a stream. */
  @Implements(ImageView.class)
  public static class StreamUriImageView extends ShadowView {
    /**
     * The ImageView being shadowed; Robolectric injects it.
     */
    @RealObject ImageView view;

    @Implementation
    protected void setImageURI(Uri uri) throws Exception {
      try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
        view.setImageDrawable(Drawable.createFromStream(in, null));
      }
    }
  }

  /**
   * Writes a 64×64 single-colour JPEG at quality 90, creating parent folders first, and returns
   * the same file for chaining.
   */
  static File picture(File file, int color) throws Exception {
    file.getParentFile().mkdirs();
    Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    bmp.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  /** Logs in and opens the main tabs, as after LoginActivity; they fill the card cache. Close it after. */
  static ActivityController<MainTabActivity> loggedIn() throws Exception {
    Session.login("13800000001", "123456");
    ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
    // The main tabs load the user's cards asynchronously, and getMyCards stays null until the
    // cache is written.
    Ui.idleUntil(() -> new CacheCardsInfo().getMyCards() != null);
    return main;
  }

  /** The tag page's card button: gallery (rc 1), then crop (rc 3), then the watermark screen. */
  static Intent pickAndCrop() throws Exception {
    // Card 电影, type topic and search text 科幻; the search text comes back later in the tagName
    // extra.
    Intent in = new Intent().putExtra("cardName", "电影").putExtra("type", "topic").putExtra("searchString", "科幻");
    // The tag page is closed when this returns; only the intent it started is kept.
    try (ActivityController<FriendCircleByTagActivity> c = Robolectric.buildActivity(FriendCircleByTagActivity.class, in).setup()) {
      FriendCircleByTagActivity a = c.get();
      a.findViewById(R.id.card_icon_container).performClick();
      // The card button opens a popup; fromphotos picks the gallery, which must be started with
      // request code 1.
      shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromphotos).performClick();
      ShadowActivity sa = shadowOf(a);
      ShadowActivity.IntentForResult gallery = sa.getNextStartedActivityForResult();
      assertEquals(1, gallery.requestCode);
      File photo = picture(new File(FileUtils.getSDApplicationNormalPicDir(), "gallery.jpg"), Color.YELLOW);
      // Answers the gallery with the generated yellow picture; the page is then expected to start
      // a crop with request code 3.
      sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
      ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
      assertEquals(3, crop.requestCode);
      assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
      // The crop result carries no data, so the cropped picture is written to the avatar picture
      // file before the result arrives.
      picture(FileUtils.getSDApplicationAvatarPicFile(), Color.YELLOW);
      sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
      Intent next = sa.getNextStartedActivity();
      assertEquals(WaterMarkActivity.class.getName(), next.getComponent().getClassName());
      return next;
    }
  }

  @Test
  public void packFromBackendWatermarkAndNext() throws Exception {
    try (ActivityController<MainTabActivity> main = loggedIn();
        ActivityController<WaterMarkActivity> c = Robolectric.buildActivity(WaterMarkActivity.class, pickAndCrop()).setup()) {
      WaterMarkActivity a = c.get();
      ViewGroup strip = a.findViewById(R.id.water_mark_card_container);
      // Two entries in the strip mean the pack has been fetched and unpacked, which is why
      // 电影/1.html is checked next.
      Ui.idleUntil(() -> strip.getChildCount() == 2);
      assertTrue(new File(FileUtils.getSDApplicationWaterMarkExtractorFileDir(), "电影/1.html").exists());
      strip.getChildAt(1).performClick();
      WebView web = a.findViewById(R.id.webView);
      // Tapping the second entry loads 电影/2.html; the last loaded URL is the assertion message, so
      // a failure shows it.
      assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("电影/2.html"));
      // Lets delayed posts run before "next" is pressed.
      Ui.idle(100);
      a.findViewById(R.id.right_btn).performClick();
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(CreateNewTopicActivity.class.getName(), next.getComponent().getClassName());
      // With a watermark chosen, the search text appears twice in tagName, unlike the filter path
      // below.
      assertEquals("科幻,科幻", next.getStringExtra("tagName"));
      assertEquals("电影", ((Card) next.getParcelableExtra("card")).cardName);
      Photo cover = next.getParcelableExtra("covers");
      // The cover's imageURL is a file Uri, and its file must hold data.
      assertTrue(new File(Uri.parse(cover.imageURL).getPath()).length() > 0);
      assertTrue(a.isFinishing());
    }
  }

  /** A pack already unpacked is used again at once, no download; a filter, then "next" saves it. */
  @Test
  public void currentPackNotFetchedAgainFilterThenNext() throws Exception {
    try (ActivityController<MainTabActivity> main = loggedIn()) {
      // The same intent opens the screen twice; the first opening fetches and unpacks the pack.
      Intent in = pickAndCrop();
      try (ActivityController<WaterMarkActivity> c = Robolectric.buildActivity(WaterMarkActivity.class, in).setup()) {
        ViewGroup strip = c.get().findViewById(R.id.water_mark_card_container);
        Ui.idleUntil(() -> strip.getChildCount() == 2);
      }
      File zip = new File(FileUtils.getSDApplicationWaterMarkFileDir(), "watermark.zip");
      // Marks the zip with modified time 1000 ms; a new download would change it, which the last
      // assert catches.
      zip.setLastModified(1000);
      try (ActivityController<WaterMarkActivity> c = Robolectric.buildActivity(WaterMarkActivity.class, in).setup()) {
        WaterMarkActivity a = c.get();
        // No wait here: straight after setup, the strip must already hold both entries from the
        // unpacked pack.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.water_mark_card_container)).getChildCount());
        a.findViewById(R.id.lvjing_btn).performClick();
        ViewGroup filters = a.findViewById(R.id.lvjing_mark_card_container);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // The filter button shows a strip of 9 filters; index 6, the seventh, is chosen.
        assertEquals(9, filters.getChildCount());
        filters.getChildAt(6).performClick();
        a.findViewById(R.id.right_btn).performClick();
        // With a filter, "next" finishes only after saving the image, so the test waits for
        // finishing; the image lands in Pictures/GPUImageView.
        Ui.idleUntil(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateNewTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("科幻", next.getStringExtra("tagName"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "GPUImageView/WaterMark_GPUImageView.jpg").exists());
      }
      // The zip still has time 1000, so the second opening didn't fetch the pack again.
      assertEquals(1000, zip.lastModified());
    }
  }
}

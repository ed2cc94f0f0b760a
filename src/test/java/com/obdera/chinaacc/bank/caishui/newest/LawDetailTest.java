package com.obdera.chinaacc.bank.caishui.newest;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static com.obdera.chinaacc.bank.caishui.TestSupport.nothingInFlight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.net.FileDownloader;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.BigImageActicity;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.LoadWebViewActivity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.LawServer;

/** The law detail page, its favourite star, big image, linked pages and attachments. */
@RunWith(RobolectricTestRunner.class)
public class LawDetailTest {
    /**
     * No port is given, so URLs built from it use the default HTTP port; every expected URL below
     * is built from this prefix.
     */
    private static final String HOST = "http://127.0.0.1";

    @Before
    public void setUp() throws Exception {
        LawServer.start();
        // Downloads and image saves write to external storage, so it is mounted for each test;
        // attachmentDownloadsOpensAndIsRecorded sets it to MEDIA_REMOVED to reach the failure
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.freshStart();
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        idleUntil(TestSupport::nothingInFlight);
    }

    /** A row of a Newest column (in MainActivity) opens the detail page, titled by sort, showing the law's page. */
    @Test
    public void columnRowOpensDetail() {
        Activity main = NewestTabTest.openTab();
        // Indexed by i - 1: column 1 gives 法规详情 and column 2 gives 政策解读详情; column 0 is not
        // exercised.
        String[] titles = {"法规详情", "政策解读详情"};
        for (int i = 1; i < 3; i++) {
            ((ListView) NewestTabTest.column(main, i).findViewById(R.id.lv_area_newest_law)).performItemClick(null, 0, 0);
            // getNextStartedActivity takes the intent off the queue, so the next loop pass reads
            // the intent from the next column's click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            LawDetail law = (LawDetail) intent.getSerializableExtra("lawEntity");
            Activity detail = Robolectric.buildActivity(ListItemInfoActivity.class, intent).setup().get();
            assertEquals(titles[i - 1], ((TextView) detail.findViewById(R.id.title)).getText().toString());
            assertEquals(HOST + "/law/" + law.getLawId() + ".shtml", webOf(detail).getLastLoadedUrl());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.title_right_img).getVisibility());
        }
    }

    /** Logged out, the star asks to log in; logged in it adds, then removes, on the server and locally. */
    @Test
    public void favouriteToggle() {
        Activity detail = openDetail("3", "1");
        ImageView star = detail.findViewById(R.id.title_right_img);
        // After freshStart no user is stored, so the star shows the login dialog instead of
        // changing the favourite.
        star.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("登录账号能更好的保存您收藏的法规", ((TextView) login.findViewById(R.id.login_text)).getText().toString());
        login.findViewById(R.id.tv_please_login_btn_login).performClick();
        assertEquals("com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity",
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Setting a user name and uid is what the star treats as logged in from here on.
        AppPreferences.getInstance().setUserName("test001");
        AppPreferences.getInstance().setUid("10001");
        FavoriteDao favourites = new FavoriteDao(detail);
        star.performClick();
        // Waits for both the local row and the end of the server request, so the drawable and
        // broadcast checks run after the whole add has finished.
        assertTrue(idleUntil(() -> favourites.queryFavorite("3") != null && nothingInFlight()));
        assertEquals(R.drawable.title_yishoucang, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("com.obdera.chinaacc.bank.caishui.refreshMyFavourite",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        star.performClick();
        assertTrue(idleUntil(() -> favourites.queryFavorite("3") == null && nothingInFlight()));
        assertEquals(R.drawable.title_shoucang, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The removal sends a second refresh broadcast, one for each toggle.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    /** A quick tap on an image opens the zoomable view; save stores it; a tap on the photo closes it. */
    @Test
    public void bigImageOpensAndSaves() {
        Activity detail = openDetail("1", "1");
        WebView web = detail.findViewById(R.id.webView);
        String image = HOST + "/files/img/l1.png";
        // The hit test result is set before the touch, so the WebView's touch handling sees an
        // image at the tapped spot.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The finger moves only 2 and 1 pixels and lifts 50 ms after touching down, which counts
        // as the quick tap that opens the big image.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 22, 21, 0));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigImageActicity.class.getName(), intent.getComponent().getClassName());
        assertEquals(image, intent.getStringExtra("imgurl"));

        Activity big = Robolectric.buildActivity(BigImageActicity.class, intent).setup().get();
        ImageView photo = big.findViewById(R.id.iv_webview);
        // The photo is fetched from the server in the background, so save is pressed only once a
        // drawable is set and no request remains.
        assertTrue(idleUntil(() -> photo.getDrawable() != null && nothingInFlight()));
        big.findViewById(R.id.save).performClick();
        assertTrue(idleUntil(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // The saved file keeps the URL's last segment, l1.png, under caishui/images on external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "caishui/images/l1.png");
        // Length equality with the file the server serves, read relative to the working directory,
        // shows the whole image was written.
        assertEquals(new File("stubs/server/data/files/img/l1.png").length(), saved.length());

        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        // A tap with no movement within 40 ms on the photo finishes the big image activity.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 30, 30, 0));
        assertTrue(big.isFinishing());
    }

    /** A page link opens LoadWebViewActivity; its back button walks the web history, then closes. */
    @Test
    public void linkedPageWalksBack() {
        Activity detail = openDetail("40", "2");
        WebView web = detail.findViewById(R.id.webView);
        String link = HOST + "/law/41.shtml";
        // true means the detail page takes the link itself and starts LoadWebViewActivity rather
        // than loading it in its own WebView; the law's sort "2" is passed on.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoadWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("sort"));

        Activity page = Robolectric.buildActivity(LoadWebViewActivity.class, intent).setup().get();
        assertEquals("政策解读详情", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView pageWeb = page.findViewById(R.id.webView);
        assertEquals(link, shadowOf(pageWeb).getLastLoadedUrl());
        // The page's own link stays in this WebView (the client does not hand it out), so it joins the history.
        WebViewClient client = shadowOf(pageWeb).getWebViewClient();
        String next = HOST + "/law/42.shtml";
        assertFalse(client.shouldOverrideUrlLoading(pageWeb, next));
        // The shadow loads no real pages, so the history is filled by hand with two entries,
        // giving the first back click a page to return to.
        shadowOf(pageWeb).pushEntryToHistory(link);
        shadowOf(pageWeb).pushEntryToHistory(next);

        page.findViewById(R.id.title_left).performClick();
        assertEquals(1, shadowOf(pageWeb).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With one step already taken back, this click finds no page to go back to and finishes
        // the activity.
        page.findViewById(R.id.title_left).performClick();
        assertTrue(page.isFinishing());
    }

    /** A file link downloads with progress, opens the file and is recorded; a second tap opens it at once. */
    @Test
    public void attachmentDownloadsOpensAndIsRecorded() {
        Activity detail = openDetail("1", "1");
        WebView web = detail.findViewById(R.id.webView);
        String url = HOST + "/files/att/cs2016-36-fujian1.txt";
        // A .txt file link starts a download, and the progress dialog is already showing when the
        // call returns.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it from the queue.
        assertTrue(idleUntil(() -> (opened[0] = shadowOf(detail).getNextStartedActivity()) != null));
        // The file is stored under caishui/download with the URL's last segment as its name.
        File file = new File(Environment.getExternalStorageDirectory(), "caishui/download/cs2016-36-fujian1.txt");
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(Uri.fromFile(file), opened[0].getData());
        assertEquals(new File("stubs/server/data/files/att/cs2016-36-fujian1.txt").length(), file.length());
        assertFalse(progress.isShowing());
        // The attachment URL is recorded under the law's id, "1", which is what the second tap
        // below checks before downloading.
        assertEquals(url, new LocalDataStore(detail).findDownloadPath("1"));

        // The second tap finds the recorded download, shows the toast and starts the viewer at
        // once, so no idleUntil is needed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertEquals("附件已下载，直接打开", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(file), shadowOf(detail).getNextStartedActivity().getData());

        // Storage is removed before law 2 opens, so its attachment is refused at once with the SD
        // card toast instead of downloading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WebView noCard = openDetail("2", "1").findViewById(R.id.webView);
        shadowOf(noCard).getWebViewClient().shouldOverrideUrlLoading(noCard, HOST + "/files/att/zj2016-14-banfa.txt");
        assertEquals("下载失败，请检查SD卡", ShadowToast.getTextOfLatestToast());
    }

    /** A missing file fails and leaves no file to be taken as downloaded; two downloads at once each open their own file. */
    @Test
    public void attachmentFailureAndTwoDownloads() {
        Activity detail = openDetail("1", "1");
        WebView web = detail.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        File dir = new File(Environment.getExternalStorageDirectory(), "caishui/download");
        // The server has no none.txt; after the failure toast the file must not exist, or a later
        // tap could take it as downloaded.
        client.shouldOverrideUrlLoading(web, HOST + "/files/att/none.txt");
        assertTrue(idleUntil(() -> "下载附件失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(dir, "none.txt").exists());
        String[] error = new String[1];
        // FileDownloader is driven directly with the URL, the directory with a trailing slash, the
        // file name and 0, so its error listener can be checked; that listener must fire and leave
        // no none.png behind.
        FileDownloader downloader = new FileDownloader(detail, HOST + "/files/img/none.png", dir + "/", "none.png", 0);
        downloader.setOnErrorListener(result -> error[0] = result);
        downloader.start();
        assertTrue(idleUntil(() -> error[0] != null));
        assertFalse(new File(dir, "none.png").exists());

        // Two downloads start back to back and may finish in either order, so both opened URIs are
        // collected and checked with contains.
        client.shouldOverrideUrlLoading(web, HOST + "/files/att/cs2016-36-fujian1.txt");
        client.shouldOverrideUrlLoading(web, HOST + "/files/att/jcs2016-1-biao.txt");
        List<Uri> opened = new ArrayList<>();
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            // ArrayList.add returns true, so the condition holds only once two intents are
            // collected; each poll takes at most one intent off the queue.
            return next != null && opened.add(next.getData()) && opened.size() == 2;
        }));
        assertTrue(opened.contains(Uri.fromFile(new File(dir, "cs2016-36-fujian1.txt"))));
        assertTrue(opened.contains(Uri.fromFile(new File(dir, "jcs2016-1-biao.txt"))));
    }

    /**
     * Builds the detail screen as a column row would, with a file path matching the server's law
     * path and a sort that chooses the title, for example id "40" and sort "2".
     */
    private static Activity openDetail(String id, String sort) {
        LawDetail law = new LawDetail();
        law.setLawId(id);
        law.setTitle("法规" + id);
        law.setFilePath(HOST + "/law/" + id + ".shtml");
        law.setSort(sort);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListItemInfoActivity.class).putExtra("lawEntity", law);
        return Robolectric.buildActivity(ListItemInfoActivity.class, intent).setup().get();
    }

    private static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }
}

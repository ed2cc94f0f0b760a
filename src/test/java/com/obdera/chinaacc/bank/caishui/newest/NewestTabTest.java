/*
 * Drives the app's Newest tab under Robolectric and checks the carousel, the three law columns and
 * the "more" list. Each test starts MainActivity, or MoreLawListActivity directly, then runs the
 * main looper through idleUntil until the awaited views exist and no request is pending. It then
 * checks views, the banner and law caches (BannerDao, LawDao) and the intents the screens started.
 * The helpers turn views into numbers: column picks a child of the column container, dataRows
 * counts the adapter wrapped inside the header and footer adapter, and footer reaches the footer's
 * inner layout. setBaseUrl swaps the configured base address and returns the old one, so a test
 * can make requests fail and then restore it.
 */
package com.obdera.chinaacc.bank.caishui.newest;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static com.obdera.chinaacc.bank.caishui.TestSupport.nothingInFlight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.config.UpdateRecord;
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.newest.network.CarouselFetcher;
import com.obdera.chinaacc.bank.caishui.newest.storage.BannerDao;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.newest.ui.MoreLawListActivity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Newest tab (carousel, columns, more list) from MainActivity, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewestTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // the cross-promotion prompt was declined today, so only this tab's dialogs can show
        UpdateRecord.setLastUpdateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        idleUntil(TestSupport::nothingInFlight);
    }

    /** The carousel shows the server's banners, turns every 4 s with its dots, caches them, and a tap opens the banner's law. */
    @Test
    public void carouselShowsCachesAndOpensBanner() {
        MainActivity main = openTab();
        ViewGroup dots = main.findViewById(R.id.ll_dianviewGroup);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_shuffling_view).getVisibility());
        // The server supplies four banners here, so four dots are built. Dot 0 starts with
        // banner_point1, and the later check shows that this drawable follows the current page.
        assertEquals(4, dots.getChildCount());
        assertEquals(R.drawable.banner_point1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Loading writes the banners to the local database in server order, so the first cached
        // row carries id "1".
        ArrayList<BannerItem> cached = new BannerDao(main).queryBanners();
        assertEquals(4, cached.size());
        assertEquals("1", cached.get(0).getBannerId());
        ViewPager pager = main.findViewById(R.id.child_viewpager);
        ImageView page = (ImageView) pager.getChildAt(0);
        // The page image is set only after more looper work, so the test waits for it before
        // moving the clock.
        assertTrue(idleUntil(() -> page.getDrawable() != null));
        // Advancing the main looper's clock by 4 seconds fires one carousel turn: page 0 becomes
        // page 1 and banner_point1 moves to dot 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.banner_point1, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // A tap on the shown page starts the detail screen. The law's file path is built from its
        // id, so an id of 7 gives a path ending in /law/7.shtml.
        page.performClick();
        LawDetail law = opened(main);
        assertEquals("http://127.0.0.1/law/" + law.getLawId() + ".shtml", law.getFilePath());
    }

    /** Regional, central and policy-reading columns with headings, region label and rows from the cache. */
    @Test
    public void columnsShowTheThreeTypes() {
        MainActivity main = openTab();
        String[] headings = {"地区最新法规", "中央最新法规", "最新政策解读"};
        // Column order is fixed: index 0 is regional, 1 is central and 2 is policy reading. Each
        // column's list shows four cached rows.
        for (int i = 0; i < 3; i++) {
            assertEquals(headings[i], text(column(main, i), R.id.tv_law));
            assertEquals(4, ((ListView) column(main, i).findViewById(R.id.lv_area_newest_law)).getCount());
        }
        // After freshStart the regional column's label reads 全国, and its location row is visible.
        assertEquals("全国", text(column(main, 0), R.id.tv_location));
        assertEquals(View.VISIBLE, column(main, 0).findViewById(R.id.rl_newest_location).getVisibility());
        // The first cached law of type "2" must be the first row the central column renders.
        // getView with a null convertView builds a new row view for the comparison.
        LawDetail first = new LawDao(main).queryLawsByType("2").get(0);
        ListView central = column(main, 1).findViewById(R.id.lv_area_newest_law);
        assertEquals(first.getTitle(), ((TextView) central.getAdapter().getView(0, null, central)).getText().toString());
        // The regional column has rows, so the empty-region dialog must not appear.
        assertFalse(anyDialogShowing());
    }

    /** "More" on the central column: 15 rows, load-more brings the rest, pull-down starts over, a row opens its law. */
    @Test
    public void moreListPagesFromTheColumn() {
        MainActivity main = openTab();
        // Under Robolectric the click only records the started intent, so the test builds
        // MoreLawListActivity from that intent itself.
        column(main, 1).findViewById(R.id.check_more).performClick();
        Activity list = Robolectric.buildActivity(MoreLawListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        XListView rows = list.findViewById(R.id.xlv_check_more_list);
        // The first page holds 15 rows. The nothingInFlight check means no later reply can change
        // the count after it is read.
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && nothingInFlight()));
        assertEquals("中央最新法规", ((TextView) list.findViewById(R.id.title)).getText().toString());
        loadMore(rows);
        // The second page adds 8 rows, giving 15 + 8 = 23. A page shorter than 15 is the last one.
        assertTrue(idleUntil(() -> dataRows(rows) == 23 && nothingInFlight()));
        // A drag built by hand: down at y=10, a move to y=300 and up at y=300 pull the list down
        // by 290 pixels, which starts XListView's refresh.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        // The refresh drops the loaded pages and reloads page 1, so the count falls from 23 back
        // to 15.
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && nothingInFlight()));
        // The pull-down header takes no room when nobody pulls.
        assertEquals(0, rows.getChildAt(0).getHeight());

        // Position 1 is the first data row, because position 0 is the pull-down header. The click
        // with a null view still reaches the item click listener.
        rows.performItemClick(null, 1, 0);
        assertEquals(((LawDetail) rows.getAdapter().getItem(1)).getLawId(), opened(list).getLawId());
    }

    /** Offline: a toast, banners and columns from the cache (one banner shown alone, opening its law); "more" lists the cached rows, with nothing further to load. */
    @Test
    public void offlineUsesTheCache() {
        // A first online start fills the banner cache. The cache is then cut down to the second
        // banner only, so the offline start has exactly one banner to show.
        BannerDao banners = new BannerDao(openTab());
        BannerItem second = banners.queryBanners().get(1);
        banners.clearBanners();
        banners.insertBanner(second);
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // The second MainActivity is started offline, so it reads banners and columns from the
        // cache.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.nonet_checkcache)));
        ImageView banner = main.findViewById(R.id.iv_banner_one);
        assertTrue(idleUntil(() -> banner.getDrawable() != null));
        // With a single banner the pager is hidden and iv_banner_one shows that banner instead.
        assertEquals(View.GONE, main.findViewById(R.id.child_viewpager).getVisibility());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_newest_law_column)).getChildCount());
        assertFalse(anyDialogShowing());
        banner.performClick();
        // Offline, the detail screen gets the cached banner's link URL as the law's file path.
        assertEquals(second.getLinkUrl(), opened(main).getFilePath());

        column(main, 2).findViewById(R.id.check_more).performClick();
        Activity list = Robolectric.buildActivity(MoreLawListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        XListView rows = list.findViewById(R.id.xlv_check_more_list);
        // The policy-reading list shows its four cached rows. After load-more, the footer's first
        // child is hidden, which is the list's end state offline.
        assertEquals(4, dataRows(rows));
        loadMore(rows);
        assertEquals(View.GONE, footer(rows).getChildAt(0).getVisibility());
    }

    /** A region without regional laws: the non-cancellable "being collected" dialog; the other columns stay. */
    @Test
    public void emptyRegionalColumnShowsDialog() {
        // The province is stored locally under id 2 with the name 天津, and the location is set by
        // name only. The check after openTab shows that the tab resolved the id "2" from the name.
        Province tianjin = new Province();
        tianjin.setProvinceId(2);
        tianjin.setProvinceName("天津");
        tianjin.setProvinceEname("tianjin");
        new LocalDataStore(BaseApplication.appContext).saveProvince(tianjin);
        AppPreferences.getInstance().setLocationCityName("天津");

        MainActivity main = openTab();
        assertEquals("2", AppPreferences.getInstance().getLocationCityNameId());
        // With no regional laws, the regional column is dropped. The central column moves to index
        // 0 and two columns remain.
        assertEquals("中央最新法规", text(column(main, 0), R.id.tv_law));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_newest_law_column)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so back or an outside touch leaves it open. Only its OK
        // button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("您选择的地区是天津,该地区的法规正在收录中，暂不显示该地区法规", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Server unreachable: error layout, loading dialog closed; retry brings each column once. */
    @Test
    public void failedLoadOffersRetry() {
        // The base URL points at an address where every request fails. The previous URL is kept so
        // it can be restored for the retry.
        String baseUrl = setBaseUrl("http://127.0.0.1:9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadErrLayout error = main.findViewById(R.id.loadErrolayout);
        // Waiting until nothing is in flight ensures that every failing request has reported
        // before the dialog check.
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE && nothingInFlight()));
        assertFalse(anyDialogShowing());

        // The URL is restored before the retry, so the retried requests reach the working server.
        setBaseUrl(baseUrl);
        ViewGroup columns = main.findViewById(R.id.ll_newest_law_column);
        error.getFindView().performClick();
        assertTrue(idleUntil(() -> columns.getChildCount() > 0 && nothingInFlight()));
        // Exactly three columns after one retry: no column left over from the failed load is
        // counted twice.
        assertEquals(3, columns.getChildCount());
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(anyDialogShowing());
    }

    /** Paging: an empty next page keeps the rows and ends the footer; a failed page retries from page 1; no laws → no-data view. */
    @Test
    public void pagingEndsRetriesAndShowsNoData() {
        // MoreLawListActivity is opened directly with type "1" and location id "0", without
        // MainActivity.
        AppPreferences.getInstance().setLocationCityNameId("0");
        Activity list = Robolectric.buildActivity(MoreLawListActivity.class, new Intent().putExtra("type", "1")).setup().get();
        XListView rows = list.findViewById(R.id.xlv_check_more_list);
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && nothingInFlight()));
        loadMore(rows);
        // This list's second page holds one row: 15 + 1 = 16.
        assertTrue(idleUntil(() -> dataRows(rows) == 16 && nothingInFlight()));
        // A third load-more gets an empty page. The 16 rows stay, the list stays visible instead
        // of the no-data view, and the footer reads 已全部加载完成.
        loadMore(rows);
        assertTrue(idleUntil(TestSupport::nothingInFlight));
        assertEquals(16, dataRows(rows));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.fl_no_data_view).getVisibility());
        assertEquals("已全部加载完成", ((TextView) footer(rows).getChildAt(1)).getText().toString());

        String baseUrl = setBaseUrl("http://127.0.0.1:9");
        // With a failing base URL, load-more replaces the list with the error layout.
        loadMore(rows);
        LoadErrLayout error = list.findViewById(R.id.loadErrolayout);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE && nothingInFlight()));
        setBaseUrl(baseUrl);
        // Retry restarts from page 1 and shows 15 rows, not 17. Paging then continues to 16 as
        // before.
        error.getFindView().performClick();
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && nothingInFlight()));
        loadMore(rows);
        assertTrue(idleUntil(() -> dataRows(rows) == 16 && nothingInFlight()));

        // Location id "2" has no regional laws, so the same list opens on the no-data view with
        // the list hidden.
        AppPreferences.getInstance().setLocationCityNameId("2");
        Activity empty = Robolectric.buildActivity(MoreLawListActivity.class, new Intent().putExtra("type", "1")).setup().get();
        assertTrue(idleUntil(() -> empty.findViewById(R.id.fl_no_data_view).getVisibility() == View.VISIBLE && nothingInFlight()));
        assertEquals(View.GONE, empty.findViewById(R.id.xlv_check_more_list).getVisibility());
    }

    /** A reply without the expected fields (the area list's here) is a failure: the carousel reports 101 and keeps its cache; the more list offers retry. */
    @Test
    public void malformedReplyIsAFailure() {
        MainActivity main = openTab();
        // Every request now goes to the area-list endpoint, and the path the app adds ends up
        // after x=. Each reply therefore lacks the fields the carousel and the more list parse.
        String baseUrl = setBaseUrl("http://127.0.0.1/api/law/getAreaList.shtm?x=");
        // A one-element array lets the lambda store the handler's message code, because a lambda
        // may only capture effectively final locals.
        int[] what = {0};
        new CarouselFetcher(main, msg -> what[0] = msg.what).load();
        assertTrue(idleUntil(() -> what[0] == 101 && nothingInFlight()));
        // The failure leaves the four cached banners in place.
        assertEquals(4, new BannerDao(main).queryBanners().size());
        Activity list = Robolectric.buildActivity(MoreLawListActivity.class, new Intent().putExtra("type", "2")).setup().get();
        assertTrue(idleUntil(() -> list.findViewById(R.id.loadErrolayout).getVisibility() == View.VISIBLE && nothingInFlight()));
        // The base URL is restored so that settle waits on requests sent to the working base URL.
        setBaseUrl(baseUrl);
    }

    /** The tab's view made anew (fragment detached and attached) shows the banner pages again. */
    @Test
    public void recreatedViewShowsBanners() {
        MainActivity main = openTab();
        NewestFragment newest = TestSupport.fragment(main, NewestFragment.class);
        // Detaching destroys the fragment's view, and attaching builds a new one, so the same
        // fragment instance runs onCreateView again.
        main.getSupportFragmentManager().beginTransaction().detach(newest).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(newest).commitNow();
        // The dots are looked up again because the old ViewGroup was discarded with the old view.
        // Four dots show that the banners were bound to the new pager.
        ViewGroup dots = main.findViewById(R.id.ll_dianviewGroup);
        assertTrue(idleUntil(() -> dots.getChildCount() == 4 && nothingInFlight()));
        assertTrue(((ViewGroup) main.findViewById(R.id.child_viewpager)).getChildCount() > 0);
    }

    /** Starts the app's main screen (Newest tab first) and waits for its columns. */
    static MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup columns = main.findViewById(R.id.ll_newest_law_column);
        // Columns are added only after their data arrives. A non-empty container with no pending
        // request marks the tab as fully loaded.
        assertTrue(idleUntil(() -> columns.getChildCount() > 0 && nothingInFlight()));
        return main;
    }

    static View column(Activity main, int index) {
        // Returns null when the container has fewer than index + 1 children.
        return ((ViewGroup) main.findViewById(R.id.ll_newest_law_column)).getChildAt(index);
    }

    /** The law handed to the detail screen that {@code from} started last. */
    static LawDetail opened(Activity from) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is seen by one call only.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ListItemInfoActivity.class.getName(), intent.getComponent().getClassName());
        return (LawDetail) intent.getSerializableExtra("lawEntity");
    }

    private static String setBaseUrl(String url) {
        // Properties.setProperty returns the previous value, which callers keep to restore the
        // base URL later.
        return (String) ConfigManager.getInstance().getProperties().setProperty("baseurl", url);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int dataRows(ListView list) {
        // The list's adapter wraps the data adapter together with header and footer views.
        // Counting the wrapped adapter gives data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Clicks the list's footer ("点击查看更多"), as the user does to load the next page. */
    private static void loadMore(ListView list) {
        footer(list).performClick();
    }

    private static ViewGroup footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the adapter's last position. Its view's first child is the layout whose
        // child 0 is hidden at the end of an offline list and whose child 1 holds the status text.
        return (ViewGroup) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    private static boolean anyDialogShowing() {
        // getShownDialogs keeps dialogs that were shown and later dismissed, so each one is
        // checked with isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return true;
            }
        }
        return false;
    }

}

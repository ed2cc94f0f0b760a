package com.obdera.chinaacc.bank.caishui.newest;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.newest.storage.BannerDao;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.newest.ui.MoreLawListActivity;
import com.obdera.chinaacc.bank.caishui.newest.view.AutoScrollViewPager;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LawServer;

/** Jobs 6-8 (Newest tab: carousel, columns, more list) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewestTabTest {

    /** Hosts the Newest tab the way MainActivity does (added once into id_content). */
    public static class TabHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            getSupportFragmentManager().beginTransaction().add(R.id.id_content, new NewestFragment()).commit();
        }
    }

    @Before
    public void setUp() throws Exception {
        LawServer.start();
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Job 6: the carousel shows the server's banners, caches them, and a tap opens the banner's law. */
    @Test
    public void carouselShowsCachesAndOpensBanner() {
        Activity tab = openTab();
        AutoScrollViewPager pager = tab.findViewById(R.id.child_viewpager);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fl_shuffling_view).getVisibility());
        assertEquals(4, ((ViewGroup) tab.findViewById(R.id.ll_dianviewGroup)).getChildCount());
        ArrayList<BannerItem> cached = new BannerDao(tab).queryBanners();
        assertEquals("1", cached.get(0).getBannerId());
        assertEquals(4, cached.size());
        final ImageView page = (ImageView) pager.getChildAt(0);
        assertTrue(idleUntil(() -> page.getDrawable() != null));

        page.performClick();
        LawDetail law = (LawDetail) shadowOf(tab).getNextStartedActivity().getSerializableExtra("lawEntity");
        assertEquals("http://127.0.0.1/law/" + law.getTitle() + ".shtml", law.getSummary());
    }

    /** Job 7: regional, central and policy-reading columns with headings, region label and rows from the cache. */
    @Test
    public void columnsShowTheThreeTypes() {
        Activity tab = openTab();
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        assertEquals(3, columns.getChildCount());
        String[] headings = {"地区最新法规", "中央最新法规", "最新政策解读"};
        for (int i = 0; i < 3; i++) {
            assertEquals(headings[i], text(columns.getChildAt(i), R.id.tv_law));
            assertEquals(4, ((ListView) columns.getChildAt(i).findViewById(R.id.lv_area_newest_law)).getCount());
        }
        assertEquals("全国", text(columns.getChildAt(0), R.id.tv_location));
        assertEquals(View.VISIBLE, columns.getChildAt(0).findViewById(R.id.rl_newest_location).getVisibility());
        LawDetail first = new LawDao(tab).queryLawsByType("2").get(0);
        ListView central = columns.getChildAt(1).findViewById(R.id.lv_area_newest_law);
        assertEquals(first.getSource(), ((TextView) central.getAdapter().getView(0, null, central)).getText().toString());
        assertEquals("http://127.0.0.1/law/" + first.getTitle() + ".shtml", first.getSummary());
        assertFalse(anyDialogShowing());
    }

    /** Job 8: "more" on the central column opens its list: 15 rows, then load-more brings the rest. */
    @Test
    public void moreListPagesFromTheColumn() {
        Activity tab = openTab();
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        columns.getChildAt(1).findViewById(R.id.check_more).performClick();
        Intent more = shadowOf(tab).getNextStartedActivity();
        assertEquals("2", more.getStringExtra("type"));

        Activity list = Robolectric.buildActivity(MoreLawListActivity.class, more).setup().get();
        XListView rows = list.findViewById(R.id.xlv_check_more_list);
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && queueEmpty()));
        assertEquals("中央最新法规", ((TextView) list.findViewById(R.id.title)).getText().toString());
        loadMore(rows);
        assertTrue(idleUntil(() -> dataRows(rows) == 23 && queueEmpty()));

        rows.performItemClick(null, 1, 0);
        LawDetail law = (LawDetail) shadowOf(list).getNextStartedActivity().getSerializableExtra("lawEntity");
        assertEquals(((LawDetail) rows.getAdapter().getItem(1)).getTitle(), law.getTitle());
    }

    /** Offline: a toast, banners and columns from the cache; the more list reads the cached rows of its type. */
    @Test
    public void offlineUsesTheCache() {
        openTab();
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity tab = Robolectric.buildActivity(TabHost.class).setup().get();
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        assertTrue(idleUntil(() -> ((ViewGroup) tab.findViewById(R.id.ll_dianviewGroup)).getChildCount() == 4));
        assertEquals(3, columns.getChildCount());
        assertFalse(anyDialogShowing());

        Activity list = Robolectric.buildActivity(MoreLawListActivity.class,
                new Intent().putExtra("type", "3")).setup().get();
        assertEquals(4, dataRows(list.findViewById(R.id.xlv_check_more_list)));
    }

    /** A region without regional laws: the non-cancellable "being collected" dialog; the other columns stay. */
    @Test
    public void emptyRegionalColumnShowsDialog() {
        Province tianjin = new Province();
        tianjin.setProvinceId(2);
        tianjin.setProvinceName("天津");
        tianjin.setProvinceEname("tianjin");
        new LocalDataStore(BaseApplication.appContext).saveProvince(tianjin);
        AppPreferences.getInstance().setLocationCityName("天津");

        Activity tab = openTab();
        assertEquals("2", AppPreferences.getInstance().getLocationCityNameId());
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        assertEquals("中央最新法规", text(columns.getChildAt(0), R.id.tv_law));
        assertEquals(2, columns.getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("您选择的地区是天津,该地区的法规正在收录中，暂不显示该地区法规",
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.ok_tv).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Server unreachable: error layout, loading dialog closed; retry brings each column once. */
    @Test
    public void failedLoadOffersRetry() {
        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        Activity tab = Robolectric.buildActivity(TabHost.class).setup().get();
        View error = tab.findViewById(R.id.loadErrolayout);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE && queueEmpty()));
        assertFalse(anyDialogShowing());

        ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        ((com.obdera.chinaacc.bank.caishui.view.LoadErrLayout) error).getFindView().performClick();
        assertTrue(idleUntil(() -> columns.getChildCount() > 0 && queueEmpty()));
        assertEquals(3, columns.getChildCount());
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(anyDialogShowing());
    }

    /** Paging: the empty page after the last keeps the rows and ends the footer; a failed page is retried from page 1. */
    @Test
    public void pagingEndsAndRetryStartsOver() {
        AppPreferences.getInstance().setLocationCityNameId("0");
        Activity list = Robolectric.buildActivity(MoreLawListActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        XListView rows = list.findViewById(R.id.xlv_check_more_list);
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && queueEmpty()));
        loadMore(rows);
        assertTrue(idleUntil(() -> dataRows(rows) == 16 && queueEmpty()));
        loadMore(rows);
        assertTrue(idleUntil(this::queueEmpty));
        assertEquals(16, dataRows(rows));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.fl_no_data_view).getVisibility());
        assertEquals("已全部加载完成", footerText(rows));

        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        loadMore(rows);
        View error = list.findViewById(R.id.loadErrolayout);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE && queueEmpty()));
        ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        ((com.obdera.chinaacc.bank.caishui.view.LoadErrLayout) error).getFindView().performClick();
        assertTrue(idleUntil(() -> dataRows(rows) == 15 && queueEmpty()));
        loadMore(rows);
        assertTrue(idleUntil(() -> dataRows(rows) == 16 && queueEmpty()));
    }

    private Activity openTab() {
        Activity tab = Robolectric.buildActivity(TabHost.class).setup().get();
        ViewGroup columns = tab.findViewById(R.id.ll_newest_law_column);
        assertTrue(idleUntil(() -> columns.getChildCount() > 0 && queueEmpty()));
        return tab;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int dataRows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getWrappedAdapter().getCount();
    }

    /** Clicks the list's footer ("点击查看更多"), as the user does to load the next page. */
    private static void loadMore(ListView list) {
        footer(list).getChildAt(0).performClick();
    }

    private static String footerText(ListView list) {
        ViewGroup content = (ViewGroup) footer(list).getChildAt(0);
        return ((TextView) content.getChildAt(1)).getText().toString();
    }

    private static ViewGroup footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return (ViewGroup) adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static boolean anyDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** True when every Volley request has been answered and delivered. */
    private boolean queueEmpty() {
        try {
            Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Collection<?> current = (Collection<?>) f.get(BaseApplication.getInstance().getRequestQueue());
            synchronized (current) {
                return current.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

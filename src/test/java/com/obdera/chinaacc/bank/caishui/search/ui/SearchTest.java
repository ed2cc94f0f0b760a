/*
 * Drives the Search tab of MainActivity under Robolectric, together with the screens it starts:
 * area list, keyword input, month picker, search results, category list and law detail. Each test
 * builds these activities itself from the intents that the tab or a screen recorded. It hands
 * results back with receiveResult, or by calling the tab's onActivityResult directly. seed first
 * loads areas, categories and units into the database. openSearchTab then starts MainActivity,
 * switches to the tab and waits until the tab's background reads have filled SearchFragment's
 * static category and unit lists. Those static lists and the static month fields outlive one
 * activity, so setUp and these waits keep the tests apart.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.category.loader.CategoryListLoader;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.chinaacc.bank.caishui.search.model.SearchHistoryEntity;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The Search tab inside MainActivity and the screens it opens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The current test's MainActivity, replaced on every openSearchTab call.
     */
    MainActivity main;
    /**
     * The intent that started the keyword screen. returnKeyword hands the screen's result back
     * under this same intent.
     */
    Intent keywordIntent;
    /**
     * The SearchFragment inside main, looked up again after each tab switch in openSearchTab.
     */
    SearchFragment tab;

    @Before
    public void setUp() throws Exception {
        // the app keeps these singletons in static fields; each test has a fresh application and data directory
        TestSupport.freshStart();
        // The month views and the chosen years and months are static, so they are reset here;
        // otherwise a pick from one test would carry into the next.
        SearchFragment.startMonthView = null;
        SearchFragment.endMonthView = null;
        SearchFragment.startYear = SearchFragment.startMonth = SearchFragment.endYear = SearchFragment.endMonth = 0;
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        idleUntil(TestSupport::nothingInFlight);
    }

    // ---- the tab and the screens it opens ----

    @Test
    public void tabShowsAreaGridAndFetchesMissingChoosers() {
        openSearchTab();
        assertEquals("全国", text(R.id.tv_search_location_text));
        assertEquals(View.GONE, view(R.id.ll_footprint).getVisibility());
        // Before any seed, each static list holds a single entry.
        assertEquals(1, SearchFragment.categoryList.size());
        assertEquals(1, SearchFragment.organizationList.size());
        // picking the tab again fetches the category and unit lists that the database lacks
        pickSearchTab();
        // The fetch fills the lists to 14 units and 6 categories. The wait ends only when both
        // counts are reached.
        assertTrue(idleUntil(() -> SearchFragment.organizationList.size() == 14 && SearchFragment.categoryList.size() == 6));
        assertEquals("所有", SearchFragment.organizationList.get(0).getOrgName());
        assertEquals("国家税务总局", SearchFragment.organizationList.get(4).getOrgName());
        assertEquals("增值税", SearchFragment.categoryList.get(1).getName());
        // The list holds one more entry than the 13 stored unit rows, with 所有 at index 0.
        assertEquals(13, count("LawOrganizationModel"));
        // and the law-type grid: the first six children of 中央税收法规
        pickSearchTab();
        GridView grid = (GridView) view(R.id.gv_search_law_type);
        // On this visit the grid fills asynchronously and shows six entries, from 增值税 at position
        // 0 to 土地增值税 at position 5.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 6));
        assertEquals("增值税", ((CategoryEntity) grid.getAdapter().getItem(0)).getName());
        assertEquals("土地增值税", ((CategoryEntity) grid.getAdapter().getItem(5)).getName());
    }

    @Test
    public void areaChosenForSearchIsShownAndRemembered() {
        seed();
        openSearchTab();
        view(R.id.ll_search_location).performClick();
        // The tab starts AreaListActivity for a result and also passes the request code 23 as an
        // extra.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AreaListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(23, started.intent.getIntExtra("requestCode", -1));
        Activity areas = Robolectric.buildActivity(AreaListActivity.class, started.intent).setup().get();
        ListView list = areas.findViewById(R.id.list_list);
        // positionOf finds the row by name, so the test does not depend on the order of the area
        // list.
        tapRow(list, positionOf(list, "北京"));
        assertTrue(areas.isFinishing());
        // Robolectric does not deliver activity results by itself. receiveResult passes the area
        // screen's code and data to main, after which the tab's label reads 北京.
        shadowOf(main).receiveResult(started.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("北京", text(R.id.tv_search_location_text));
        // the search runs in that area, and the next visit of the tab starts there
        SearchResultActivity result = search();
        assertEquals("北京", ((TextView) result.findViewById(R.id.tv_btn_area)).getText().toString());
        // Six seeded laws match in 北京.
        assertEquals(6, results(result).getCount());
        // The chosen area id reaches the app cache asynchronously. Waiting for "1" lets the
        // reopened tab start in 北京, which the check below confirms.
        idleUntil(() -> "1".equals(result.appCache.getSearchLocationNameId()));
        openSearchTab();
        assertEquals("北京", text(R.id.tv_search_location_text));
    }

    @Test
    public void keywordInputWithHistory() throws Exception {
        SearchHistoryDao dao = SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        dao.addSearchHistory(history("全国", "增值税", "0"));
        // The 10 ms pause gives the second entry a later searchDate, so the newest-first order of
        // the two rows is fixed.
        Thread.sleep(10);
        dao.addSearchHistory(history("全国", "个人所得税", "0"));
        openSearchTab();
        // a history row (newest first) returns its keyword
        InputKeywordActivity input = openKeywordInput("");
        // Row 0 is the newer entry, 个人所得税, and tapping it returns that keyword and finishes the
        // screen.
        tapRow(input.historyList, 0);
        assertEquals("个人所得税", returnKeyword(input));
        // the arrow copies a past keyword into the box; "clear" empties the history; 确定 returns the box's text
        input = openKeywordInput("个人所得税");
        assertEquals(View.VISIBLE, input.findViewById(R.id.ll_history_keywords_layout).getVisibility());
        // Row 1 is the older 增值税. Its arrow copies the keyword into the box without leaving the
        // screen.
        input.historyAdapter.getView(1, null, input.historyList).findViewById(R.id.iv_list_into).performClick();
        assertEquals("增值税", input.keywordInput.getText().toString());
        input.findViewById(R.id.tv_clear_keywords_history).performClick();
        // The lambda needs an effectively final copy, because input is reassigned above.
        InputKeywordActivity cleared = input;
        assertTrue(idleUntil(() -> cleared.historyAdapter.getCount() == 0));
        assertEquals(View.GONE, input.findViewById(R.id.ll_history_keywords_layout).getVisibility());
        input.findViewById(R.id.tv_btn).performClick();
        assertEquals("增值税", returnKeyword(input));
        // The clear also emptied the stored history, so no recent keyword is left.
        assertEquals(0, dao.getRecentKeywords().size());
    }

    @Test
    public void advancedFiltersGoIntoTheSearch() {
        seed();
        openSearchTab();
        view(R.id.rl_advanced_search_switch).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_advanced_search_module).getVisibility());
        ((TextView) view(R.id.et_reference_number)).setText("财税");
        view(R.id.ll_type_of_law).performClick();
        // In the category chooser, position 1 is 增值税; in the unit chooser, position 3 is 财政部.
        chooseInDialog(1);
        assertTrue(idleUntil(() -> text(R.id.tv_law_type).equals("增值税")));
        view(R.id.ll_promulgation_unit).performClick();
        chooseInDialog(3);
        assertTrue(idleUntil(() -> text(R.id.tv_promulgation_unit).equals("财政部")));
        pickMonth(R.id.ll_promulgation_start, 2016, 3);
        assertEquals("2016年3月", text(R.id.tv_start_time));
        pickMonth(R.id.ll_promulgation_stop, 2016, 5);
        assertEquals("2016年5月", text(R.id.tv_stop_time));

        view(R.id.tv_search_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("财税", intent.getStringExtra("wenhao"));
        // The chosen category 增值税 travels with id "11" and the unit 财政部 with id "3".
        assertEquals("11", ((CategoryEntity) intent.getSerializableExtra("categoryEntity")).getId());
        assertEquals("3", ((OrgOption) intent.getSerializableExtra("organizationEntity")).getOrgId());
        // The start date is the first day of its month and the end date is that month's last day.
        // Months are not zero-padded, so May 2016 gives 2016-5-31.
        assertEquals("2016-3-01", intent.getStringExtra("bbdateStart"));
        assertEquals("2016-5-31", intent.getStringExtra("bbdateEnd"));
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> results(result).getCount() == 1));
        // Of all the seeded laws, only law 1 matches all four filters.
        assertEquals("1", ((LawDetail) results(result).getItem(0)).getLawId());
        // the search is kept under its own row id, and its footprint replays the unit chosen
        assertTrue(idleUntil(() -> result.cachedResults != null));
        assertEquals("1", SearchHistoryDao.getInstance(result).getRecentSearchHistory().get(0).getId());
        pickSearchTab();
        ListView footprints = (ListView) view(R.id.lv_footprint);
        assertTrue(idleUntil(() -> footprints.getAdapter().getCount() == 1));
        footprints.performItemClick(footprints.getAdapter().getView(0, null, footprints), 0, 0);
        // Replaying the footprint starts a new result screen that still carries unit id "3".
        assertEquals("3", ((OrgOption) shadowOf(main).getNextStartedActivity().getSerializableExtra("organizationEntity")).getOrgId());
    }

    @Test
    public void resultsInPagesWithRefreshLoadMoreAndEmptyState() {
        seed();
        openSearchTab();
        SearchResultActivity result = search();
        ListAdapter laws = results(result);
        // A page holds 15 laws. The first load shows one page, and the footer offers more.
        assertEquals(15, laws.getCount());
        assertEquals("点击查看更多", footer(result).getText().toString());
        // the footer loads the next page, until a short page ends the list
        for (int n : new int[] {30, 45}) {
            ((ViewGroup) footer(result).getParent()).performClick();
            assertTrue(idleUntil(() -> laws.getCount() == n));
        }
        ((ViewGroup) footer(result).getParent()).performClick();
        assertTrue(idleUntil(() -> "已全部加载完成".equals(footer(result).getText().toString())));
        assertEquals(45, laws.getCount());
        // pulling down reloads page 1
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y=10, a move to y=610 and up form a 600-pixel pull, sent straight to the list's
        // onTouchEvent. The refresh that follows replaces the 45 rows with page 1's 15.
        result.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        result.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 610, 0));
        result.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
        assertTrue(idleUntil(() -> laws.getCount() == 15));

        // a keyword that matches nothing shows the no-data view
        tab.onActivityResult(0, 0, new Intent().putExtra("keyWords", "无此法规"));
        SearchResultActivity empty = search();
        assertTrue(idleUntil(() -> empty.noDataView.getVisibility() == View.VISIBLE));
        assertEquals("抱歉,没有搜到匹配的内容", ((TextView) empty.findViewById(R.id.tv_shaixuan_tip)).getText().toString());
        // With no match the list is hidden and only the no-data view with its tip shows.
        assertEquals(View.GONE, empty.listView.getVisibility());
    }

    @Test
    public void refineByCategoryAreaUnitAndSort() {
        seed();
        openSearchTab();
        SearchResultActivity result = search();
        ListAdapter laws = results(result);
        // category: 企业所得税 (3 laws, 1 reading)
        result.findViewById(R.id.tv_btn_sort).performClick();
        // In this chooser, position 2 is 企业所得税. Its 3 laws plus 1 reading give 4 rows.
        chooseInDialog(2);
        assertTrue(idleUntil(() -> laws.getCount() == 4));
        assertEquals("企业所得税", ((TextView) result.findViewById(R.id.tv_btn_sort)).getText().toString());
        // unit: 国家税务总局
        result.findViewById(R.id.tv_btn_bbUnit).performClick();
        // Unit position 4 is 国家税务总局, and only law 5 matches both filters.
        chooseInDialog(4);
        assertTrue(idleUntil(() -> laws.getCount() == 1));
        assertEquals("5", ((LawDetail) laws.getItem(0)).getLawId());
        // back to all units, then the area 北京 through AreaListActivity
        result.findViewById(R.id.tv_btn_bbUnit).performClick();
        // Position 0 in each chooser returns to all: the unit reset brings back 4 rows, then the
        // category reset a full first page of 15.
        chooseInDialog(0);
        assertTrue(idleUntil(() -> laws.getCount() == 4));
        result.findViewById(R.id.tv_btn_sort).performClick();
        chooseInDialog(0);
        assertTrue(idleUntil(() -> laws.getCount() == 15));
        result.findViewById(R.id.tv_btn_area).performClick();
        Intent areaIntent = shadowOf(result).getNextStartedActivityForResult().intent;
        Activity areas = Robolectric.buildActivity(AreaListActivity.class, areaIntent).setup().get();
        ListView list = areas.findViewById(R.id.list_list);
        tapRow(list, positionOf(list, "北京"));
        shadowOf(result).receiveResult(areaIntent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        // Area 北京 limits the list to 6 laws.
        assertTrue(idleUntil(() -> laws.getCount() == 6));
        assertEquals("北京", ((TextView) result.findViewById(R.id.tv_btn_area)).getText().toString());
        // sort popup: ascending puts the oldest first
        result.findViewById(R.id.title_right_img).performClick();
        assertTrue(result.sortPopup.isShowing());
        result.sortPopup.getContentView().findViewById(R.id.sorting_asc).performClick();
        // Among the six 北京 laws, ascending puts law 28 first and descending puts law 25 first.
        assertTrue(idleUntil(() -> "28".equals(((LawDetail) laws.getItem(0)).getLawId())));
        result.findViewById(R.id.title_right_img).performClick();
        result.sortPopup.getContentView().findViewById(R.id.sorting_desc).performClick();
        assertTrue(idleUntil(() -> "25".equals(((LawDetail) laws.getItem(0)).getLawId())));
    }

    @Test
    public void openResultsAndLoginPromptAfterThree() {
        seed();
        openSearchTab();
        SearchResultActivity result = search();
        ListView list = result.listView;
        // Positions start at 1 because position 0 is the pull-down header, so row i shows data
        // item i - 1.
        for (int i = 1; i <= 3; i++) {
            tapRow(list, i);
            Intent opened = shadowOf(result).getNextStartedActivity();
            assertEquals(ListItemInfoActivity.class.getName(), opened.getComponent().getClassName());
            LawDetail law = (LawDetail) opened.getSerializableExtra("lawEntity");
            assertEquals(((LawDetail) results(result).getItem(i - 1)).getLawId(), law.getLawId());
            if (i == 1) {
                // Only the first opening is built as an activity, to check that its WebView loads
                // the law's file path.
                WebView page = Robolectric.buildActivity(ListItemInfoActivity.class, opened).setup().get().findViewById(R.id.webView);
                assertEquals(law.getFilePath(), shadowOf(page).getLastLoadedUrl());
            }
        }
        // The fourth row opened in this session shows the login prompt.
        tapRow(list, 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's login button starts LoginActivity and closes the prompt.
        prompt.getWindow().findViewById(R.id.tv_please_login_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!prompt.isShowing());
    }

    @Test
    public void searchesRecordedReplayedAndCleared() {
        seed();
        openSearchTab();
        // Keyword and area are set by calling onActivityResult directly. Request code 0 carries
        // the keyword; 23 is the code the tab uses for AreaListActivity and carries the area.
        tab.onActivityResult(0, 0, new Intent().putExtra("keyWords", "个人所得税"));
        tab.onActivityResult(23, 0, new Intent().putExtra("areaId", 1).putExtra("areaName", "北京").putExtra("areaEnname", "beijing"));
        SearchResultActivity result = search();
        // 个人所得税 in 北京 matches one law.
        assertEquals(1, results(result).getCount());
        SearchHistoryDao dao = SearchHistoryDao.getInstance(result);
        // The history is read only after cachedResults is set. One saved search and its keyword
        // are expected.
        assertTrue(idleUntil(() -> result.cachedResults != null));
        assertEquals(1, dao.getRecentSearchHistory().size());
        assertEquals("个人所得税", dao.getRecentKeywords().get(0));
        // back on the tab the footprint is listed and replays the search
        pickSearchTab();
        ListView footprints = (ListView) view(R.id.lv_footprint);
        assertTrue(idleUntil(() -> footprints.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, view(R.id.ll_footprint).getVisibility());
        View row = footprints.getAdapter().getView(0, null, footprints);
        // The footprint label joins keyword and area with +.
        assertEquals("个人所得税+北京", ((TextView) row.findViewById(R.id.tv_footprint_history_text)).getText().toString());
        footprints.performItemClick(row, 0, 0);
        Intent replay = shadowOf(main).getNextStartedActivity();
        // A replay is marked from=zuji, unlike a new search's sousuo. The result screen built from
        // it finds the same law, 24.
        assertEquals("zuji", replay.getStringExtra("from"));
        SearchResultActivity again = Robolectric.buildActivity(SearchResultActivity.class, replay).setup().get();
        assertTrue(idleUntil(() -> results(again).getCount() == 1));
        assertEquals("24", ((LawDetail) results(again).getItem(0)).getLawId());
        assertTrue(idleUntil(() -> again.cachedResults != null));
        // clear
        view(R.id.tv_clear_footprint_btn).performClick();
        assertTrue(idleUntil(() -> view(R.id.ll_footprint).getVisibility() == View.GONE));
        assertEquals(0, dao.getRecentSearchHistory().size());
        // comparing with an entry whose fields were never set
        assertFalse(history("全国", "个人所得税", "1").equals(new SearchHistoryEntity()));
    }

    @Test
    public void lawTypeGridOpensTheCategoryList() {
        seed();
        openSearchTab();
        GridView grid = (GridView) view(R.id.gv_search_law_type);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 6));
        // Grid position 2 is 企业所得税, which opens CategoryListActivity with column id "313" at level
        // "3".
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("企业所得税", intent.getStringExtra("title"));
        assertEquals("313", intent.getStringExtra("columnId"));
        assertEquals("3", intent.getStringExtra("columnLevel"));
        Activity list = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        assertEquals("企业所得税", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView laws = list.findViewById(R.id.xlistview);
        // The category list shows four laws, counted through the adapter wrapped inside the header
        // and footer adapter.
        assertTrue(idleUntil(() -> ((HeaderViewListAdapter) laws.getAdapter()).getWrappedAdapter().getCount() == 4));
    }

    // ---- rules and error paths ----

    /** Offline: the tab's first load toasts; a failed search shows the error layout, whose retry toasts while
     *  offline and reloads page 1 once online; a nationwide search without keyword or filter is not recorded. */
    @Test
    public void offlineTabAndFailedSearchRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before being set to null, so it can be restored for the
        // second retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openSearchTab();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.nonet_checkcache)));
        SearchResultActivity result = search();
        // Offline, the search fails at once: the error layout shows and the filter bar is hidden.
        assertEquals(View.VISIBLE, result.loadErrLayout.getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_shaixuan_layout).getVisibility());
        int toasts = ShadowToast.shownToastCount();
        // A retry while still offline shows exactly one more toast and loads nothing.
        result.loadErrLayout.getFindView().performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        result.loadErrLayout.getFindView().performClick();
        // Once online, the retry loads page 1 and the results are cached.
        assertTrue(idleUntil(() -> results(result).getCount() == 15 && result.cachedResults != null));
        assertEquals(View.GONE, result.loadErrLayout.getVisibility());
        assertEquals(0, count("LawSearchHistoryModel"));
    }

    /** Month picker: future months and, for the end, months before the start are disabled; the close button
     *  returns 1 without data; tapping the chosen start again clears it. */
    @Test
    public void monthPickerRules() {
        openSearchTab();
        // Setting March 2016 as the start first makes the end picker disable the months before it.
        pickMonth(R.id.ll_promulgation_start, 2016, 3);
        view(R.id.ll_promulgation_stop).performClick();
        SearchDateSelectActivity picker = Robolectric.buildActivity(SearchDateSelectActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView years = picker.findViewById(R.id.lv_search_date_select);
        // Year rows run down from the current year at row 0, so 2016 sits at row currentYear -
        // 2016, and the list has that many rows plus one.
        int row2016 = Calendar.getInstance().get(Calendar.YEAR) - 2016;
        assertEquals(row2016 + 1, years.getAdapter().getCount());
        // In 2016, month 2 comes before the March start and is disabled, while month 4 is
        // clickable.
        assertFalse(month(years, row2016, 2).isClickable());
        assertTrue(month(years, row2016, 4).isClickable());
        // In row 0, the current year, every month after the current one is disabled.
        // Calendar.MONTH is zero-based, so at month index 4 (May) 12 - 4 - 1 = 7 months, June to
        // December, are disabled.
        int disabled = 0;
        for (int m = 1; m <= 12; m++) {
            disabled += month(years, 0, m).isClickable() ? 0 : 1;
        }
        assertEquals(12 - Calendar.getInstance().get(Calendar.MONTH) - 1, disabled);
        // The close button finishes the picker with result code 1 and no data.
        picker.findViewById(R.id.title_left).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        // Picking March 2016 again as the start clears the field to an empty text.
        pickMonth(R.id.ll_promulgation_start, 2016, 3);
        assertEquals("", text(R.id.tv_start_time));
    }

    // ---- helpers ----

    /** What the first online start stores (SplashActivity): areas, units and categories from the server. */
    void seed() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each loader reports through its own callback. The three flags make the wait end only
        // when areas, categories and units have all arrived.
        boolean[] done = new boolean[3];
        new AreaLoader(m -> done[0] = true, ctx).loadAreas();
        new CategoryListLoader(m -> done[1] = true, ctx).requestCategories();
        new com.obdera.chinaacc.bank.caishui.search.network.PromulgationUnitRequest(ctx, m -> {
            // The unit request delivers its list in m.obj, so the callback stores each unit in the
            // database itself.
            for (OrgOption o : (java.util.ArrayList<OrgOption>) m.obj) {
                new com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore(ctx).saveOrganization(o);
            }
            done[2] = true;
        }).fetchUnits();
        assertTrue(idleUntil(() -> done[0] && done[1] && done[2]));
    }

    void openSearchTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickSearchTab();
        // The fragment is looked up after the switch, once the tab has added it.
        tab = TestSupport.fragment(main, SearchFragment.class);
        // the tab's first database reads run on threads of their own
        assertTrue(idleUntil(() -> !tab.isFirstLoad && SearchFragment.categoryList.size() > 0
                && SearchFragment.organizationList.size() > 0));
    }

    void pickSearchTab() {
        // Newest is clicked first, so each call makes selecting Search an actual change of tab.
        main.findViewById(R.id.rb_newest).performClick();
        TestSupport.selectTab(main, R.id.rb_search);
    }

    View view(int id) {
        return tab.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    SearchResultActivity search() {
        // The result screen is built from the intent marked sousuo. The wait ends on rows, the
        // no-data view or the error layout, and the caller checks which one showed.
        view(R.id.tv_search_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("sousuo", intent.getStringExtra("from"));
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        idleUntil(() -> results(result).getCount() > 0 || result.noDataView.getVisibility() == View.VISIBLE
                || result.loadErrLayout.getVisibility() == View.VISIBLE);
        return result;
    }

    static ListAdapter results(SearchResultActivity result) {
        // Counts data rows only, leaving out the list's header and footer.
        return ((HeaderViewListAdapter) result.listView.getAdapter()).getWrappedAdapter();
    }

    static TextView footer(SearchResultActivity result) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) result.listView.getAdapter();
        View footerView = a.getView(a.getCount() - 1, null, result.listView);
        // The footer view's first child holds the status text at index 1. The tests read it as
        // 点击查看更多 or 已全部加载完成.
        return (TextView) ((ViewGroup) ((ViewGroup) footerView).getChildAt(0)).getChildAt(1);
    }

    /** Taps a row of a chooser dialog, as SearchFragment and SearchResultActivity show them. */
    static void chooseInDialog(int position) {
        // Runs pending main-looper work so that the dialog just requested is shown before
        // getLatestDialog is called.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_option_select);
        tapRow(list, position);
        // Tapping a row closes the chooser, so the wait confirms that the choice was handled.
        assertTrue(idleUntil(() -> !dialog.isShowing()));
    }

    static void tapRow(ListView list, int position) {
        // getView with a null convertView makes a new row, and the position is passed both as the
        // position and as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static int positionOf(ListView list, String province) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (province.equals(((Province) list.getAdapter().getItem(i)).getProvinceName())) {
                return i;
            }
        }
        // Fails the test with the name of the province that was not found.
        throw new AssertionError(province);
    }

    /** Opens the month picker from the tab, taps the month, and hands the result back to the tab. */
    void pickMonth(int field, int year, int month) {
        view(field).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SearchDateSelectActivity picker = Robolectric.buildActivity(SearchDateSelectActivity.class, started.intent).setup().get();
        ListView years = picker.findViewById(R.id.lv_search_date_select);
        // Year Y sits at row currentYear - Y. The label check confirms this mapping before a month
        // is tapped.
        int row = Calendar.getInstance().get(Calendar.YEAR) - year;
        assertEquals(year + "年", ((TextView) years.getAdapter().getView(row, null, years).findViewById(R.id.tv_date_select_item_year)).getText().toString());
        month(years, row, month).performClick();
        // The picker finishes after the month tap, possibly only after more looper work, so the
        // test waits for it.
        assertTrue(idleUntil(picker::isFinishing));
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static View month(ListView years, int row, int month) {
        GridView months = years.getAdapter().getView(row, null, years).findViewById(R.id.gv_search_date_select_item_month);
        // Callers pass months from 1 to 12, while grid positions start at 0, so month 3 is
        // position 2.
        return months.getAdapter().getView(month - 1, null, months);
    }

    InputKeywordActivity openKeywordInput(String shown) {
        view(R.id.tv_keywords).performClick();
        keywordIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The intent carries the keyword that the tab now shows, and the caller names that
        // keyword.
        assertEquals(shown, keywordIntent.getStringExtra("keyWords"));
        InputKeywordActivity input = Robolectric.buildActivity(InputKeywordActivity.class, keywordIntent).setup().get();
        // Both history entries written earlier in the test must be listed before the screen is
        // used.
        assertTrue(idleUntil(() -> input.historyAdapter.getCount() == 2));
        return input;
    }

    /** Hands the keyword screen's result back to the tab and returns what the tab now shows. */
    String returnKeyword(InputKeywordActivity input) {
        // The screen finishes on a history tap or on 确定. Its result goes back through the intent
        // saved in keywordIntent.
        assertTrue(input.isFinishing());
        shadowOf(main).receiveResult(keywordIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        return text(R.id.tv_keywords);
    }

    static SearchHistoryEntity history(String area, String keyword, String type) {
        SearchHistoryEntity e = new SearchHistoryEntity();
        e.setArea(area);
        e.setKeyword(keyword);
        // The filter fields are set empty. searchDate takes the current time, which the
        // newest-first order relies on.
        e.setWenhao("");
        e.setCateId("");
        e.setOrgnization("");
        e.setOrgId("");
        e.setStartDate("");
        e.setEndDate("");
        e.setSearchType(type);
        e.setSearchDate(System.currentTimeMillis());
        return e;
    }

    static int count(String table) {
        // Reads the named table's row count from the app's database with count(*). The cursor is
        // closed after its single value is read.
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}

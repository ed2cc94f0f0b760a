/*
 * Exercises the Category tab of MainActivity, with its two ViewPager pages: the category tree of
 * RegulationFragment and the province list of AreaFragment. Each test builds MainActivity through
 * openTab, which stores the controller and activity in fields so later steps can pause and resume
 * it and read the Intents it started. Server-backed content is awaited with idleUntil;
 * assertOpened consumes each started CategoryListActivity Intent in order and checks its extras.
 * Some tests seed CategoryDao or CategoryHistoryDao first, so the screens read those rows.
 */
package com.obdera.chinaacc.bank.caishui.category;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryHistoryDao;
import com.obdera.chinaacc.bank.caishui.category.fragment.AreaFragment;
import com.obdera.chinaacc.bank.caishui.category.fragment.RegulationFragment;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryHistoryEntity;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryFragment;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.user.view.SideBar;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Category tab of MainActivity (by category, by area, recent choices) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
    /**
     * Set by openTab; pause().resume() on it makes the fragments show recent categories and areas
     * again.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clears the database singletons so rows seeded by one test don't show up in the next.
        TestSupport.freshStart();
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        // Keeps a reply from an unfinished request away from the next test.
        idleUntil(TestSupport::nothingInFlight);
    }

    /** Two pages; the tabs and a swipe switch them and restyle both tabs. */
    @Test
    public void twoPagesByTabOrSwipe() {
        // With CategoryFragment, openTab returns the tab's own view, which holds the pager and
        // both tab labels.
        View tab = openTab(CategoryFragment.class);
        ViewPager pager = tab.findViewById(R.id.viewPager);
        TextView left = tab.findViewById(R.id.tabLeft), right = tab.findViewById(R.id.tabRight);
        // Both colors come from resources, so the check follows the theme values rather than fixed
        // numbers.
        int on = main.getResources().getColor(R.color.regulation_tab_choice);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(on, left.getCurrentTextColor());
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(on, right.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.regulation_tab_no_choice), left.getCurrentTextColor());
        // setCurrentItem stands in for the end of a swipe; the page change alone must restyle the
        // labels.
        pager.setCurrentItem(0); // the swipe's end
        assertEquals(on, left.getCurrentTextColor());
        // The area page stays added after returning to page 0.
        assertTrue(TestSupport.fragment(main, AreaFragment.class).isAdded());
    }

    /** After the spinner, sections with their children, "查看更多/收起", the grid of childless tops; a tap opens the category. */
    @Test
    public void treeWithMoreToggleAndGrid() {
        // A page fragment's view, so page lookups stay inside RegulationFragment.
        View page = openTab(RegulationFragment.class);
        waitForTree(page);
        assertEquals(View.GONE, page.findViewById(R.id.calendarPb).getVisibility());
        ViewGroup sections = page.findViewById(R.id.two_catagory);
        // Four top categories with children each get a section.
        assertEquals(4, sections.getChildCount());
        String[] titles = {"中央税收法规", "地方税收法规", "税收征管", "国际税收"};
        // Each pair is {rows under leixing, rows under leixing1}: the first section has 2 visible
        // rows and 2 hidden behind its toggle.
        int[][] rows = {{2, 2}, {2, 0}, {1, 0}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            assertSection(sections.getChildAt(i), titles[i], rows[i][0], rows[i][1]);
        }
        View first = sections.getChildAt(0);
        // The second hidden row of the first section, found through its textView3.
        assertEquals("城市维护建设税", ((TextView) ((ViewGroup) first.findViewById(R.id.leixing1)).getChildAt(1)
                .findViewById(R.id.textView3)).getText().toString());
        // Opening the section turns the label to "收起" and shows leixing1; the next toggle hides it
        // again.
        toggle(first, "收起");
        assertEquals(View.VISIBLE, first.findViewById(R.id.leixing1).getVisibility());
        toggle(first, "查看更多");
        assertEquals(View.GONE, first.findViewById(R.id.leixing1).getVisibility());

        GridView grid = page.findViewById(R.id.myGridView);
        // Two top categories without children go to the grid instead of a section.
        assertEquals(2, grid.getAdapter().getCount());
        // Grid position 1 opens column "206" at level 2.
        grid.performItemClick(null, 1, 1);
        assertOpened("综合政策", "206", "2");
        // The section header opens the top category itself, at level 2.
        first.findViewById(R.id.first_title).performClick(); // the header opens its own category
        assertOpened("中央税收法规", "201", "2");
        // A child opens at level 3 with its own column id.
        withText(first, "企业所得税").performClick();
        assertOpened("企业所得税", "313", "3");
    }

    /** The three latest opened categories show under "最近浏览"; a tap reopens one. */
    @Test
    public void recentCategoriesReopen() {
        // Saved out of date order: ...01, ...03, ...02.
        CategoryHistoryDao history = new CategoryHistoryDao(RuntimeEnvironment.getApplication());
        history.saveHistory(history("11", "增值税", "311", "20200101000001"));
        history.saveHistory(history("41", "发票管理", "341", "20200101000003"));
        history.saveHistory(history("12", "消费税", "312", "20200101000002"));
        View page = openTab(RegulationFragment.class);
        waitForTree(page);
        // Opening a category also records it in the history.
        withText(page, "个人所得税").performClick();
        assertOpened("个人所得税", "314", "3");
        // The recent row is checked only after pause and resume.
        controller.pause().resume();

        assertEquals(View.VISIBLE, page.findViewById(R.id.recent_choice).getVisibility());
        // Newest first: the one just opened, then date ...03, then ...02; ...01 is the oldest and
        // only three show.
        assertEquals("个人所得税", text(page, R.id.tv1_recent_choice));
        assertEquals("发票管理", text(page, R.id.tv2_recent_choice));
        assertEquals("消费税", text(page, R.id.tv3_recent_choice));
        page.findViewById(R.id.tv2_recent_choice).performClick();
        assertOpened("发票管理", "341", "3");
        // Three seeded rows plus the opened one make 4; reopening "发票管理" does not add a fifth.
        assertEquals(4, history.loadHistories().size()); // reopening updates its row
    }

    /** Provinces with letter headers, the side bar, the located province and recent areas; a tap opens the area's list. */
    @Test
    public void areasWithLettersSideBarLocationAndRecent() throws InterruptedException {
        // Set before the tab opens so the area page shows it as the located province.
        AppPreferences.getInstance().setLocationCityName("浙江");
        openTab(CategoryFragment.class).findViewById(R.id.tabRight).performClick();
        View page = TestSupport.fragment(main, AreaFragment.class).getView();
        ListView list = page.findViewById(R.id.list_list);
        // Waits until the province list has arrived and filled the adapter.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 30));
        assertEquals("浙江", text(page, R.id.location));
        assertEquals(View.VISIBLE, page.findViewById(R.id.location_area).getVisibility());
        // No area has been opened yet, so the recent-areas row is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.location_rl).getVisibility());

        int beijing = positionOf(list, "北京"), guangdong = positionOf(list, "广东");
        assertEquals("B", letter(list, beijing));
        // The header shows only on the first row of each letter.
        assertEquals("", letter(list, guangdong)); // after 甘肃: same letter, no header
        SideBar bar = page.findViewById(R.id.slidebar);
        // Each side-bar slot is getHeight() / LETTERS.length tall, so 2.5 slots down is the middle
        // of the third slot.
        touch(bar, (2.5f / SideBar.LETTERS.length) * bar.getHeight()); // "B"
        // Idle first so a scroll posted by the touch has run before the first visible position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beijing, list.getFirstVisiblePosition());

        // A province opens its area list: "area" "19" and option "1".
        list.performItemClick(null, guangdong, guangdong);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("广东", open.getStringExtra("title"));
        assertEquals("19", open.getStringExtra("area"));
        assertEquals("1", open.getStringExtra("option"));
        // After resume the recent-areas row shows, holding the province just opened.
        controller.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.location_rl).getVisibility());
        assertEquals("广东", text(page, R.id.bt_location1));
        // Waits just over a second so the next area's time differs from "广东"'s and the order
        // between them is fixed.
        Thread.sleep(1100); // recent areas are ordered by their time to the second
        page.findViewById(R.id.location).performClick();
        // Tapping the located province opens its area, "11", and records it as recent too.
        assertEquals("11", shadowOf(main).getNextStartedActivity().getStringExtra("area"));
        controller.pause().resume();
        // Newest first: the located province, then the earlier one.
        assertEquals("浙江", text(page, R.id.bt_location1));
        assertEquals("广东", text(page, R.id.bt_location2));
        page.findViewById(R.id.bt_location2).performClick();
        assertEquals("19", shadowOf(main).getNextStartedActivity().getStringExtra("area"));
    }

    /** Rows for 0 to 12 children (a childless top first): titles, two visible rows, the rest behind each section's own toggle. */
    @Test
    public void rowsForZeroToTwelveChildren() {
        // Builds 13 top categories with 0 to 12 children, ids handed out in order: top "顶A" is 100
        // with none, "顶B" is 101 with child 102, "顶C" is 103 with 104 and 105, and so on.
        CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
        int id = 100;
        for (int n = 0; n <= 12; n++) {
            int top = id++;
            save(dao, top, "顶" + (char) ('A' + n), 0, 2);
            for (int c = 0; c < n; c++) {
                save(dao, id++, (char) ('A' + n) + "子" + (char) ('a' + c), top, 3);
            }
        }
        View page = openTab(RegulationFragment.class);
        waitForTree(page);
        ViewGroup sections = page.findViewById(R.id.two_catagory);
        // "顶A" has no children, so 12 of the 13 tops become sections.
        assertEquals(12, sections.getChildCount());
        for (int n = 1; n <= 12; n++) {
            // Children fill rows of three. full is n / 3; visible rows are min(full, 2), plus 1
            // for a partial row when full is at most 2; hidden rows are full - 2 plus a partial
            // row when full exceeds 2. For n = 7: full 2, remainder 1, so 3 visible and 0 hidden;
            // for n = 11: full 3, remainder 2, so 2 visible and 2 hidden.
            int full = n / 3, visible = Math.min(full, 2) + (full <= 2 && n % 3 > 0 ? 1 : 0);
            View section = sections.getChildAt(n - 1);
            assertSection(section, "顶" + (char) ('A' + n), visible, Math.max(full - 2, 0) + (full > 2 && n % 3 > 0 ? 1 : 0));
            // The last child of each section is present, so no child is lost in the split.
            assertTrue(withText(section, (char) ('A' + n) + "子" + (char) ('a' + n - 1)) != null); // the last child
        }
        GridView grid = page.findViewById(R.id.myGridView);
        // Only the childless "顶A" lands in the grid.
        assertEquals(1, grid.getAdapter().getCount());

        // Sections 8 and 11 hold 9 and 12 children, so both have hidden rows.
        View nine = sections.getChildAt(8), twelve = sections.getChildAt(11);
        // Each section's toggle acts only on its own rows: opening nine leaves twelve closed, and
        // closing nine leaves twelve open.
        toggle(nine, "收起");
        assertEquals(View.VISIBLE, nine.findViewById(R.id.leixing1).getVisibility());
        assertEquals(View.GONE, twelve.findViewById(R.id.leixing1).getVisibility());
        toggle(twelve, "收起");
        toggle(nine, "查看更多");
        assertEquals(View.GONE, nine.findViewById(R.id.leixing1).getVisibility());
        assertEquals(View.VISIBLE, twelve.findViewById(R.id.leixing1).getVisibility());
        // "B子a" is id 102 at level 3, and its header "顶B" is id 101 at level 2.
        withText(sections.getChildAt(0), "B子a").performClick();
        assertOpened("B子a", "102", "3");
        sections.getChildAt(0).findViewById(R.id.first_title).performClick();
        assertOpened("顶B", "101", "2");
    }

    /** A tab re-created by the framework (no-argument constructor) hosts its pages; before the provinces arrive the side bar and the located province do nothing. */
    @Test
    public void recreatedTabBeforeProvincesArrive() {
        AppPreferences.getInstance().setLocationCityName("浙江");
        // A plain FragmentActivity hosts CategoryFragment built with its no-argument constructor,
        // outside MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CategoryFragment()).commitNow();
        View decor = host.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measure and layout make the pager create its pages without idling the looper, so the
        // provinces' reply stays queued.
        decor.layout(0, 0, 480, 800); // the pager adds its pages; the provinces' reply is not delivered yet
        View page = TestSupport.fragment(host, AreaFragment.class).getView();
        SideBar bar = page.findViewById(R.id.slidebar);
        // The side bar and the located province are touched while the province list is still
        // empty.
        touch(bar, bar.getHeight() / 2f);
        page.findViewById(R.id.location).performClick();
        // Neither touch starts an activity before the provinces arrive.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        ListView list = page.findViewById(R.id.list_list);
        // Once the looper runs, the provinces still fill the list.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 30));
    }

    /** Offline (categories stored before): toast and error layout with retry; retry online builds the tree once. */
    @Test
    public void offlineShowsRetryAndRetryLoads() {
        // The first online opening stores the categories, so the offline opening below has them
        // stored.
        waitForTree(openTab(RegulationFragment.class));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved to bring the network back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // A new MainActivity opened with no active network.
        View page = openTab(RegulationFragment.class);
        View error = page.findViewById(R.id.loadErrolayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.scrollView).getVisibility());
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        LoadErrLayout retry = (LoadErrLayout) error;
        // Retry with the network still gone keeps the error layout shown.
        retry.getFindView().performClick(); // still offline
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        retry.getFindView().performClick();
        ViewGroup container = page.findViewById(R.id.relativeLayout2);
        // Waits for the tree to appear in the container.
        assertTrue(idleUntil(() -> container.getChildCount() > 0));
        // One child: retry built the tree once, not once per attempt.
        assertEquals(1, container.getChildCount());
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.two_catagory)).getChildCount());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.scrollView).getVisibility());
    }

    // ---- helpers ----

    /** Starts MainActivity and picks the Category tab; returns the view of the tab or of one of its pages. */
    View openTab(Class<? extends Fragment> part) {
        // Builds a new MainActivity on each call and replaces controller and main.
        main = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        TestSupport.selectTab(main, R.id.rb_category);
        return TestSupport.fragment(main, part).getView();
    }

    /** The tree shows after the spinner's two seconds. */
    static void waitForTree(View page) {
        // The scroll view becomes visible only after the spinner; two_catagory must exist too
        // before sections are read.
        assertTrue(idleUntil(() -> page.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.two_catagory) != null));
    }

    /**
     * leixing holds the always-visible rows and leixing1 the hidden ones; toMore shows only when
     * there are hidden rows.
     */
    static void assertSection(View section, String title, int visibleRows, int hiddenRows) {
        assertEquals(title, text(section, R.id.textView));
        assertEquals(visibleRows, ((ViewGroup) section.findViewById(R.id.leixing)).getChildCount());
        assertEquals(hiddenRows, ((ViewGroup) section.findViewById(R.id.leixing1)).getChildCount());
        assertEquals(hiddenRows > 0 ? View.VISIBLE : View.GONE, section.findViewById(R.id.toMore).getVisibility());
    }

    static void toggle(View section, String after) {
        section.findViewById(R.id.toMore).performClick();
        // The label is waited on with idleUntil rather than read right after the click.
        assertTrue(idleUntil(() -> after.equals(text(section, R.id.to_more))));
    }

    /**
     * Consumes the next started Intent, so calls must follow the order of the taps; category opens
     * always carry option "0".
     */
    void assertOpened(String title, String columnId, String level) {
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(title, open.getStringExtra("title"));
        assertEquals(columnId, open.getStringExtra("columnId"));
        assertEquals(level, open.getStringExtra("columnLevel"));
        assertEquals("0", open.getStringExtra("option"));
    }

    /**
     * Depth-first in child order; returns the first TextView whose text matches, or null.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only Province items count; a missing name fails the test with an AssertionError.
     */
    static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Province && name.equals(((Province) item).getProvinceName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** The row's letter header, "" when hidden. */
    static String letter(ListView list, int position) {
        // A fresh row from the adapter, so the letter header's visibility is the adapter's choice
        // for that position.
        TextView letter = list.getAdapter().getView(position, null, list).findViewById(R.id.letter_tv);
        return letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "";
    }

    /**
     * dispatchTouchEvent, unlike onTouchEvent, lets the view's own dispatch handle the tap; x is
     * fixed at 5.
     */
    static void touch(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /**
     * Every seeded history entry is at column level "3".
     */
    static CategoryHistoryEntity history(String id, String name, String columnId, String date) {
        CategoryHistoryEntity h = new CategoryHistoryEntity();
        h.setCateId(id);
        h.setCateName(name);
        h.setColumnId(columnId);
        h.setColumnLevel("3");
        h.setCateDate(date);
        return h;
    }

    /**
     * columnId is set equal to the category id, so the opened "columnId" in the tests is the id
     * itself.
     */
    static void save(CategoryDao dao, int id, String name, int pid, int level) {
        CategoryEntity e = new CategoryEntity();
        e.setCateId(id);
        e.setCateName(name);
        e.setParentCateId(pid);
        e.setColumnId(id);
        e.setColumnLevel(level);
        e.setImportantOrder("0");
        e.setCommonOrder("0");
        dao.saveCategory(e);
    }
}

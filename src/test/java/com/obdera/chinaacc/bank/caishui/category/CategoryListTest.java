package com.obdera.chinaacc.bank.caishui.category;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static com.obdera.chinaacc.bank.caishui.TestSupport.nothingInFlight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The law list of a category or area, opened with the Intent RegulationFragment / AreaFragment build. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    /**
     * Set by open(); every helper reads rows, so open must run first in each test.
     */
    Activity list;
    XListView rows;

    @Before
    public void setUp() throws Exception {
        // Resets the server and the database singletons before any activity is built.
        TestSupport.freshStart();
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        // A test that ends mid-request would otherwise leave a reply for the next test's looper.
        idleUntil(TestSupport::nothingInFlight);
    }

    /** Pages of 15, the sort popup, a search inside the list, and 3 free opens when logged out in search mode. */
    @Test
    public void pagesSortSearchAndOpenLimit() {
        // columnId with columnLevel and option "0" is the category form; the area test sends
        // "area" with option "1" instead.
        open(new Intent().putExtra("title", "中央税收法规").putExtra("columnId", "201").putExtra("columnLevel", "2").putExtra("option", "0"));
        assertEquals("中央税收法规", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // Also waiting for nothingInFlight keeps the first page's request from overlapping the
        // failing load-more below.
        assertTrue(idleUntil(() -> count() == 15 && nothingInFlight()));
        assertEquals("10", law(0).getLawId()); // newest first
        assertEquals("点击查看更多", footer());
        // Saved so it can be restored after the failed load-more.
        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        // footerView is the first child of the outer adapter's last item, the view the user taps
        // to load more.
        footerView().performClick(); // a failed load-more keeps the rows shown
        assertTrue(idleUntil(() -> nothingInFlight()));
        // Still 15 rows and the list still shown: a failed page neither clears nor duplicates
        // rows.
        assertEquals(15, count());
        assertEquals(View.VISIBLE, list.findViewById(R.id.listContent).getVisibility());
        ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        footerView().performClick();
        // 21 is the first page's 15 plus a second page of 6.
        assertTrue(idleUntil(() -> count() == 21));
        assertEquals("已全部加载完成", footer());

        list.findViewById(R.id.title_right_img).performClick();
        // The sort popup is not part of the activity's views, so it is fetched as the
        // application's latest popup window.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sort.isShowing());
        sort.getContentView().findViewById(R.id.sorting_asc).performClick();
        // A tap on a row while the sorted page is still loading; the next wait still expects the
        // sorted first page and the popup closed.
        touchRow(3); // while the sorted page loads
        // Ascending order moves the first law from id "10" to "17".
        assertTrue(idleUntil(() -> count() == 15 && "17".equals(law(0).getLawId())));
        assertTrue(!sort.isShowing());

        View searchBar = list.findViewById(R.id.search_layout);
        assertEquals(View.GONE, searchBar.getVisibility());
        // The search bar starts GONE; the pull-down shows it and also reloads, hence the wait for
        // 15 rows.
        pullDown();
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertTrue(idleUntil(() -> count() == 15 && nothingInFlight()));
        ((EditText) list.findViewById(R.id.edit_search)).setText("增值税");
        list.findViewById(R.id.tv_search).performClick();
        // The keyword search narrows the list to 5 rows.
        assertTrue(idleUntil(() -> count() == 5));
        // The server marks the keyword with <font>; the rows show it as styled text, not as markup.
        String titles = "";
        for (int i = 0; i < 5; i++) {
            // getView with a null convertView builds a fresh row, so its title is read as the
            // adapter renders it.
            titles += ((TextView) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()
                    .getView(i, null, rows).findViewById(R.id.tv_law_list_title)).getText();
        }
        assertTrue(titles.contains("增值税") && !titles.contains("<font"));
        // Positions 1 to 3 map to law(i - 1) because position 0 is the XListView header.
        for (int i = 1; i <= 3; i++) {
            rows.performItemClick(null, i, i);
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(ListItemInfoActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(law(i - 1).getLawId(), ((LawDetail) detail.getSerializableExtra("lawEntity")).getLawId());
        }
        // In search mode while logged out, the fourth open shows the login dialog instead of the
        // detail.
        rows.performItemClick(null, 4, 4);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.tv_please_login_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Clearing the search leaves search mode, so four opens in a row all start the detail
        // screen.
        list.findViewById(R.id.imageView).performClick(); // clear: back to browsing, opens are free again
        assertTrue(idleUntil(() -> count() == 15));
        for (int i = 1; i <= 4; i++) {
            rows.performItemClick(null, i, i);
            assertEquals(ListItemInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** An area's list; a search without results shows the no-data view; a failed load shows retry, which reloads. */
    @Test
    public void noDataAndFailedLoadWithRetry() {
        // The area form: "area" and option "1", with no columnId.
        open(new Intent().putExtra("title", "广东").putExtra("area", "19").putExtra("option", "1"));
        assertTrue(idleUntil(() -> count() == 3 && nothingInFlight()));
        // The hint embeds the title passed in the Intent.
        assertEquals("在广东法规下搜索", ((EditText) list.findViewById(R.id.edit_search)).getHint().toString());
        ((EditText) list.findViewById(R.id.edit_search)).setText("消费税");
        list.findViewById(R.id.tv_search).performClick();
        View noData = list.findViewById(R.id.fl_no_data_view);
        // A search with no results shows the no-data view and hides the list.
        assertTrue(idleUntil(() -> noData.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.listContent).getVisibility());

        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        // Clearing the search now reloads the list, and that load fails.
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        list.findViewById(R.id.imageView).performClick();
        LoadErrLayout error = list.findViewById(R.id.loadErrolayout);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.listContent).getVisibility());
        ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        // With the address restored, the error view's retry reloads the 3 rows and hides itself.
        error.getFindView().performClick();
        assertTrue(idleUntil(() -> count() == 3 && error.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, list.findViewById(R.id.listContent).getVisibility());
    }

    // ---- helpers ----

    void open(Intent extras) {
        // setup() takes the activity through create, start and resume, so the first load is
        // already requested when it returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class).putExtras(extras);
        list = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.xlistview);
    }

    /**
     * The wrapped adapter's count excludes the header and footer.
     */
    int count() {
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    LawDetail law(int i) {
        return (LawDetail) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getItem(i);
    }

    View footerView() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        // The footer is the outer adapter's last item; footer() reads the text from its second
        // child.
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, rows)).getChildAt(0);
    }

    String footer() {
        return ((TextView) ((ViewGroup) footerView()).getChildAt(1)).getText().toString();
    }

    /** A tap on the list's child view {@code child} (the header is child 0). */
    void touchRow(int child) {
        // Down and up with the same time and spot make a tap, not a drag or long press.
        long t = SystemClock.uptimeMillis();
        float y = rows.getChildAt(child).getTop() + 5;
        // Sent straight to the list's onTouchEvent, so the list itself, not a child, handles the
        // tap.
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The user's pull-down on the list's top. */
    void pullDown() {
        long t = SystemClock.uptimeMillis();
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 390 px drag down from y 10 to 400, starting at the list's top.
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}

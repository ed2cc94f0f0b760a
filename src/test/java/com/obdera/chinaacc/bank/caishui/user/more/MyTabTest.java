/*
 * Robolectric tests that drive MainActivity's My tab and the screens it opens against the stub law
 * server: the area list, about, feedback, update check, logout and recommended apps. They check
 * stored preferences, DAO rows, toasts, dialogs and started intents. Each test starts from
 * TestSupport.freshStart. Most tests open MainActivity through openMyTab, which fills the shared
 * controller and main fields that view, text and open then read. Activities started from a row are
 * not launched automatically; open takes the intent MainActivity recorded and builds that activity
 * itself. Network replies are awaited with idleUntil. tearDown waits until nothing is in flight
 * and resets the static Newest refresh flag, so no state passes to the next test.
 */
package com.obdera.chinaacc.bank.caishui.user.more;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.AppDao;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.ui.AboutActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;
import com.obdera.chinaacc.bank.caishui.user.ui.FeedBackActivity;
import com.obdera.chinaacc.bank.caishui.user.view.SideBar;
import com.obdera.chinaacc.bank.caishui.user.view.dialog.MessageDialog;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.LawServer;

/** The My tab's area choice, about, feedback, update, logout and recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Kept as a controller rather than only an activity so tests can pause, resume, recreate and
     * destroy MainActivity. It is set only by openMyTab; tests that build their own activity leave
     * it null.
     */
    ActivityController<MainActivity> controller;
    /**
     * Read by view, text and open, so those helpers work only after openMyTab.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // an area pick sets this static flag for the Newest tab; don't hand it to the next test
        NewestFragment.needsRefresh = false;
        // let requests still in flight deliver, so that none reaches the next test's fresh looper
        idleUntil(TestSupport::nothingInFlight);
    }

    /** A province with laws becomes the current area; the Newest columns reload for it. */
    @Test
    public void pickedAreaReloadsNewest() {
        // Provinces must be stored before the area list opens; with an empty table the list shows
        // its error layout instead of rows.
        seedAreas();
        openMyTab();
        AreaListActivity areas = open(R.id.area_layout, AreaListActivity.class);
        ListView list = areas.findViewById(R.id.list_list);
        // Picking a province other than the stored one starts a load for it, and the list finishes
        // only after that load is handled. That is why the next line idles instead of asserting at
        // once.
        tapRow(list, positionOf(list, "北京"));
        assertTrue(idleUntil(areas::isFinishing));
        // The stored id is the picked province's id as a string, 北京 being id 1 in the area data.
        assertEquals("1", AppPreferences.getInstance().getLocationCityNameId());
        // The test runs a pause/resume cycle before it expects the My tab's area label to show the
        // new province.
        controller.pause().resume();
        assertEquals("北京", text(R.id.area_text));
        main.findViewById(R.id.rb_newest).performClick();
        ViewGroup columns = main.findViewById(R.id.ll_newest_law_column);
        // The Newest tab's columns appear only after its requests deliver. Three are expected, and
        // the first is labelled with the chosen province.
        assertTrue(idleUntil(() -> columns.getChildCount() == 3));
        assertEquals("北京", ((TextView) columns.getChildAt(0).findViewById(R.id.tv_location)).getText().toString());
        // Every law stored under type "1" must carry the chosen area's id, and the stub server
        // supplies four of them.
        List<LawDetail> regional = new LawDao(main).queryLawsByType("1");
        assertEquals(4, regional.size());
        for (LawDetail law : regional) {
            assertEquals("1", law.getArea());
        }
    }

    /** A province without laws: the notice names it; the area is stored all the same. */
    @Test
    public void areaWithoutLawsShowsNotice() {
        // Same path as the previous test, but 天津 is an area for which the flow ends in a notice
        // dialog instead of closing the list.
        seedAreas();
        openMyTab();
        AreaListActivity areas = open(R.id.area_layout, AreaListActivity.class);
        ListView list = areas.findViewById(R.id.list_list);
        tapRow(list, positionOf(list, "天津"));
        // The notice is shown only after the reply is handled. The wait accepts only a latest
        // dialog that has the notice's text view.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text) != null));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您选择的地区是天津,该地区的法规正在收录中，暂不显示该地区法规",
                ((TextView) notice.findViewById(R.id.dialog_text)).getText().toString());
        // The area is stored even though no laws are shown for it.
        assertEquals("天津", AppPreferences.getInstance().getLocationCityName());
        // Confirming the notice is what finishes the area list.
        notice.findViewById(R.id.ok_tv).performClick();
        assertTrue(areas.isFinishing());
    }

    @Test
    public void aboutPage() {
        openMyTab();
        // The about row must start AboutActivity, whose title bar reads 关于.
        AboutActivity about = open(R.id.about_layout, AboutActivity.class);
        assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());
        // The title bar's left view acts as back and finishes the page.
        about.findViewById(R.id.title_left).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackSent() {
        openMyTab();
        // The stub server records each submission as a pair of content then phone, which the
        // assertions below read back.
        FeedBackActivity fb = open(R.id.feedback_layout, FeedBackActivity.class);
        ((EditText) fb.findViewById(R.id.et_feedback_phone)).setText("13800138000");
        ((EditText) fb.findViewById(R.id.et_feedback_content)).setText("希望增加地方法规的更新提醒");
        // Counting before submitting lets the test find its own entry even if earlier tests left
        // feedback in the server's list.
        int before = LawServer.feedback().size();
        fb.findViewById(R.id.title_right).performClick();
        assertTrue(idleUntil(() -> LawServer.feedback().size() == before + 1));
        String[] last = LawServer.feedback().get(before);
        assertEquals("希望增加地方法规的更新提醒", last[0]);
        assertEquals("13800138000", last[1]);
        // The success toast follows the server's answer, so it is awaited separately from the
        // recorded entry.
        assertTrue(idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void checkForUpdate() {
        openMyTab();
        // The stub server reports no newer version, so the check ends with the up-to-date toast.
        view(R.id.update_layout).performClick();
        assertTrue(idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The sliding confirm dialog; "取消" keeps the user, "确定" clears prefs and favourites. */
    @Test
    public void logoutAfterConfirm() {
        // A logged-in user with one stored favourite, so that logout has preferences and a
        // favourite row to clear.
        AppPreferences.getInstance().setUserName("zhangsan");
        AppPreferences.getInstance().setUid("10002");
        LawDetail law = new LawDetail();
        law.setLawId("3");
        law.setSort("1");
        new FavoriteDao(RuntimeEnvironment.getApplication()).insertFavorite(law);
        openMyTab();
        assertEquals("账号：zhangsan", text(R.id.login_text));
        view(R.id.logout).performClick();
        // The logout row opens a MessageDialog, which the test reuses below for both cancel and
        // confirm.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        View panel = dialog.findViewById(R.id.message_dialog_main);
        // the slide starts when the dialog's show message runs: from 300 px below, transparent
        for (int i = 0; i < 20 && panel.getTranslationY() == 0f; i++) {
            // Runs main-looper tasks one at a time, at most 20, until the panel has moved. This
            // catches the slide's starting state before any later frame advances it.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Starting state of the slide: 300 px down and fully transparent.
        assertTrue(panel.getTranslationY() == 300f && panel.getAlpha() == 0f);
        // One second of looper time lets the animation finish, at rest and opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.getTranslationY() == 0f && panel.getAlpha() == 1f);
        assertEquals("您真的要退出登录吗？", ((TextView) dialog.findViewById(R.id.message_dialog_message)).getText().toString());
        // Cancel dismisses the dialog and leaves the stored user untouched.
        dialog.findViewById(R.id.message_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("zhangsan", AppPreferences.getInstance().getUserName());

        // The second logout is confirmed through the dialog reference obtained on the first, so
        // the test relies on the same dialog being shown again.
        view(R.id.logout).performClick();
        dialog.findViewById(R.id.message_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming resets the account label, hides the logout and favourites rows, clears name
        // and uid, and deletes the stored favourite.
        assertEquals("未登录", text(R.id.login_text));
        assertEquals(View.GONE, view(R.id.logout).getVisibility());
        assertEquals(View.GONE, view(R.id.mycollect_layout).getVisibility());
        assertEquals("", AppPreferences.getInstance().getUserName());
        assertEquals("", AppPreferences.getInstance().getUid());
        assertEquals(0, new FavoriteDao(main).queryFavorites("3").size());
    }

    @Test
    public void recommendedAppsShownAndOffered() {
        openMyTab();
        // The recommend layout's first child is the strip that holds one view per app.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.recommend_layout)).getChildAt(0);
        // The stub server supplies three apps. The wait that follows confirms they were also
        // cached in the app DAO.
        assertTrue(idleUntil(() -> strip.getChildCount() == 3));
        assertTrue(idleUntil(() -> new AppDao(main).hasAnyApp()));
        assertEquals("会计课堂", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_appname1)).getText().toString());
        // The second app is not installed, so tapping its icon asks whether to download it.
        strip.getChildAt(1).findViewById(R.id.iv_appicon1).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否下载此应用 ？", ((TextView) dialog.findViewById(R.id.message_dialog_message)).getText().toString());
        dialog.findViewById(R.id.message_dialog_confirm).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Confirming opens the app's download page as an ACTION_VIEW intent with the app id in the
        // query.
        assertEquals("http://mobile.service.example/files/apps/index.html?app=2", browse.getDataString());
    }

    // ---- rules and error paths ----

    /** No stored provinces: "没有数据", a side bar touch moves nothing, and retry downloads them; the side bar jumps to a letter. */
    @Test
    public void areaListEmptyRetriesAndSideBarJumps() {
        // No seedAreas here, so the province table is empty and the error layout shows instead of
        // the list.
        AreaListActivity areas = Robolectric.buildActivity(AreaListActivity.class).setup().get();
        ListView list = areas.findViewById(R.id.list_list);
        LoadErrLayout error = areas.findViewById(R.id.loadErrolayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        SideBar bar = areas.findViewById(R.id.slidebar);
        // Assumes equal letter bands. height × 2.5 / letter count falls in the middle of the third
        // band (index 2), which the final assertion expects to lead to 北京.
        float y = bar.getHeight() * 2.5f / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0)); // no list yet: nothing moves
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        // The error layout's retry view downloads the provinces and brings the list back.
        error.getFindView().performClick();
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, error.getVisibility());
        // All 32 provinces are listed, the same count the first start stores.
        assertEquals(32, list.getAdapter().getCount());
        // The same touch as before now has a list to move.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        // In touch mode the list has no selection; the letter's first province moves to the top.
        assertTrue(idleUntil(() -> list.getFirstVisiblePosition() == positionOf(list, "北京")));
    }

    /** Re-picking the current area only closes; a failed load closes with a tip and keeps the area. */
    @Test
    public void areaPickKeepsAreaWhenUnchangedOrFailed() {
        // Stores 北京 as the current area so that picking it again needs no load.
        seedAreas();
        AppPreferences.getInstance().setLocationCityNameId("1");
        AppPreferences.getInstance().setLocationCityName("北京");
        AreaListActivity areas = Robolectric.buildActivity(AreaListActivity.class).setup().get();
        ListView list = areas.findViewById(R.id.list_list);
        tapRow(list, positionOf(list, "北京"));
        // Re-picking the current area finishes at once and shows no dialog.
        assertTrue(areas.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // The base URL comes from ConfigManager's properties at request time, so pointing it at
        // port 9 on localhost makes the next area load fail. It is set back once the list has
        // finished, so later requests reach the stub again.
        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        AreaListActivity again = Robolectric.buildActivity(AreaListActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.list_list);
        tapRow(list2, positionOf(list2, "上海"));
        assertTrue(idleUntil(again::isFinishing));
        ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        // The failed load closes the list with the area-data toast, and the stored area stays 北京.
        assertEquals(again.getString(R.string.area_data_text), ShadowToast.getTextOfLatestToast());
        assertEquals("北京", AppPreferences.getInstance().getLocationCityName());
        // Whatever dialog was last created is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Too short content, a bad phone and no content are refused; without a phone "" is sent. */
    @Test
    public void feedbackRules() {
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText phone = fb.findViewById(R.id.et_feedback_phone);
        EditText content = fb.findViewById(R.id.et_feedback_content);
        int before = LawServer.feedback().size();
        // Each row holds a phone, the content, and the name of the string resource whose text must
        // be toasted. The rows run in order on the same activity.
        String[][] refused = {{"", "", "feedback_warning"}, {"", "太短了哦", "content_few"},
                {"12ab", "这条意见足够长了", "register_phone"}};
        for (String[] c : refused) {
            phone.setText(c[0]);
            content.setText(c[1]);
            fb.findViewById(R.id.title_right).performClick();
            // Resolves the expected message from the resource name in the table.
            assertEquals(fb.getString(fb.getResources().getIdentifier(c[2], "string", fb.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        phone.setText("");
        // The padding is trimmed before sending, as the recorded content shows. The empty phone is
        // sent as an empty string.
        content.setText("  字数正好六个字  ");
        fb.findViewById(R.id.title_right).performClick();
        assertTrue(idleUntil(() -> LawServer.feedback().size() == before + 1));
        assertEquals("字数正好六个字", LawServer.feedback().get(before)[0]);
        assertEquals("", LawServer.feedback().get(before)[1]);
    }

    /** Cached apps are shown without asking the server; an installed app is offered for launch. */
    @Test
    public void recommendedAppsFromCacheAndLaunch() {
        // Two apps are cached before the tab opens. Only these two cached entries make up the
        // strip, with no server apps added.
        RecommendAppInfo app = new RecommendAppInfo();
        app.setAppId("9");
        app.setPackageName("com.example.cached");
        app.setAppName("缓存应用 ");
        // This link has no scheme, unlike the one below, which already uses https.
        app.setDownloadLink("downloads.example/cached.apk");
        app.setAppUrl("http://127.0.0.1/files/icon/a1.png");
        new AppDao(RuntimeEnvironment.getApplication()).insertApp(app);
        RecommendAppInfo secure = new RecommendAppInfo();
        secure.setAppId("10");
        secure.setPackageName("com.example.secure");
        secure.setAppName("安全下载");
        secure.setAppUrl("http://127.0.0.1/files/icon/a2.png");
        secure.setDownloadLink("https://downloads.example/secure.apk");
        secure.setOrderShow(1);
        new AppDao(RuntimeEnvironment.getApplication()).insertApp(secure);
        // Registers com.example.cached as installed with a launcher activity, so tapping it offers
        // to start the app rather than download it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.cached";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.cached"),
                resolveInfo("com.example.cached"));
        openMyTab();
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.recommend_layout)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        // The stored name's trailing space is dropped for display.
        assertEquals("缓存应用", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_appname1)).getText().toString());
        strip.getChildAt(0).findViewById(R.id.iv_appicon1).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到您已安装此应用，是否启动 ？", ((TextView) dialog.findViewById(R.id.message_dialog_message)).getText().toString());
        dialog.findViewById(R.id.message_dialog_confirm).performClick();
        // Confirming starts the installed package's launch intent.
        assertEquals("com.example.cached", shadowOf(main).getNextStartedActivity().getPackage());
        // a link that already has a secure scheme opens as it is
        strip.getChildAt(1).findViewById(R.id.iv_appicon1).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.message_dialog_confirm).performClick();
        assertEquals("https://downloads.example/secure.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** A recreated activity restores the My tab without a crash; once destroyed, no favourites receiver is left registered. */
    @Test
    public void myTabSurvivesRecreationAndLeavesNoReceiver() {
        openMyTab();
        // Recreating rebuilds the tab from saved state, and the test only requires that this does
        // not throw.
        controller.recreate();
        controller.pause().stop().destroy();
        // After destroy, no registered receiver may be of the class named
        // RefreshFavouriteReceiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getSimpleName().equals("RefreshFavouriteReceiver")));
    }

    /** Offline: the tab says so, and the update check and feedback are not sent. */
    @Test
    public void offlineRefusesUpdateAndFeedback() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        openMyTab();
        // Opening the tab offline already toasts the offline message.
        assertEquals(main.getString(R.string.please_online_fault), ShadowToast.getTextOfLatestToast());
        view(R.id.update_layout).performClick();
        // The update check is refused before any request is made.
        assertEquals("请联网后再试!", ShadowToast.getTextOfLatestToast());
        FeedBackActivity fb = open(R.id.feedback_layout, FeedBackActivity.class);
        ((EditText) fb.findViewById(R.id.et_feedback_content)).setText("离线时提交的意见");
        int before = LawServer.feedback().size();
        fb.findViewById(R.id.title_right).performClick();
        assertEquals(main.getString(R.string.please_online_fault), ShadowToast.getTextOfLatestToast());
        // The server's feedback list is unchanged, so nothing was sent.
        assertEquals(before, LawServer.feedback().size());
    }

    // ---- helpers ----

    void openMyTab() {
        // setup runs create, start and resume. The user tab is then clicked and its fragment
        // transaction run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.selectTab(main, R.id.rb_user);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    <T extends Activity> T open(int row, Class<T> type) {
        // Clicking a row only records the started intent. The target activity is built from that
        // intent by hand after its class is checked.
        view(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void seedAreas() {
        // One-element array so the callback lambda can set the flag; the callback's argument is
        // ignored.
        boolean[] done = new boolean[1];
        // Loads the provinces from the stub server the way the app's own loader does, before any
        // screen needs them.
        new AreaLoader(m -> done[0] = true, RuntimeEnvironment.getApplication()).loadAreas();
        assertTrue(idleUntil(() -> done[0]));
    }

    static void tapRow(ListView list, int position) {
        // getView builds a fresh row for the click, and the id passed equals the position. The
        // click reaches the list's item listener without a layout pass.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A minimal resolve entry whose launcher activity is named after the package, enough to
     * resolve the launch intent for that package.
     */
    static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /**
     * Position of the named province in the list's adapter. The test fails with the name if it is
     * absent.
     */
    static int positionOf(ListView list, String province) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (province.equals(((Province) list.getAdapter().getItem(i)).getProvinceName())) {
                return i;
            }
        }
        throw new AssertionError(province);
    }
}

/*
 * Robolectric tests that drive the account screens and their request classes against the LawServer
 * stub, checking what the user sees (views, toasts, started activities) and what the server and
 * AppPreferences hold afterwards. Login state is shared through AppPreferences: tests either write
 * it directly with logInAs or expect a screen to write it after a successful request. Network
 * replies arrive asynchronously, so each check that depends on one waits with idleUntil, and its
 * boolean result is asserted so that a condition never met fails the test. Screens with an SMS
 * countdown are built through countdownScreen so that settle can destroy them after the test.
 */
package com.obdera.chinaacc.bank.caishui.user.account;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.net.FavouriteAdder;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.Fragment.FavouriteListFragment;
import com.obdera.chinaacc.bank.caishui.user.Fragment.UserMainFragment;
import com.obdera.chinaacc.bank.caishui.user.request.FavouriteListLoader;
import com.obdera.chinaacc.bank.caishui.user.request.ModifyPasswordRequest;
import com.obdera.chinaacc.bank.caishui.user.request.VerifyCodeSender;
import com.obdera.chinaacc.bank.caishui.user.ui.FindPasswordActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.MyFavouriteListActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.RegisterActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.RegisterWebActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.LawServer;

/** The account screens: the My tab's login state, log in, register by web page and natively, find password, favourites. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so each one starts from whatever TestSupport.freshStart sets up
     * rather than from the previous test's logins and favourites.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /** Screens with an SMS countdown; destroyed at the end, so that their timers stop. */
    final List<ActivityController<? extends Activity>> countdowns = new ArrayList<>();

    /** Lets requests still in flight deliver and stops the countdowns, so that nothing reaches the next test's fresh looper. */
    @After
    public void settle() {
        // Waits first and destroys afterwards, so replies to requests sent by the test are handled
        // while their screens still exist.
        idleUntil(TestSupport::nothingInFlight);
        for (ActivityController<? extends Activity> screen : countdowns) {
            screen.destroy();
        }
    }

    <T extends Activity> T countdownScreen(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist by the time the test types into it.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        // Only screens built here are destroyed in settle; a countdown screen built with
        // Robolectric.buildActivity directly would keep its timer running.
        countdowns.add(screen);
        return screen.get();
    }

    /** The My tab shows the logged-out state, area and version; logged in (on return) the name and favourites row. */
    @Test
    public void myTabShowsLoginStateAreaAndVersion() {
        // Set before MainActivity is built so the My tab reads this area when it first shows.
        AppPreferences.getInstance().setLocationCityName("广东");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = openMyTab(controller.get());
        assertEquals("我的", text(tab, R.id.title));
        assertEquals("未登录", text(tab, R.id.login_text));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginName_text).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.mycollect_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.logout).getVisibility());
        assertEquals("广东", text(tab, R.id.area_text));
        // The version row is read from the app, so this literal must change together with the
        // app's version.
        assertEquals("V1.0.3", text(tab, R.id.update_text));
        tab.findViewById(R.id.login_layout).performClick();
        // The started intent is only inspected, never launched; Robolectric records it instead of
        // opening LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Logs in by writing the preferences directly, so no login request is sent and the tab
        // only learns of it when it reads them again.
        AppPreferences.getInstance().setUserName("test001");
        AppPreferences.getInstance().setUid("10001");
        // Pausing and resuming the same activity makes the tab read the login state again on
        // return without rebuilding its views, so the earlier tab reference stays valid.
        controller.pause().resume();
        assertEquals("账号：test001", text(tab, R.id.login_text));
        assertEquals(View.GONE, tab.findViewById(R.id.loginName_text).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mycollect_layout).getVisibility());
        tab.findViewById(R.id.login_layout).performClick();
        // Once logged in, the same row starts no screen, so Robolectric's queue of started
        // activities is empty.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** A wrong password shows the server's "wrong name or password"; the check box shows the password; then login. */
    @Test
    public void loginWithWrongThenRightPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.userPswEditText);
        type(login, R.id.userNameEditText, "test001");
        password.setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password is answered by the server, so the toast only appears after the reply
        // is delivered; the screen stays open for another try.
        assertTrue(idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());

        login.findViewById(R.id.pw_show_img).performClick();
        // HideReturnsTransformationMethod shows the characters as typed, which is how a visible
        // password is detected here.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(idleUntil(login::isFinishing));
        // The toast is read only after the screen finishes, by which time the success reply has
        // been handled.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("test001", AppPreferences.getInstance().getUserName());
        assertEquals("10001", AppPreferences.getInstance().getUid());
    }

    /** The register page (played by the test) calls registerFinished; the new user is logged in and both screens close. */
    @Test
    public void registerPageLogsInAndClosesBothScreens() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.title_right).performClick();
        // The register screen is started for a result; the same intent is used to build the web
        // screen and later to deliver that result back to login.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterWebActivity web = Robolectric.buildActivity(RegisterWebActivity.class, intent).setup().get();
        WebView webView = findWebView(web.getWindow().getDecorView());
        // The URL the web view was told to load points at the stub server, so the test can play
        // the page's own requests against it.
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());

        get(new URL(page + "&phone=13500135000")); // the page's 获取验证码
        // Resolving the path against the page URL keeps the stub server's host and port; the code
        // the server generated for the phone is read back from LawServer so the registration is
        // accepted.
        JSONObject reply = new JSONObject(get(new URL(page, "/mobile/member/registerUser.shtm?userName=webuser1"
                + "&password=web12345&nickName=webuser1&phone=13500135000&verifyCode=" + LawServer.smsCode("13500135000"))));
        // Builds the argument the page would hand to the bridge: code "0" for success, password
        // and phone Base64 encoded, and the uid and sid taken from the registration reply.
        String json = new JSONObject().put("code", "0").put("userName", "webuser1").put("pwd", base64("web12345"))
                .put("ssouid", reply.getString("uid")).put("sid", reply.getString("sid")).put("mobile", base64("13500135000")).toString();
        RegisterWebActivity.JsInterface bridge =
                (RegisterWebActivity.JsInterface) shadowOf(webView).getJavascriptInterface("JavaScriptInterface");
        // The page calls the bridge on the WebView's own thread, not on the main thread.
        Thread pageThread = new Thread(() -> bridge.registerFinished(json));
        pageThread.start();
        // Joining makes sure registerFinished has returned on its own thread before the main
        // looper is idled.
        pageThread.join();
        assertTrue(idleUntil(web::isFinishing));
        // RESULT_OK is what login waits for, as the last step of this test shows.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("webuser1", AppPreferences.getInstance().getUserName());
        assertEquals(reply.getString("uid"), AppPreferences.getInstance().getUid());
        String sid = reply.getString("sid");
        // The sid from the reply must show up among the stub server's sessions, which ties the
        // automatic login to the session the registration created.
        assertTrue(idleUntil(() -> LawServer.sessions().contains(sid)));

        // Delivering the result by hand stands in for the web screen returning to login, which
        // then closes itself.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** Native sign-up: free name, SMS code from the server, register, then automatic login. */
    @Test
    public void nativeRegisterSendsCodeRegistersAndLogsIn() {
        Activity register = countdownScreen(RegisterActivity.class);
        type(register, R.id.userNameEditText, "native01");
        type(register, R.id.phoneEditText, "13700137000");
        register.findViewById(R.id.yzm_tv).performClick();
        assertTrue(idleUntil(() -> "验证码已发送到您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        // The code is taken from the stub server for this phone only after the send toast, since
        // the server creates it when the code is requested.
        type(register, R.id.yzmEditText, LawServer.smsCode("13700137000"));
        type(register, R.id.userPswEditText, "pass1234");
        register.findViewById(R.id.register_btn).performClick();
        assertTrue(idleUntil(register::isFinishing));
        // The server stores the password as sent, so the plain value can be compared.
        assertEquals("pass1234", LawServer.user("native01").get("password"));
        assertEquals("native01", AppPreferences.getInstance().getUserName());
        assertEquals(LawServer.user("native01").get("uid"), AppPreferences.getInstance().getUid());
    }

    /** Find password: SMS code with the countdown on its button, new password, reset on the server. */
    @Test
    public void findPasswordCountsDownAndResets() {
        Activity find = countdownScreen(FindPasswordActivity.class);
        type(find, R.id.userNameEditText, "zhangsan");
        type(find, R.id.phoneEditText, "13900139000");
        TextView codeButton = find.findViewById(R.id.yzm_tv);
        codeButton.performClick();
        assertTrue(idleUntil(() -> "验证码已发送到您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        // While the countdown runs the button shows the seconds left and is made unclickable, so a
        // second code cannot be requested.
        assertTrue(idleUntil(() -> codeButton.getText().toString().matches("已发送 \\d+s")));
        assertFalse(codeButton.isClickable());
        // A leading "x" makes the entered code differ from the server's code whatever its digits.
        type(find, R.id.yzmEditText, "x" + LawServer.smsCode("13900139000"));
        type(find, R.id.userPswEditText, "newpass99");
        find.findViewById(R.id.register_btn).performClick();
        assertTrue(idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        type(find, R.id.yzmEditText, LawServer.smsCode("13900139000"));
        find.findViewById(R.id.register_btn).performClick();
        // The array lets the lambda below append to a value it can't reassign.
        String[] url = {""}; // the new password goes in the POST body, not in the URL
        // The predicate returns false, so cancelAll cancels nothing and is used only to visit
        // every queued request and join their URLs.
        BaseApplication.getInstance().getRequestQueue().cancelAll(r -> {
            url[0] += r.getUrl();
            return false;
        });
        // endsWith checks the last queued request: if its URL were
        // ".../modifyPassword.shtm?pwd=newpass99" the check would fail, and the joined URLs are
        // printed as the failure message.
        assertTrue(url[0], url[0].endsWith("/mobile/findPwd/modifyPassword.shtm"));
        assertTrue(idleUntil(find::isFinishing));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass99", LawServer.user("zhangsan").get("password"));
    }

    /** Favourites synced from the server with the count on the tab; My favourites in two tabs; a row opens the detail. */
    @Test
    public void favouritesSyncedCountedAndListed() {
        logInAs("zhangsan", "10002");
        // Three ids are added, so the count on the tab becomes "3" once the main screen has
        // synced.
        addOnServer("1,2,40", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openMyTab(main);
        assertTrue(idleUntil(() -> "3".equals(text(tab, R.id.mycollectnum_text))));
        tab.findViewById(R.id.mycollect_layout).performClick();

        FragmentActivity mine = Robolectric.buildActivity(MyFavouriteListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<ListView> lists = new ArrayList<>();
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            lists.add(f.getView().findViewById(R.id.listView));
            // The error layout shows only when a tab has no favourites.
            assertEquals(View.GONE, f.getView().findViewById(R.id.loadErrolayout).getVisibility());
        }
        assertEquals(2, lists.size());
        // The first page holds two of the three favourites and the second page one; rows counts
        // only the wrapped adapter's items.
        assertEquals(2, rows(lists.get(0)));
        assertEquals(1, rows(lists.get(1)));
        // Switches the pager to the second page before clicking one of its rows.
        mine.findViewById(R.id.tabRight).performClick();
        lists.get(1).performItemClick(null, 1, 0);
        // The detail screen is not launched; the law it would show is read from the started
        // intent's extra.
        LawDetail law = (LawDetail) shadowOf(mine).getNextStartedActivity().getSerializableExtra("lawEntity");
        assertEquals("40", law.getLawId());
        // Law 40 is the single favourite on the second page, and its sort value is "2".
        assertEquals("2", law.getSort());
    }

    /** A tab that was empty shows the favourites synced meanwhile on return, and again after rotation. */
    @Test
    public void favouritesShownOnReturnAndAfterRotation() {
        logInAs("zhangsan", "10002");
        // The screen is built before the favourite exists, so its first page starts out empty.
        ActivityController<MyFavouriteListActivity> controller = Robolectric.buildActivity(MyFavouriteListActivity.class).setup();
        addOnServer("1", 1);
        final boolean[] done = {false};
        // Syncs favourites from the server outside the screen; done is set from the loader's
        // callback, which the test waits for before returning to the screen.
        new FavouriteListLoader(controller.get(), msg -> done[0] = true).loadFavourites();
        assertTrue(idleUntil(() -> done[0]));
        // The return to the screen is what must make the first page show the newly synced
        // favourite.
        controller.pause().resume();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
        // position, so position 0 finds the first page.
        View page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadErrolayout).getVisibility());
        // recreate() destroys and rebuilds the activity as a rotation does, so the page and its
        // views must be looked up again.
        controller.recreate();
        page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        assertEquals(1, rows(page.findViewById(R.id.listView)));
    }

    /** Login rules: empty name and password are asked for; an unknown user and an unreachable server show their messages. */
    @Test
    public void loginRulesAndErrors() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        // The empty-field checks run on the click itself, so their toasts are asserted without
        // idling.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userNameEditText, "nobody1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userPswEditText, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The server answers this user name with its own message, which arrives only after the
        // reply.
        assertTrue(idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));

        String baseUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
        // Port 9 on the local host leaves the login request with no server to answer it, so the
        // failure path is taken.
        ConfigManager.getInstance().getProperties().setProperty("baseurl", "http://127.0.0.1:9");
        try {
            login.findViewById(R.id.login_btn).performClick();
            assertTrue(idleUntil(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Restored in finally so that a failing assertion does not leave the base URL pointing
            // at the dead address.
            ConfigManager.getInstance().getProperties().setProperty("baseurl", baseUrl);
        }
        assertFalse(login.isFinishing());
        // After every failure the stored user name is still the empty value, so nobody was logged
        // in.
        assertEquals("", AppPreferences.getInstance().getUserName());
    }

    /** Sign-up rules: a taken name is reported when the field loses focus and blocks sign-up; a wrong SMS code is refused. */
    @Test
    public void registerRefusesTakenNameAndWrongCode() {
        Activity register = countdownScreen(RegisterActivity.class);
        type(register, R.id.phoneEditText, "13700137001");
        register.findViewById(R.id.yzm_tv).performClick();
        assertTrue(idleUntil(() -> "验证码已发送到您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        // A free name with a wrong code isolates the code check: the code, not the name, is what
        // refuses this attempt.
        type(register, R.id.yzmEditText, "x" + LawServer.smsCode("13700137001"));
        type(register, R.id.userPswEditText, "pass1234");
        type(register, R.id.userNameEditText, "newname2");
        register.findViewById(R.id.register_btn).performClick();
        assertTrue(idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));

        type(register, R.id.yzmEditText, LawServer.smsCode("13700137001"));
        type(register, R.id.userNameEditText, "test001");
        // Focusing the name field and then the phone field makes the name field lose focus, which
        // is what sends the name check.
        register.findViewById(R.id.userNameEditText).requestFocus();
        register.findViewById(R.id.phoneEditText).requestFocus();
        assertTrue(idleUntil(() -> "用户名已被占用，请更换用户名".equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the toasts proves that the next toast comes from the register click itself and
        // not from the earlier focus check.
        ShadowToast.reset();
        register.findViewById(R.id.register_btn).performClick();
        // Asserted without idling, so the taken name blocks sign-up on the click, without waiting
        // for a reply.
        assertEquals("用户名已被占用，请更换用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // test001 keeps its stored phone, so the refused sign-up changed nothing on the server.
        assertEquals("13800138000", LawServer.user("test001").get("phone"));
    }

    /** Find-password rules: a name that does not own the phone gets the server's message and the button back; a wrong code is refused. */
    @Test
    public void findPasswordRefusesMismatchAndWrongCode() {
        Activity find = countdownScreen(FindPasswordActivity.class);
        type(find, R.id.userNameEditText, "test001");
        type(find, R.id.phoneEditText, "13900139000");
        TextView codeButton = find.findViewById(R.id.yzm_tv);
        codeButton.performClick();
        assertTrue(idleUntil(() -> "用户名与手机号不匹配".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the button shows its own label again and can be clicked, so no
        // countdown is left running on it.
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());

        type(find, R.id.yzmEditText, "000000");
        type(find, R.id.userPswEditText, "newpass99");
        find.findViewById(R.id.register_btn).performClick();
        // Asserted right after the click, without idling; the screen stays open.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
    }

    /** The code request's answer brings the app only the server's message, never the code or its digest;
     * a failed password reset (server unreachable) reaches the caller's callback as a failure. */
    @Test
    public void smsCodeStaysOnServerAndResetFailureReported() {
        List<Object> got = new ArrayList<>();
        // Both senders call back into the same list; m.obj holds whatever the reply brought the
        // app.
        new VerifyCodeSender(BaseApplication.appContext, m -> got.add(m.obj), 1).sendVerifyCode("", "13700137002");
        new VerifyCodeSender(BaseApplication.appContext, m -> got.add(m.obj), 2).sendVerifyCode("zhangsan", "13900139000");
        assertTrue(idleUntil(() -> got.size() == 2));
        // Each reply carries only the server's message, so the list's text is that message twice.
        assertEquals("[验证码已发送, 验证码已发送]", got.toString());

        String api = ConfigManager.getInstance().getProperties().getProperty("courseapi");
        // The password request goes to the courseapi address, which is pointed at a port with no
        // server.
        ConfigManager.getInstance().getProperties().setProperty("courseapi", "http://127.0.0.1:9");
        new ModifyPasswordRequest(BaseApplication.appContext, m -> got.add(m.what)).modifyPassword("newpass99", "123456");
        // The result is kept before restoring the address, so the address is restored even when
        // the assertion below fails.
        boolean answered = idleUntil(() -> got.size() == 3);
        ConfigManager.getInstance().getProperties().setProperty("courseapi", api);
        assertTrue(answered);
        // The callback's message code for the failed reset is 101.
        assertEquals(101, got.get(2));
    }

    /** Bridge errors: an empty callback argument and a failed registration each show their message and log nobody in. */
    @Test
    public void registerPageErrorsShowMessages() throws Exception {
        RegisterWebActivity web = Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
        RegisterWebActivity.JsInterface bridge = (RegisterWebActivity.JsInterface)
                shadowOf(findWebView(web.getWindow().getDecorView())).getJavascriptInterface("JavaScriptInterface");
        // An empty argument is handled as a reply with no result type.
        bridge.registerFinished("");
        assertTrue(idleUntil(() -> "自动登录失败，没有返回值类型！".equals(ShadowToast.getTextOfLatestToast())));
        // Any code other than "0" counts as a failed registration.
        bridge.registerFinished("{\"code\":\"-1\"}");
        assertTrue(idleUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(web.isFinishing());
        // Neither call stored a user name, and the screen stays open for the page.
        assertEquals("", AppPreferences.getInstance().getUserName());
    }

    /** Favourites removed on the server: the next sync empties the local list and the count drops to 0. */
    @Test
    public void emptiedServerFavouritesClearTheCount() {
        logInAs("zhangsan", "10002");
        addOnServer("3", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = openMyTab(controller.get());
        // The expected count is read from the server, so it matches however many favourites this
        // user holds there.
        assertTrue(idleUntil(() -> text(tab, R.id.mycollectnum_text).equals("" + LawServer.favourites("10002").size())));
        // Removes every id the server holds for this user, using op 2.
        addOnServer(String.join(",", LawServer.favourites("10002")), 2);
        controller.pause().resume();
        // The pause and resume trigger the next sync, after which the tab shows 0.
        assertTrue(idleUntil(() -> "0".equals(text(tab, R.id.mycollectnum_text))));
    }

    /**
     * Writes the login straight into AppPreferences without any request, so screens built
     * afterwards start logged in.
     */
    private static void logInAs(String name, String uid) {
        AppPreferences.getInstance().setUserName(name);
        AppPreferences.getInstance().setUid(uid);
    }

    /** Adds (op 1) or removes (op 2) favourites on the server for the current user, as the detail page's star does. */
    private static void addOnServer(String ids, int op) {
        // A one-element array so the callback lambda can set the flag.
        final boolean[] done = {false};
        // Only message code 100 sets done; any other reply leaves it false, so the wait below
        // times out and the assertion fails.
        new FavouriteAdder(msg -> done[0] = msg.what == 100, BaseApplication.appContext)
                .addFavourite(ids, op);
        assertTrue(idleUntil(() -> done[0]));
    }

    private static View openMyTab(MainActivity main) {
        // Selects the My tab through its radio button, then reads the view of the UserMainFragment
        // it shows.
        TestSupport.selectTab(main, R.id.rb_user);
        return TestSupport.fragment(main, UserMainFragment.class).getView();
    }

    /**
     * Setting the text directly fires no key events, only the field's text change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the text as a String so it can be compared with equals.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // The list's adapter is a HeaderViewListAdapter; counting the wrapped adapter leaves out
        // any header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Encodes the UTF-8 bytes with the standard Base64 alphabet, as the bridge argument expects
     * for password and phone.
     */
    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even when
     * reading fails.
     */
    private static String get(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package com.obdera.chinaacc.bank.caishui.app.ui;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryFragment;
import com.obdera.chinaacc.bank.caishui.config.UpdateRecord;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.search.ui.SearchFragment;
import com.obdera.chinaacc.bank.caishui.user.Fragment.UserMainFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the first start's loads, locating the city, the tabs and the cross-promotion prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /** Lets requests still in flight deliver, so that none reaches the next test's fresh looper. */
    @After
    public void settle() {
        idleUntil(TestSupport::nothingInFlight);
    }

    /** Starts the launcher as the launcher intent would, lets its delay pass and returns the activity it asked for. */
    private Intent passSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** Selects a tab and checks that its fragment is the only tab shown. */
    private static void assertTabShown(MainActivity main, int tab, Class<?> shown) {
        TestSupport.selectTab(main, tab);
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            boolean isTab = f instanceof NewestFragment || f instanceof SearchFragment
                    || f instanceof CategoryFragment || f instanceof UserMainFragment;
            if (isTab && !f.isHidden()) {
                assertTrue(shown.isInstance(f));
                visible++;
            }
        }
        assertEquals(1, visible);
    }

    /** Settings and folders, the splash delay, the first online start's loads, MainActivity on Newest. */
    @Test
    public void firstOnlineStartLoadsDataAndOpensNewestTab() {
        // The host starts with no external storage; with it mounted the application creates its folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("http://127.0.0.1", AppConfig.getBaseUrl());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "caishui/images").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "caishui/download").isDirectory());
        assertTrue(AppPreferences.getInstance().isFirstStart());

        Intent next = passSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppPreferences.getInstance().isFirstStart());
        final Context context = RuntimeEnvironment.getApplication();
        assertTrue(idleUntil(() -> new LocalDataStore(context).listProvinces().size() == 32
                && SearchHistoryDao.getInstance(context).getOrganizations().size() == 13 + 1 // "所有" comes first
                && new CategoryDao(context).hasCategories()));
        Province beijing = new LocalDataStore(context).listProvinces().stream()
                .filter(p -> p.getProvinceName().equals("北京")).findFirst().get();
        assertEquals(1, beijing.getProvinceId());
        assertEquals("beijing", beijing.getProvinceEname());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTabShown(main, R.id.rb_newest, NewestFragment.class);
    }

    /** Offline start: the toast shows, nothing is fetched and MainActivity still opens. */
    @Test
    public void offlineStartShowsToastAndStillOpensMain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent next = passSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_online_fault),
                ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.getInstance().isFirstStart());
    }

    /** The host's geocoder with an address in {@link #adminArea} for every location. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        static String adminArea;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(adminArea);
            return Collections.singletonList(address);
        }
    }

    /** The last network location is turned into a province name (the admin area less its suffix) and stored. */
    @Test
    @Config(shadows = FixedGeocoder.class)
    public void locatingTheCityStoresTheProvince() {
        FixedGeocoder.adminArea = "广东省";
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(23.13);
        location.setLongitude(113.26);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        assertEquals("", AppPreferences.getInstance().getLocationCityName());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("广东", AppPreferences.getInstance().getLocationCityName());
        // An autonomous region loses its whole suffix, so the name matches the area table.
        FixedGeocoder.adminArea = "广西壮族自治区";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("广西", AppPreferences.getInstance().getLocationCityName());
    }

    /** The four tabs switch, and back twice within 2 s exits while once only shows the hint. */
    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTabShown(main, R.id.rb_search, SearchFragment.class);
        assertTabShown(main, R.id.rb_category, CategoryFragment.class);
        assertTabShown(main, R.id.rb_user, UserMainFragment.class);
        assertTabShown(main, R.id.rb_newest, NewestFragment.class);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.click_back_button), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The shown prompt's button (0 later, 1 download), or null when no prompt shows. */
    private static Button promptButton(int index) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (dialog.isShowing() && layout.getChildAt(1) instanceof ViewGroup
                    && ((ViewGroup) layout.getChildAt(1)).getChildAt(index) instanceof Button) {
                return (Button) ((ViewGroup) layout.getChildAt(1)).getChildAt(index);
            }
        }
        return null;
    }

    /** With another stored date the prompt shows; download opens the link, later records today. */
    @Test
    public void crossPromotionPromptButtons() {
        UpdateRecord.setLastUpdateDate("2000-01-01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message takes the dialog's own theme, so it reads light on the dialog's dark panel.
        TextView message = (TextView) ((ViewGroup) promptButton(1).getParent().getParent()).getChildAt(0);
        assertTrue(Color.luminance(message.getCurrentTextColor()) > 0.5f);
        promptButton(1).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://downloads.example/android/school.apk", download.getDataString());
        assertNull(promptButton(1));
        assertEquals("2000-01-01", UpdateRecord.getLastUpdateDate());

        Robolectric.buildActivity(MainActivity.class).setup();
        promptButton(0).performClick();
        assertNull(promptButton(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), UpdateRecord.getLastUpdateDate());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(promptButton(0));
    }
}

package com.obdera.chinaacc.bank.caishui.app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.bank.caishui.TestSupport;
import com.obdera.chinaacc.bank.caishui.app.ui.ModelApplication;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ModelApplication (as the manifest names it) loads the settings and opens the preferences; logout clears them. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void applicationJoinsSettingsAndPreferencesAndLogoutClearsThem() throws Exception {
        TestSupport.freshStart();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ModelApplication);
        assertEquals("http://127.0.0.1", AppConfig.getBaseUrl());
        assertEquals("caishui/download", AppConfig.getDownPath());

        AppPreferences prefs = AppPreferences.getInstance();
        assertTrue(prefs.isFirstStart());
        prefs.setFirstStart(false);
        assertFalse(prefs.isFirstStart());
        assertEquals("全国", prefs.getSearchLocationName());
        assertEquals("0", prefs.getSearchLocationNameId());
        assertFalse(prefs.checkLogin());
        prefs.setUid("u1");
        prefs.setUserName("tester");
        prefs.setSid("s1");
        prefs.setFavoriteCount("1");
        assertTrue(prefs.checkLogin());
        FavoriteDao favourites = new FavoriteDao(app);
        LawDetail law = new LawDetail();
        law.setTitle("1001");
        law.setSource("企业所得税法");
        favourites.insertFavorite(law);
        assertEquals("企业所得税法", favourites.queryFavorite("1001").getSource());

        // Job: log out.
        CommonUtils.logout(app);
        assertFalse(prefs.checkLogin());
        assertEquals("", prefs.getUid());
        assertEquals("", prefs.getFavoriteCount());
        assertNull(favourites.queryFavorite("1001"));
    }
}

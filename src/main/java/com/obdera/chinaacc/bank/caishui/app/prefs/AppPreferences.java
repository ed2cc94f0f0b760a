/*
 * Singleton wrapper over the sharedPreferences inherited from BasePreference. It stores
 * first-launch state, located and search locations, user name, UID, SID, favorite count and a
 * more-apps time as string or boolean values. Each setter commits synchronously, and each getter
 * returns a default when its key is absent. checkLogin derives a logged-in flag from the stored
 * user name and caches it in a field.
 */
package com.obdera.chinaacc.bank.caishui.app.prefs;

import android.content.SharedPreferences.Editor;

import com.obdera.frame.preference.BasePreference;
import com.obdera.frame.util.StringUtils;

/**
 * The key fields are never read. Each accessor uses its own string literal, so
 * renaming a field leaves the stored key unchanged.
 */
public class AppPreferences extends BasePreference {
    private static AppPreferences instance = null;
    private final String startTimeKey = "app_start_time";
    private final String firstStartKey = "app_first_start";
    private final String uidKey = "UID";
    private final String sidKey = "SID";
    private final String userNameKey = "UserName";
    private final String favoriteCountKey = "FavoriteCount";
    /**
     * Updated only by checkLogin and false until it runs.
     */
    private boolean loggedIn = false;
    private final String moreAppTimeKey = "MoreApp_TIME";
    private final String locationCityNameKey = "LocationCityName";
    private final String locationCityNameIdKey = "LocationCityNameId";
    private final String searchLocationNameKey = "SearchLocationName";
    private final String searchLocationNameIdKey = "SearchLocationNameId";
    private final int placeholder = 0;

    /**
     * Created on first use without synchronization; later callers share that one instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isFirstStart() {
        // Defaults to true, so a fresh install reads as a first start until setFirstStart(false)
        // is saved.
        return this.sharedPreferences.getBoolean("app_first_start", true);
    }

    public void setFirstStart(boolean firstStart) {
        Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("app_first_start", firstStart);
        // commit writes synchronously and returns a success flag, which is ignored here; every
        // setter follows this pattern.
        editor.commit();
    }

    public void setLocationCityName(String cityName) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("LocationCityName", cityName);
        editor.commit();
    }

    public String getLocationCityName() {
        // The located city name and id both default to "", which tells a caller that no location
        // has been stored.
        return this.sharedPreferences.getString("LocationCityName", "");
    }

    public void setSearchLocationName(String searchLocationName) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("SearchLocationName", searchLocationName);
        editor.commit();
    }

    public String getSearchLocationName() {
        // Unlike the located city, the search location has non-empty defaults: this name and the
        // id "0" from getSearchLocationNameId, which go together when nothing has been chosen.
        return this.sharedPreferences.getString("SearchLocationName", "全国");
    }

    public void setLocationCityNameId(String locationCityNameId) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("LocationCityNameId", locationCityNameId);
        editor.commit();
    }

    public String getLocationCityNameId() {
        return this.sharedPreferences.getString("LocationCityNameId", "");
    }

    public void setSearchLocationNameId(String searchLocationNameId) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("SearchLocationNameId", searchLocationNameId);
        editor.commit();
    }

    public String getSearchLocationNameId() {
        return this.sharedPreferences.getString("SearchLocationNameId", "0");
    }

    public void setUserName(String userName) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("UserName", userName);
        editor.commit();
    }

    public String getUserName() {
        return this.sharedPreferences.getString("UserName", "");
    }

    public void setUid(String uid) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("UID", uid);
        editor.commit();
    }

    public String getUid() {
        return this.sharedPreferences.getString("UID", "");
    }

    public void setSid(String sid) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("SID", sid);
        editor.commit();
    }

    // A stored user name counts as being logged in.
    public Boolean checkLogin() {
        // Any stored non-empty user name counts as logged in; the default "" gives false. UID and
        // SID are not consulted.
        if (StringUtils.isNotEmpty(getInstance().getUserName())) {
            this.loggedIn = true;
        } else {
            this.loggedIn = false;
        }
        return this.loggedIn;
    }

    /**
     * The count is kept as text, so callers must parse it, and it is "" when never set.
     */
    public void setFavoriteCount(String favoriteCount) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("FavoriteCount", favoriteCount);
        editor.commit();
    }

    public String getFavoriteCount() {
        return this.sharedPreferences.getString("FavoriteCount", "");
    }

    /**
     * The time is stored exactly as the caller formats it; nothing here parses or compares it.
     */
    public void setMoreAppTime(String time) {
        Editor editor = this.sharedPreferences.edit();
        editor.putString("MoreApp_TIME", time);
        editor.commit();
    }
}

/*
 * Assorted static helpers: a double-tap guard, regex checks for phone numbers and user names,
 * clearing of stored user data on logout, timestamp formatting for request parameters, city
 * lookup, and setting push alias and tags through JPushTagHelper. locateCity reads the last known
 * network location and asks resolveCityName for a name. It falls back first to the saved city and
 * then to 全国, and stores the result in AppPreferences. The only shared state is lastClickTime,
 * which every isFastClick call updates.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.frame.jpush.util.AppVersionUtil;
import com.obdera.frame.jpush.util.JPushTagHelper;
import com.obdera.frame.util.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * One value is shared by all callers in the app, so a tap on one view marks a tap on a
     * different view within the window as fast too.
     */
    public static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A call within 300 ms of the previous call counts as fast. For example, after a call at
        // 1000 ms, a call at 1250 ms returns true and one at 1400 ms returns false. The time is
        // stored in both branches, so taps 200 ms apart keep returning true.
        if (time - lastClickTime < 300) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 验证手机号
    public static boolean isMobileNumber(String mobileNumber) {
        // Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9, such as
        // 13912345678; a null argument makes matcher throw.
        Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(mobileNumber);
        return matcher.matches();
    }

    // 验证用户名

    public static boolean isValidUsername(String userName) {
        // Accepts 4 to 20 ASCII letters, digits or underscores, so "ab_1" passes and "abc" fails.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]{4,20}$");
        Matcher matcher = pattern.matcher(userName);
        return matcher.matches();
    }

    public static void logout(Context context) {
        FavoriteDao favoriteDao = new FavoriteDao(context);
        // The uid, user name, sid and favourite count are set to empty strings rather than
        // removed, and then the local favourite table is cleared.
        AppPreferences.getInstance().setUid("");
        AppPreferences.getInstance().setUserName("");
        AppPreferences.getInstance().setSid("");
        AppPreferences.getInstance().setFavoriteCount("");
        favoriteDao.clearAll();
    }

    public static String firstWord(String text) {
        // Splits on single spaces, so text with no space is returned whole and a leading space
        // gives an empty first word.
        String[] words = text.split(" ");
        return words[0];
    }

    public static String formatDate(Date date) {
        String fDate = "";
        try {
            // The result is 14 digits, from year to seconds, in the default time zone. A null date
            // makes format throw, which is caught, and the empty string is returned. This string
            // is the time parameter used in the request keys of AreaLoader and FavouriteAdder.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            fDate = formatter.format(date);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return fDate;
    }

    @SuppressWarnings("deprecation")
    public static void locateCity(Context context) {
        Geocoder geocoder = new Geocoder(context);
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 从网络获取经纬度
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Only the cached network fix is used and no new location update is requested, so a null
        // result leaves the stored city unchanged.
        Location location = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        String cityName = "";
        if (location != null) {
            cityName = resolveCityName(location, geocoder);
            // The order of fallback is the resolved name, then the previously stored city, then
            // 全国; the chosen value is saved even when it equals the old one.
            if (!StringUtils.isNotEmpty(cityName)) {
                if (StringUtils.isNotEmpty(AppPreferences.getInstance()
                        .getLocationCityName())) {
                    cityName = AppPreferences.getInstance()
                            .getLocationCityName();
                } else {
                    cityName = "全国";
                }
            }
            AppPreferences.getInstance().setLocationCityName(cityName);
        }
    }

    public static String resolveCityName(Location loc, Geocoder geocoder) {
        String cityname = "";
        if (loc != null) {
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();

            List<Address> addresses = null;
            try {
                // At most one address is requested. An IOException leaves addresses null, so the
                // name stays empty and locateCity falls back.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {

                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0) {

                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    // Only the admin area is appended, not the locality, so the name is at
                    // province level rather than city level.
                    if (address.getAdminArea() != null) {
                        cityname += address.getAdminArea();
                    }
                    if (cityname.contains("区")) {
                        address.toString();
                    }
                }
            }
            // 去掉末尾的行政区划后缀
            if (StringUtils.isNotEmpty(cityname) && cityname.length() != 0) {
                // For example, 广东省 becomes 广东, 广西壮族自治区 广西 and 内蒙古自治区 内蒙古.
                cityname = cityname.replaceFirst("(壮族|回族|维吾尔)?自治区$|.$", "");
            }
        } else {
            // With no location, 全国 is returned directly and the suffix stripping is not applied to
            // it.
            System.out.println("无法获取地理信息");
            cityname = "全国";
        }
        return cityname;
    }
    
    public static void setJPushTags(Context context) {
        // The only tag is VersionCode_ followed by the app's version code, for example
        // VersionCode_12. The alias is whatever uid is stored at the time of the call.
        Set<String> set = new HashSet<String>();
        set.add(String.format("VersionCode_%d",
                AppVersionUtil.getVersionCode(context.getApplicationContext())));
        JPushTagHelper.getInstance()
                .setAliasAndTags(context.getApplicationContext(),
                        AppPreferences.getInstance().getUid(), set);
    }
}

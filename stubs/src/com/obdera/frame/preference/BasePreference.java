/* Stand-in for the outside framework's preference base: init(Context) keeps the context, and the
 * field sharedPreferences always reads and writes the app's preference file of that context. */
package com.obdera.frame.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class BasePreference {
    private static final String FILE_NAME = "app_preferences";
    private static Context appContext;
    /** 始终指向当前应用上下文的偏好文件 */
    protected SharedPreferences sharedPreferences = new CurrentPreferences();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Opened on each use, so an instance created before init, or kept from an earlier context, still works. */
    private static class CurrentPreferences implements SharedPreferences {
        private SharedPreferences prefs() {
            return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public Map<String, ?> getAll() { return prefs().getAll(); }
        public String getString(String key, String defValue) { return prefs().getString(key, defValue); }
        public Set<String> getStringSet(String key, Set<String> defValues) { return prefs().getStringSet(key, defValues); }
        public int getInt(String key, int defValue) { return prefs().getInt(key, defValue); }
        public long getLong(String key, long defValue) { return prefs().getLong(key, defValue); }
        public float getFloat(String key, float defValue) { return prefs().getFloat(key, defValue); }
        public boolean getBoolean(String key, boolean defValue) { return prefs().getBoolean(key, defValue); }
        public boolean contains(String key) { return prefs().contains(key); }
        public Editor edit() { return prefs().edit(); }
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
            prefs().registerOnSharedPreferenceChangeListener(l);
        }
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
            prefs().unregisterOnSharedPreferenceChangeListener(l);
        }
    }
}

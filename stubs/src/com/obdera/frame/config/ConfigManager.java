/* Stand-in for the outside framework's configuration manager: hands out the same settings store
 * that PropertiesReader.load filled. */
package com.obdera.frame.config;

import android.content.Context;

import java.util.Properties;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static void init(Context context) {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public Properties getProperties() {
        return PropertiesReader.getInstance().getProperties();
    }
}

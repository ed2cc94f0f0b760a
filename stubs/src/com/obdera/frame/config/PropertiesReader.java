/* Stand-in for the outside framework's settings reader: loads a properties asset (UTF-8) into the
 * app's one settings store, which ConfigManager and BaseWebActivity hand out too. */
package com.obdera.frame.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesReader {
    private static final PropertiesReader instance = new PropertiesReader();
    private final Properties properties = new Properties();

    public static PropertiesReader getInstance() {
        return instance;
    }

    /** 从 assets 读取配置文件 */
    public void load(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.clear();
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + fileName, e);
        }
    }

    public Properties getProperties() {
        return properties;
    }
}

/*
 * Application subclass that sets up config, preferences and SD card folders at process start.
 * onCreate adds preference setup and afterCreate after the base startup. The other methods are
 * hooks overridden from BaseApplication.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.os.Environment;

import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.config.AppInit;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.config.PropertiesReader;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.SdCardUtil;

import java.io.File;
import java.util.Properties;

public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initAppConfig();
		afterCreate();
	}

	/**
	 * 初始化各个框架
	 */
	@Override
	protected void initFrameworks() {
		ConfigManager.init(appContext);
        AppInit.init(this);
	}

	/**
	 * 初始化应用配置
	 */
	private void initAppConfig() {
		// Runs inside onCreate after super.onCreate returns, so AppPreferences can be used once
		// onCreate has finished.
		AppPreferences.init(getApplicationContext());
	}

	@Override
	protected void createSdDirectories() {
		if (SdCardUtil.isAvailable()) {
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			Properties properties = PropertiesReader.getInstance().getProperties();
			// Folder names come from the loaded properties; a missing key gives null, and the path
			// then ends in the text "null".
			createSdDirectory(sdPath, properties.getProperty("imagepath"));
			createSdDirectory(sdPath, properties.getProperty("downpath"));
		} else {
			LogUtil.log("BaseApplication", "没有SD卡!");
		}
	}

	private void createSdDirectory(String sdPath, String dirName) {
		if (FileUtil.createDir(sdPath + File.separator + dirName)) {
			LogUtil.log("BaseApplication", "成功创建SD卡目录" + dirName);
		}

	}

	@Override
	protected void loadProperties() {
		// appCode is assigned before the properties file is loaded.
		appCode = "kjcsfgk1";
		PropertiesReader.getInstance().load(appContext, "@chinaacc.com.properties");
	}
}

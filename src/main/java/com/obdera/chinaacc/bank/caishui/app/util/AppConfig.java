/*
 * Static accessors that read named properties from the shared ConfigManager, plus getStoragePath,
 * which builds a directory path under external storage from one of those properties. Each getter
 * returns the property string exactly as getProperty gives it, with no defaults or trimming.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.SdCardUtil;

import java.io.File;

/**
 * 配置类 项目使用的参数从这里取
 * 
 * 
 */
public class AppConfig {
	
	public static String getLoginPersonalKey() {
		return ConfigManager.getInstance().getProperties().getProperty("login_personal_key");
	}
	/**
	 * 获得下载图片的路径
	 */
	public static String getImagePath() {
		return ConfigManager.getInstance().getProperties().getProperty("imagepath");
	}

	/**
	 * 获得下载文件的路径
	 */
	public static String getDownPath() {
		return ConfigManager.getInstance().getProperties().getProperty("downpath");
	}

	/**
	 * 获得基础地址的路径
	 */
	public static String getBaseUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("baseurl");
	}
	
	public static String getCourseApi() {
		return ConfigManager.getInstance().getProperties().getProperty("courseapi");
	}
	
	public static String getPlatformSource() {
		return ConfigManager.getInstance().getProperties().getProperty("platformsource");
	}

	/**
	 * 个人密钥
	 */
	public static String getPersonKey() {
		return ConfigManager.getInstance().getProperties().getProperty("personkey");
	}
	
	/**
	 * 个人密钥
	 */
	public static String getPersonalKey2() {
		return ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY2");
	}

	/**
	 * 图片或附件保存在SD内的目录路径 如果SD卡存在
	 * 
	 * @param type
	 *            1为下载文件 其他为图片或其他文件
	 * 
	 * @return 返回BasePath 基础路径+地址路径 如果SD卡不存在 返回空 否则返回基础的路径
	 */
	public static String getStoragePath(Context context, int type) {
		// With no card available the result is the empty string rather than null, so callers must
		// test for emptiness.
		if (!SdCardUtil.isAvailable()) {
			return "";
		}
		String path = "";
		// Only type 1 picks the downpath property; every other value uses imagepath. For example,
		// a downpath of "down/" gives the external storage root, a separator, then "down/".
		if (type == 1) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + getDownPath();
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + getImagePath();
		}
		return path;
	}
}

package com.obdera.chinaacc.bank.caishui.config;

import com.obdera.chinaacc.bank.caishui.app.ui.ModelApplication;

/**
 * 应用启动时初始化第三方框架。在 BaseApplication.onCreate 中调用,
 * 此时 AppPreferences 尚未初始化,不能使用。
 * 图片加载器和推送标签无需预先配置,这里没有要做的初始化。
 */
public class AppInit {

	public static void init(ModelApplication application) {
	}
}

package com.obdera.chinaacc.bank.caishui.app.ui.base;

/**
 * 含 Fragment 的界面的基类(主界面)。AppBaseActivity 已是 FragmentActivity,钩子相同。
 */
public class AppBaseFragmentActivity extends AppBaseActivity {
}

/*
 * Screen for typing a search keyword or picking a recent one, which returns the choice to the
 * caller as the "keyWords" extra with result code 0. An incoming "keyWords" extra pre-fills the
 * box; typing toggles the clear icon and the confirm label; Enter, the confirm button or a history
 * row ends the screen. Loading and clearing the history run on background threads against
 * SearchHistoryDao and post their results through a Handler created in loadData, whose cases 74
 * and 76 update the historyKeywords list behind the adapter.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.search.adapter.KeywordHistoryAdapter;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

public class InputKeywordActivity extends AppBaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnKeyListener {
	public EditText keywordInput;
	LinearLayout inputLayout, historyLayout;
	ImageView clearButton;
	TextView confirmButton, clearHistoryButton;
	ListView historyList;
	/**
	 * Backing list of historyAdapter; it is filled and cleared only in the handler callback, right
	 * before notifyDataSetChanged.
	 */
	ArrayList<String> historyKeywords;
	KeywordHistoryAdapter historyAdapter;
	SearchHistoryDao historyManager;
	String inputText, initialKeywords;
	Handler handler;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_input_keywords);
	}

	@Override
	protected void initData() {
		historyManager = SearchHistoryDao.getInstance(this);
		historyKeywords = new ArrayList<String>();
		historyAdapter = new KeywordHistoryAdapter(this, historyKeywords);
		// findViews reads this value to pre-fill the input, so initData has to run first.
		initialKeywords = getIntent().getStringExtra("keyWords");
	}

	@Override
	protected void findViews() {
		inputLayout = (LinearLayout) findViewById(R.id.ll_input_layout);
		keywordInput = (EditText) findViewById(R.id.et_input_words);
		confirmButton = (TextView) findViewById(R.id.tv_btn);
		// The fixed placeholder text counts as no keyword, so the box stays empty, yet the clear
		// icon below is still shown because that check tests only for emptiness.
		if(!StringUtils.isEmpty(initialKeywords)&&!initialKeywords.equals("输入财税法规关键字")){
			keywordInput.setText(initialKeywords);
			confirmButton.setText("确定");
		}
		clearButton = (ImageView) findViewById(R.id.iv_clear_input_box);
		if(!StringUtils.isEmpty(initialKeywords)){
			clearButton.setVisibility(View.VISIBLE);
		}
		historyLayout = (LinearLayout) findViewById(R.id.ll_history_keywords_layout);
		historyList = (ListView) findViewById(R.id.lv_search_history);
		clearHistoryButton = (TextView) findViewById(R.id.tv_clear_keywords_history);
		keywordInput.setFocusable(true);
		keywordInput.setFocusableInTouchMode(true);
		keywordInput.requestFocus();
		showSoftKeyboard();
	}

	@Override
	protected void setListeners() {
		inputLayout.setOnClickListener(this);
		keywordInput.addTextChangedListener(this);
		keywordInput.setOnKeyListener(this);
		confirmButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);
		clearHistoryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_input_layout:
			showSoftKeyboard();
			break;
		case R.id.iv_clear_input_box:
			keywordInput.setText("");
			break;
		case R.id.tv_btn:
			submitKeyword();
			break;
		case R.id.tv_clear_keywords_history:
			// The DAO call runs off the main thread. A result of 0 posts 73, which has no case in
			// the handler, so the list stays as it is; any other result posts 74 to clear it. The
			// handler is created in loadData, so this relies on loadData having run.
			new Thread() {
				@Override
				public void run() {
					if (historyManager.clearKeywordHistory() == 0) {
						Message.obtain(handler, 73).sendToTarget();
					} else {
						Message.obtain(handler, 74).sendToTarget();
					}
				}
			}.start();
			break;
		}
	}

	@Override
	protected void loadData() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 74:// 清空历史后
					historyKeywords.clear();
					historyLayout.setVisibility(View.GONE);
					historyAdapter.notifyDataSetChanged();
					break;
				case 76:// 显示历史
					historyLayout.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					historyKeywords.addAll(list);
					historyAdapter.notifyDataSetChanged();
					break;
				}
				// Returning false passes the message on to the Handler's own handleMessage as
				// well; 73 and 75 fall through the switch untouched.
				return false;
			}
		});
		new Thread() {// 获取历史
			@Override
			public void run() {
				ArrayList<String> historyDatas = historyManager
						.getRecentKeywords();
				if (historyDatas != null && historyDatas.size() != 0) {
					// A null or empty history posts 75, which the handler ignores, so the history
					// section keeps its layout visibility.
					Message.obtain(handler, 76, historyDatas).sendToTarget();
				} else {
					Message.obtain(handler, 75).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void release() {
	}

	public void returnKeyword(String keyword) {
		Intent intent = new Intent();
		intent.putExtra("keyWords", keyword);
		// Result code 0 is used for every return, including an empty keyword; only the extra's
		// value differs.
		setResult(0, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		returnKeyword(historyKeywords.get(position));
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		inputText = s.toString();
		if (StringUtils.isEmpty(inputText)) {
			clearButton.setVisibility(View.GONE);
			confirmButton.setText("取消");
		} else {
			clearButton.setVisibility(View.VISIBLE);
			confirmButton.setText("确定");
		}
	}

	/**
	 * 显示软键盘
	 */
	public void showSoftKeyboard() {
		// The new Handler binds to the calling thread's looper, so the keyboard request runs there
		// 200 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManger = (InputMethodManager) keywordInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManger.showSoftInput(keywordInput, 0);
			}
		}, 200);
	}
	/**
	 * 提交关键字
	 */
	private void submitKeyword() {
		// Trimmed, so "  tax  " returns "tax" and input that is only whitespace returns the empty
		// string.
		inputText = keywordInput.getText().toString().trim();
		if (StringUtils.isEmpty(inputText)) {
			returnKeyword("");
			finish();
		} else {
			returnKeyword(inputText);
			finish();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter submits, so one press does not submit twice; returning false
		// lets the EditText still process the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			submitKeyword();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Hides the keyboard for keywordInput after the base finish has been requested.
		ViewHelper.hideKeyboard(this, keywordInput);
	}
}

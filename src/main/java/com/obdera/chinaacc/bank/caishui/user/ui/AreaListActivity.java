/*
 * Lists provinces from the local data store and lets the user pick one, either to change the app's
 * stored location or to hand the choice back to the caller. When nothing is stored locally, the
 * error layout offers a retry that downloads areas through AreaLoader, and its callback re-reads
 * the local store. In location mode, a tap sends the province id through areaHandler to
 * NewestLawFetcher. Its callback, areaDataCallback, saves the choice to AppPreferences and either
 * finishes or shows a notice dialog. selectedArea is the state shared between the tap and that
 * callback.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.newest.network.NewestLawFetcher;
import com.obdera.chinaacc.bank.caishui.user.apapter.AreaAdapter;
import com.obdera.chinaacc.bank.caishui.user.view.SideBar;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 地区列表界面
 */
public class AreaListActivity extends AppBaseActivity {

	private ListView areaListView;
	private ArrayList<Province> areaList;
	private AreaAdapter areaAdapter;
	/**
	 * Becomes -1 when the launching intent carries no requestCode extra. -1 selects
	 * location-change mode, and any other value selects return-a-result mode.
	 */
	private int requestCode;// 分辨界面
	private LoadErrLayout loadErrLayout;

	private Button titleLeftButton;
	private TextView titleView;
	private FrameLayout areaShowLayout;// 显示地区信息
	/**
	 * Set on a location-mode tap just before the fetch starts. areaDataCallback and
	 * showAreaConfirmDialog read it afterwards.
	 */
	private Province selectedArea;// 选择的地区

	private SideBar sideBar;

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.area_laypout);
	}

	@Override
	protected void setupExtras() {
		requestCode = getIntent().getIntExtra("requestCode", -1);
	}

	@Override
	protected void initView() {

		titleLeftButton = (Button) this.findViewById(R.id.title_left);
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText("选择您所在地区");
		areaListView = (ListView) this.findViewById(R.id.list_list);
		sideBar = (SideBar) this.findViewById(R.id.slidebar);
		areaShowLayout = (FrameLayout) this
				.findViewById(R.id.areashow_layout);
		areaListView.setSelector(R.color.title_bg);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loadErrolayout);
		// Loading during view setup means the adapter or the empty state already exists before
		// initListener wires the side bar and item clicks.
		loadAreas();
	}

	@Override
	protected void initData() {

	}

	private void loadAreas() {
		// Both a null result and an empty list fall through to the empty state.
		areaList = new LocalDataStore(this).listProvinces();
		if (areaList != null && areaList.size() > 0) {
			areaListView.setVisibility(View.VISIBLE);
			loadErrLayout.setErrorVisible(false);
			areaAdapter = new AreaAdapter(this, areaList);
			areaListView.setAdapter(areaAdapter);
		} else {
			showEmptyState();
		}
	}

	private void showEmptyState() {
		loadErrLayout.setErrorVisible(true);
		areaListView.setVisibility(View.GONE);
		loadErrLayout.setRetryVisible(true);
		loadErrLayout.setErrorText("没有数据", "");
		// Each call installs a fresh retry listener, so repeated empty states replace the old one
		// rather than adding more.
		loadErrLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchAreas();
			}
		});
	}

	private void fetchAreas() {
		if (NetworkUtils.isNetworkAvailable(AreaListActivity.this)) {
			// The first-start flag is cleared whenever an online fetch is attempted, even before
			// its result is known.
			AppPreferences.getInstance().setFirstStart(false);
			new AreaLoader(listDataCallback, AreaListActivity.this).loadAreas();
		} else {
			ViewHelper.showToastRes(AreaListActivity.this, R.drawable.pop_image_tscw,
					R.string.please_online_fault);
		}
	}

	// 获取地区列表回调
	private MessageCallback listDataCallback = new MessageCallback() {

		@Override
		public void onMessage(Message msg) {
			// The list is re-read from the local store for every result code, so whatever the
			// loader left there is shown, or the empty state again. Only code 101 adds a toast.
			loadAreas();
			switch (msg.what) {
			case 100:
				break;
			case 101:
				Toast.makeText(AreaListActivity.this, R.string.area_data_text, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void initListener() {

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onLetterChanged(String s) {
				// The adapter maps the side bar letter to a list position. -1 means no match (or no
				// list yet), so the list does not move.
				int position = areaAdapter == null ? -1 : areaAdapter.getPositionForLetter(s.charAt(0));
				if (position != -1) {
					areaListView.setSelection(position);
				}
			}
		});
		titleLeftButton.setOnClickListener(this);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// -1 means no requestCode was passed in, so the tap changes the app's own location
				// instead of returning a result.
				if (requestCode == -1) {

					ImageView areaImg = (ImageView) view
							.findViewById(R.id.area_img);
					areaImg.setVisibility(View.VISIBLE);
					// 判断是否选择的是当前所在地区
					if (areaList.get(position).getProvinceId() != Integer
							.valueOf(AppPreferences.getInstance()
									.getLocationCityNameId())) {
						showLoadingDialog();
						// The static refresh flag is set before the fetch starts, so it stays set
						// even if the fetch later fails or the device is offline.
						NewestFragment.needsRefresh = true;
						Province area = areaList.get(position);
						selectedArea = area;
						// The province id travels in arg1 and is read back by areaHandler.
						Message msg = new Message();
						msg.arg1 = area.getProvinceId();
						areaHandler.sendMessage(msg);

					} else {
						finish();
					}
				} else {
					// Result mode returns id, name and English name with result code 0. It closes
					// without fetching or saving any preference.
					Intent backIntent = new Intent();
					backIntent.putExtra("areaId", areaList.get(position).getProvinceId());
					backIntent.putExtra("areaName", areaList.get(position).getProvinceName());
					backIntent.putExtra("areaEnname",
							areaList.get(position).getProvinceEname());
					setResult(0, backIntent);
					finish();
				}

			}
		});

	}

	/**
	 * Created on the activity's thread, so handleMessage runs there as well. If the network is
	 * gone by then, the loading dialog is hidden here, because no fetch callback will arrive.
	 */
	Handler areaHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int areaId = msg.arg1;
			if (NetworkUtils.isNetworkAvailable(AreaListActivity.this)) {
				// The int id is turned into a string by concatenating it with "".
				new NewestLawFetcher(AreaListActivity.this, areaDataCallback)
						.load(areaId + "");
			} else {
				ViewHelper.showToastRes(AreaListActivity.this,
						R.drawable.pop_image_tscw,
						R.string.please_online_fault);
				hideLoadingDialog();
			}
		};
	};

	private void showAreaConfirmDialog() {
		// The dialog cannot be cancelled, so the OK button is the only way out, and it closes both
		// the dialog and the activity. The custom layout is set on the window after show(),
		// replacing the default alert content.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.area_dialog_layout);
		TextView text = (TextView) window.findViewById(R.id.dialog_text);
		TextView okTv = (TextView) window.findViewById(R.id.ok_tv);
		text.setText("您选择的地区是" + selectedArea.getProvinceName()
				+ ",该地区的法规正在收录中，暂不显示该地区法规");
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				AreaListActivity.this.finish();
			}
		});
	}

	// 得到地区显示返回的的信息
	private MessageCallback areaDataCallback = new MessageCallback() {

		@Override
		public void onMessage(Message msg) {
			// The loading dialog is hidden first, whatever the result code.
			hideLoadingDialog();
			switch (msg.what) {
			case 100:
				// arg1 carries the area status. With 1 the screen just finishes, and with any
				// other value, for example 0, the notice dialog is shown instead.
				int status = msg.arg1;
				// The new location is saved before the status check, so it is stored even when the
				// notice dialog follows.
				if (selectedArea != null) {
					// 选择地区之后,将这个地区的id进行存储
					AppPreferences.getInstance().setLocationCityNameId(
							"" + selectedArea.getProvinceId());
					// 将新选地区的名称进行存储
					AppPreferences.getInstance().setLocationCityName(
							selectedArea.getProvinceName());
				}
				if (status != 1) {
					showAreaConfirmDialog();
				} else {
					finish();
				}
				break;

			// Codes 101 and 102 close the screen with different toasts and leave the stored
			// location unchanged.
			case 101:
				finish();
				ViewHelper.showToastRes(AreaListActivity.this,
						R.drawable.pop_image_tscw,
						R.string.area_data_text);
				break;
			case 102:
				finish();
				ViewHelper.showToastRes(AreaListActivity.this,
						R.drawable.pop_image_tscw,
						R.string.law_datalist_text);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * Only one loading dialog reference is kept. showLoadingDialog and hideLoadingDialog both work
	 * through it.
	 */
	private Dialog loadingDialog;

	private void showLoadingDialog() {
		// Any dialog still showing is dismissed before a new one is created, so repeated taps do
		// not stack dialogs.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = LoadingDialog.create(this, "获取地区法规数据中...");
		// The user can cancel the dialog while the fetch is pending. hideLoadingDialog copes with
		// that because it checks isShowing first.
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void hideLoadingDialog() {
		// The null check covers the case where a result arrives before any loading dialog was ever
		// created.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void cleanup() {
	}
}

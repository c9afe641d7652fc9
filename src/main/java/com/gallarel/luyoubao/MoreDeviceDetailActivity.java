/*
 * Shows the stored details of one router. onCreate defers init by 300 ms through MessageCenter.
 * Init binds the views, loads the RouterInfo for the "router_id" extra from the database, and
 * fills the SSID, MACs, IP, credentials, type and versions. For a router in state 1 it also starts
 * MatrixTxtRecordTask. refreshVersionData is public, so a caller holding a refreshed RouterInfo
 * can redraw the version rows with the channel label.
 */
package com.gallarel.luyoubao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.task.matrix.MatrixTxtRecordTask;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.TitleView;

@SuppressLint("NewApi")
public class MoreDeviceDetailActivity extends BasicActivity {
	/**
	 * Comes either from setInfo or from the database lookup. If it is still null after init, the
	 * views keep their layout defaults and no task starts.
	 */
	private RouterInfo info;
	private String fromWhere;
	private static final String TAG = "MoreDeviceDetailActivity";

	private MogubaoDb db;

	private TextView deviceSsid;
	private TextView mac2g;
	private TextView mac5g;
	private TextView deviceIp;
	private TextView deviceUsername;
	private TextView devicePass;
	private TextView deviceType;
	private TextView hardwareVersion;
	private TextView softwareVersion;
	private TitleView title;

	private LinearLayout mac2gLayout;
	private LinearLayout mac5gLayout;
	private LinearLayout hardwareLayout;
	private LinearLayout softwareLayout;

	private int routerId;

	public void setInfo(RouterInfo info) {
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_device_detail);
		super.onCreate(savedInstanceState);
		// Views are filled only after the 300 ms delay. The delay relies on MessageCenter having
		// been initialised by the application.
		MessageCenter.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				init();
			}
		}, 300);
	}

	private void init() {
		initField();
		initBasicRouterData();
	}

	private void initBasicRouterData() {
		Intent intent = getIntent();
		// Without the extra, routerId stays 0 and info keeps any value set through setInfo.
		if (intent.hasExtra("router_id")) {
			routerId = intent.getIntExtra("router_id", 0);
			info = RouterInfoTable.fetchDataById(db, routerId);
		}

		if (info != null) {
			initRouterInfo();
			refreshRouterVersionTask();
		}
	}

	private void refreshRouterVersionTask() {
		// Only routers in state 1 get their versions refreshed through the text-record task.
		if (info.getState() == 1) {// 通过文本版本信息接口刷新版本信息
			startTask();
		}
	}

	private void startTask() {
		MatrixTxtRecordTask task = new MatrixTxtRecordTask(context);
		// The task is given the database id so it knows which router's record to fetch.
		task.setRouterId(info.getId());
		task.execute();
	}

	public void initRouterInfo() {
		try {

			deviceSsid.setText(info.getSsid());
			// An empty 5G MAC hides both MAC rows, even when a 2G MAC is stored.
			if (TextUtils.isEmpty(info.getMac5g())) {
				mac2gLayout.setVisibility(View.GONE);
				mac5gLayout.setVisibility(View.GONE);
			} else {
				mac2gLayout.setVisibility(View.VISIBLE);
				mac5gLayout.setVisibility(View.VISIBLE);
				mac2g.setText(info.getMac2g());
				mac5g.setText(info.getMac5g());
			}
			deviceIp.setText(info.getRouterIp());
			deviceUsername.setText(info.getUsername());
			devicePass.setText(info.getPassword());
			deviceType.setText(getResources().getString(R.string.modou_router));
			setVersionInfo();
			setTitle();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setVersionInfo() {
		// The version string must split into exactly two parts. For example "H1/S2" shows hardware
		// "H1" and software "S2", while "H1" or "a/b/c" hides both rows. A null version throws
		// here, and initRouterInfo catches it.
		String[] versions = info.getRouterVersion().split("/");
		if (versions.length == 2) {
			hardwareLayout.setVisibility(View.VISIBLE);
			softwareLayout.setVisibility(View.VISIBLE);
			hardwareVersion.setText(versions[0]);
			softwareVersion.setText(versions[1]);
		} else {// 如果版本信息获取不到，则隐藏硬件和软件版本信息
			hardwareLayout.setVisibility(View.GONE);
			softwareLayout.setVisibility(View.GONE);
		}
	}

	private void initField() {
		db = MogubaoDb.getInstance(context);
		deviceSsid = (TextView) findViewById(R.id.device_ssid);
		mac2g = (TextView) findViewById(R.id.mac_2g);
		mac5g = (TextView) findViewById(R.id.mac_5g);
		deviceIp = (TextView) findViewById(R.id.device_ip);
		deviceUsername = (TextView) findViewById(R.id.device_username);
		devicePass = (TextView) findViewById(R.id.device_password);
		deviceType = (TextView) findViewById(R.id.device_type);
		hardwareVersion = (TextView) findViewById(R.id.hardware_version);
		softwareVersion = (TextView) findViewById(R.id.software_version);
		title = (TitleView) findViewById(R.id.title);
		mac2gLayout = (LinearLayout) findViewById(R.id.mac_2g_layout);
		mac5gLayout = (LinearLayout) findViewById(R.id.mac_5g_layout);
		hardwareLayout = (LinearLayout) findViewById(R.id.hardware_layout);
		softwareLayout = (LinearLayout) findViewById(R.id.software_layout);
	}

	private void setTitle() {
		try {
			title.setTopTitle(getResources().getString(
					R.string.title_more_device_detail));
			title.setBottomTitle(info.getSsid());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}

	public void doBack(View view) {
		finish();
	}

	public void refreshVersionData(RouterInfo ri) {
		try {
			// Unlike setVersionInfo, a result without exactly two parts leaves the rows as they
			// are.
			String[] versions = ri.getRouterVersion().split("/");
			if (versions.length == 2) {
				hardwareLayout.setVisibility(View.VISIBLE);
				softwareLayout.setVisibility(View.VISIBLE);
				hardwareVersion.setText(versions[0]);
				// A non-empty channel is looked up in ROUTER_CHANNELS and its label is put in
				// front of the software version. For example, a label L with versions[1] "S2"
				// gives "LS2".
				softwareVersion
						.setText(String
								.format("%s%s",
										TextUtils.isEmpty(ri.getChannel()) ? ""
												: CommonConsts.ROUTER_CHANNELS
														.get(ri.getChannel()),
										versions[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

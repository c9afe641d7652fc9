/*
 * Shows the router's connected devices: every onResume schedules a MatrixDevicesManagmentTask
 * after 500 ms, and displayInfo takes the result map, splits it into gray, online and black lists,
 * and builds one adapter for the main list and one for the blacklist. The blacklist lives in a
 * bottom page that openBlacks slides up to full screen and closePanel slides back down to its
 * bottom bar. While that panel is open, finish closes the panel instead of leaving the screen, and
 * tapping a blacklisted device opens a detail dialog for it.
 */
package com.gallarel.luyoubao;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.DeviceBlackListAdapter;
import com.gallarel.luyoubao.adapter.DeviceManagementAdapter;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.task.matrix.MatrixDevicesManagmentTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.BlackDeviceDetailDialog;
import com.gallarel.luyoubao.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceManagementActivity extends BasicActivity {

	private static final String TAG = "DeviceManagementActivity";
	private ListView deviceList;
	private ListView blakListView;
	private TextView blackDevice;
	private TextView btnClosePanel;
	private LinearLayout contentPanel;
	private List<DeviceInfo> onlineList;
	private List<DeviceInfo> grayList;
	private List<DeviceInfo> blackList;

	private LinearLayout blackPage;
	private RelativeLayout bottomBlackArea;
	/**
	 * Header keys for the device adapter; currently only "gray" is ever added, and only when gray
	 * devices exist.
	 */
	private List<String> groupKeys;
	/**
	 * Flat rows for the device list: an optional "gray" header string, then gray devices, then
	 * online devices, with no header row for the online group.
	 */
	private List<Object> dataList;
	private DeviceBlackListAdapter blackListAdapter;
	private TitleView title;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_device_management);
		super.onCreate(arg0);
		init();
	}

	private void init() {
		initField();
		addListener();
	}

	/**
	 * Reloading on every resume keeps the device lists current when the user returns from another
	 * screen.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MessageCenter.getInstance().postDelayed(new Runnable(){

			@Override
			public void run() {
				initData();				
			}
			
		},500);
	}

	public void initData() {
		MatrixDevicesManagmentTask t = new MatrixDevicesManagmentTask(context);
		t.execute();
	}

	/**
	 * With the blacklist panel open, back or doBack first closes the panel, and a second press
	 * leaves the activity.
	 */
	@Override
	public void finish() {
		if (contentPanel.getVisibility() == View.VISIBLE) {
			closePanel();
		} else {
			super.finish();
		}
	}

	private void initField() {
		title = (TitleView)findViewById(R.id.title);
		deviceList = (ListView)findViewById(R.id.device_list);
		blackDevice = (TextView)findViewById(R.id.black_device);
		btnClosePanel = (TextView)findViewById(R.id.btn_close_panel);
		blakListView = (ListView)findViewById(R.id.black_list);
		contentPanel = (LinearLayout)findViewById(R.id.panel_content);
		blackPage = (LinearLayout)findViewById(R.id.black_page);
		bottomBlackArea = (RelativeLayout)findViewById(R.id.bottom_black_area);
		dataList = new ArrayList<Object>();
		groupKeys = new ArrayList<String>();
	}
	
	/**
	 * Errors while formatting the title or reading the SSID are caught and logged so the lists
	 * still get displayed.
	 */
	private void setTitleInfo(int devicesCount){
		try{
			title.setTopTitle(String.format(getResources().getString(R.string.tip_connected_devices), devicesCount));
			title.setBottomTitle(CommonUtil.getSsid(this));
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}

	public void doBack(View v) {
		finish();
	}

	/**
	 * Missing keys become empty lists, and the casts assume each value is a List of DeviceInfo;
	 * for example 2 gray and 3 online devices give a title count of 5, dataList ["gray", g1, g2,
	 * o1, o2, o3] and groupKeys ["gray"]. The lists are cleared first so repeated calls from
	 * onResume do not pile up rows.
	 */
	public void displayInfo(Map<String, Object> result) {
		groupKeys.clear();
		dataList.clear();
		grayList = result.get("gray_list") == null ? new ArrayList<DeviceInfo>() : (List<DeviceInfo>) result.get("gray_list");
		onlineList = result.get("online_list") == null ? new ArrayList<DeviceInfo>() : (List<DeviceInfo>) result.get("online_list");
		blackList = result.get("black_list") == null ? new ArrayList<DeviceInfo>() : (List<DeviceInfo>) result.get("black_list");
		setTitleInfo(grayList.size() + onlineList.size());

		blackDevice.setText(String.format(getResources().getString(R.string.tip_black_devices), blackList.size()));

		if (grayList.size() > 0) {
			groupKeys.add("gray");
			dataList.add("gray");
			dataList.addAll(grayList);
		}
		if (onlineList.size() > 0) {
			dataList.addAll(onlineList);
		}
		DeviceManagementAdapter adapter = new DeviceManagementAdapter(context);
		adapter.setGroupKeys(groupKeys);
		adapter.setGrayList(grayList);
		adapter.setDataList(dataList);
		adapter.setOnlineList(onlineList);
		deviceList.setAdapter(adapter);
		blackListAdapter = new DeviceBlackListAdapter(context, blackList);
		blakListView.setAdapter(blackListAdapter);
	}

	/**
	 * Acts only while the close button is hidden, meaning the panel is closed; the page is first
	 * made screen-high, then animated from an offset of screen height minus the bottom bar height
	 * up to 0, so it starts where the bar sat, for example 1920 - 120 = 1800 px down.
	 */
	public void openBlacks(View v) {
		if (btnClosePanel.getVisibility() == View.GONE) {

			// 初始化动画
			// 自身的高度 + 屏幕高度为 全部 ， 向下移动 为 屏幕高度 为 （ 屏 - view ） ， 向上移动回到原位 0
			btnClosePanel.setVisibility(View.VISIBLE);
			blackDevice.setTextColor(Color.WHITE);
			contentPanel.setVisibility(View.VISIBLE);
			LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.height = CommonUtil.getScreenHeight(this);
			blackPage.setLayoutParams(lp);

			TranslateAnimation ta = new TranslateAnimation(0, 0, CommonUtil.getScreenHeight(this) - CommonUtil.getViewHeight(bottomBlackArea), 0);
			ta.setDuration(300);
			ta.setInterpolator(new LinearInterpolator());

			blackPage.startAnimation(ta);
		}
	}

	public void closePanel(View v) {
		closePanel();
	}

	/**
	 * Slides the page down by the same offset used in openBlacks; the views are hidden and the
	 * page is shrunk to the bar height at the bottom only in onAnimationEnd, so the full page
	 * stays visible while it moves.
	 */
	private void closePanel() {
		// 初始化动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, CommonUtil.getScreenHeight(this) - CommonUtil.getViewHeight(bottomBlackArea));
		ta.setInterpolator(new LinearInterpolator());
		ta.setDuration(300);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				contentPanel.setVisibility(View.GONE);
				btnClosePanel.setVisibility(View.GONE);
				blackDevice.setTextColor(context.getResources().getColor(R.color.common_blude));

				LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.BOTTOM;
				lp.height = CommonUtil.getViewHeight(bottomBlackArea);
				blackPage.setLayoutParams(lp);
			}
		});
		blackPage.startAnimation(ta);

	}

	private void addListener() {
		addListViewItemClickListener();
	}

	/**
	 * The click position indexes blackList directly, which matches the rows because the blacklist
	 * adapter is built from that same list in displayInfo.
	 */
	private void addListViewItemClickListener() {
		blakListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				BlackDeviceDetailDialog dialog = new BlackDeviceDetailDialog(context, R.style.CustomDialog);
				dialog.setDi(blackList.get(position));
				dialog.show();
				dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
				CommonUtil.setDialogAttribute(context, dialog);
			}

		});

	}
}

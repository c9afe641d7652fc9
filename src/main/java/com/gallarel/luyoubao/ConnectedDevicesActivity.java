/*
 * Lists a router's devices under two segments, connected and blacklisted. 300 ms after the views
 * are bound, it reads the router id and a tag from the intent and loads the matching segment. Each
 * load highlights its segment and, if the router is stored with a nonzero state, starts a
 * background thread behind a loading dialog. showDevices orders a device list and fills the
 * ListView. onActivityResult reloads a segment when a child screen returns RESULT_OK with one of
 * the two request codes.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.DevicesAdapter;
import com.gallarel.luyoubao.background.BlackDevicesThread;
import com.gallarel.luyoubao.background.ConnectedDevicesThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_connected_devices)
public class ConnectedDevicesActivity extends BasicActivity {

	@ViewById(R.id.segment_devices)
	TextView devicesSegment;

	@ViewById(R.id.segment_blacks)
	TextView blacksSegment;

	@ViewById(R.id.devices_list)
	ListView devicesList;

	private DevicesAdapter adapter;

	/**
	 * Either "normal" or "black"; any other value loads nothing at start.
	 */
	private String tag = "normal";
	
	private int router;
	
	/**
	 * Request codes that onActivityResult maps back to reloading the connected or blacklisted
	 * segment.
	 */
	public static final int REFRESH_CONNECTED_DEVICES_AFTER_BACK = 10001;
	public static final int REFRESH_BLACK_DEVICES_AFTER_BACK = 10002;
	@Click(R.id.segment_devices)
	void doDevicesSgementClick(){
		devicesTask();
	}

	/**
	 * Clears both segments so each load can then highlight only its own.
	 */
	private void resetSegment() {
		devicesSegment.setBackgroundResource(0);
		devicesSegment.setTextColor(Color.WHITE);
		blacksSegment.setBackgroundResource(0);
		blacksSegment.setTextColor(Color.WHITE);
	}

	@Click(R.id.segment_blacks)
	void doBlacksSegmentClick() {
		blackDevicesTask();
	}

	@Click(R.id.device_back)
	void doBack() {
		finish();
	}

	@AfterViews
	public void initData() {
		CommonUtil.setStatusBarTintColor(this);
		// Runs on MessageCenter 300 ms after the views are bound.
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					router = intent.getIntExtra("router", 0);
					tag = intent.getStringExtra("tag");
					// A missing tag falls back to the connected list. An unknown tag loads nothing
					// and highlights no segment.
					tag = TextUtils.isEmpty(tag) ? "normal" : tag;
					if (tag.equalsIgnoreCase("normal")) {
						devicesTask();
					} else if (tag.equalsIgnoreCase("black")) {
						blackDevicesTask();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	public void devicesTask() {
		resetSegment();
		devicesSegment.setBackgroundResource(R.drawable.left_connected_devices_segment_item_selected);
		devicesSegment.setTextColor(getResources().getColor(R.color.toast_positive));
		ModouRouter mr = ModouRouterTable.findById(router);
		// For a missing or state-0 router the segment still switches, but the list keeps its
		// previous content.
		if (mr == null || mr.getState() == 0){
			// do nothing
		} else {
			ConnectedDevicesThread task = new ConnectedDevicesThread(context);
			task.setDialog(CommonUtil.showCircleoading(context,
					context.getResources()
							.getString(R.string.circle_loading_text)));
			task.start();
		}
	}

	public void blackDevicesTask() {
		resetSegment();
		blacksSegment.setBackgroundResource(R.drawable.right_connected_devices_segment_item_selected);
		blacksSegment.setTextColor(getResources().getColor(R.color.toast_positive));
		ModouRouter mr = ModouRouterTable.findById(router);
		if (mr == null || mr.getState() == 0){
			// do nothing
		} else {
			BlackDevicesThread task = new BlackDevicesThread(context);
			task.setDialog(CommonUtil.showCircleoading(context,
					context.getResources()
							.getString(R.string.circle_loading_text)));
			task.start();
		}
	}

	public void showDevices(List<DeviceInfo> infoList) {
		try {
			// The first device always stays first, followed by gray-tagged devices in their
			// original order, then the rest. For example, [A, B gray, C, D gray] becomes [A, B, D,
			// C]. The passed list is modified, as the head and gray entries are removed from it.
			List<DeviceInfo> tempDevices = infoList;
			List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
			if (tempDevices != null && !tempDevices.isEmpty()){
				devices.add(tempDevices.get(0));
				tempDevices.remove(0);
				for (Iterator<DeviceInfo> it = tempDevices.iterator(); it.hasNext();){
					DeviceInfo di = it.next();
					// A device with a null tag is treated as not gray.
					if ("gray".equals(di.getTag())){
						devices.add(di);
						it.remove();
					}
				}
				devices.addAll(tempDevices);
			}
			// A fresh adapter is built on each call, replacing the previous list.
			adapter = new DevicesAdapter(context);
			adapter.setDevices(devices);
			devicesList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK results with other request codes are ignored, and non-OK results go to the
		// superclass.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case REFRESH_CONNECTED_DEVICES_AFTER_BACK:
				devicesTask();
				break;
			case REFRESH_BLACK_DEVICES_AFTER_BACK:
				blackDevicesTask();
				break;
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


}

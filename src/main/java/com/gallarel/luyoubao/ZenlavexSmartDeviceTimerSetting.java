/*
 * Lists a smart device's timers and lets the user add or delete them. The device arrives as a
 * serializable intent extra. Its uid drives the TimingManage calls that save or delete, and the
 * FetchZenlavexDeviceTimerListTask that reloads the timers, which reach the screen through
 * updateTimer. Each save or delete shows a loading dialog held in the dialog field;
 * onTimingManageResult dismisses it, reports failure and reloads the list. A save repeats on the
 * weekdays picked in the week list, or runs once today when none are picked.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.ZenlavexTimerAdapter;
import com.gallarel.luyoubao.adapter.WeeksAdapter;
import com.gallarel.luyoubao.task.zenlavex.FetchZenlavexDeviceTimerListTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.ListViewExpanded;
import com.gallarel.luyoubao.widget.TitleView;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.TaskType;
import com.zenlavex.lib.wiwo.model.TimingManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 功能：悦己定时配置界面 
 */
public class ZenlavexSmartDeviceTimerSetting extends BasicActivity implements TimingManage.TimingManageResult{
	private static final String TAG = "ZenlavexSmartDeviceTimerSetting";
	
	private NumberPicker hourPicker; // 时
	private NumberPicker minutePicker; // 分

	private ScrollView timerSettingLayer;
	private TitleView title;
	private Device device;
	private ZenlavexTimerAdapter adapter;
	private ListView timerList;
	private ListViewExpanded weekList;
	private WeeksAdapter weekAdapter;
	private String[] weeks;
	private TextView repeat;
	private ImageView downArrow;
	private EditText timerTag;
	private TimingManage timingManage;
	/**
	 * Shared between the save or delete that opens it and onTimingManageResult, which dismisses
	 * it; a second operation before the first result arrives replaces it.
	 */
	private Dialog dialog;
	/**
	 * Maps a position in weeks to whether that day is picked; refreshRepeate reads it.
	 */
	private HashMap<Integer, Boolean>weekData = new HashMap<Integer, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_device_zenlavex_timer_setting);
		init();
	}
	
	private void init(){
		// initField must run first because every later step uses its views, and initDevice must
		// run before initTitle and initTimerList, which read device.
		initField();
		addListener();
		initTimerPicker();
		initDevice();
		initTitle();
		initWeekList();
		initTimerList();
	}
	
	private void addListener(){
		listenWeekListItemClick();
		listenTimerListItemLongClick();
	}
	
	/**
	 * A long press deletes the timer from the device; the list is reloaded with the result.
	 */
	private void listenTimerListItemLongClick(){
		timerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Timing timing = (Timing) adapter.getItem(position);
				// This dialog gets no dismiss listener, so a successful delete shows no toast,
				// unlike doSave.
				dialog = CommonUtil.showNormalLoading(context, getResources().getString(R.string.loading_setting));
				timingManage = new TimingManage(context, device.getUid());
				timingManage.setOnTimingManageResult(ZenlavexSmartDeviceTimerSetting.this);
				timingManage.delete(timing.getTimingNo());
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}
	
	private void listenWeekListItemClick(){
		weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter keeps the picked days; doSave reads them back with getWeeks.
				weekAdapter.checkPosition(position);
			}
		});
	}
	
	private void refreshRepeate(){
		try{
			// Builds the repeat label from the picked days, e.g. {1:true, 2:false, 4:true} gives
			// the labels weeks[1] and weeks[4] separated by a space. The trailing space is cut
			// below, and a map with no picked days leaves the label blank.
			StringBuilder s = new StringBuilder();
			Set<Integer>keys = weekData.keySet();
			for(Integer k:keys){
				boolean flag = weekData.get(k);
				if(flag){
					int position = k;
					s.append(weeks[position]).append(" ");
				}
			}
			if(s.length()>0){
				s.setLength(s.length()-1);
			}
			repeat.setText(s.toString());
		}catch(Exception e){
			// A key outside the range of weeks throws before setText, so the label keeps its old
			// text.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化周列表
	 */
	private void initWeekList(){
		try{
			weekAdapter = new WeeksAdapter(context);
			weekAdapter.setWeekList(weeks);
			weekList.setAdapter(weekAdapter);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initTimerPicker(){
		// Both pickers start at the current local hour (0 to 23) and minute (0 to 59).
		Calendar c = Calendar.getInstance();
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setFocusable(true);
		minutePicker.setFocusableInTouchMode(true);
		minutePicker.setValue(c.get(Calendar.MINUTE));
	}
	
	/**
	 * 初始化定时任务列表
	 */
	private void initTimerList(){
		try{
			// Fetches the device's timers by uid; with no device the call throws and is only
			// printed, leaving the list as it was.
			FetchZenlavexDeviceTimerListTask t = new FetchZenlavexDeviceTimerListTask(context);
			t.setUid(device.getUid());
			t.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		try{
			title.setTopTitle(getResources().getString(R.string.smart_devices_platform));
			// Falls back to the uid when the device has no name.
			title.setBottomTitle(TextUtils.isEmpty(device.getName())?device.getUid():device.getName());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化设备
	 */
	private void initDevice(){
		try{
			Intent i = getIntent();
			// Without the extra, device stays null and every later read of its uid throws.
			if(i.hasExtra("device")){
				device = (Device)i.getSerializableExtra("device");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initField(){
		title = (TitleView)findViewById(R.id.title);
		timerList = (ListView)findViewById(R.id.timer_list);
		adapter = new ZenlavexTimerAdapter(context);
		timerSettingLayer = (ScrollView) findViewById(R.id.timer_setting_layer);
		hourPicker = (NumberPicker) findViewById(R.id.hour);
		minutePicker = (NumberPicker) findViewById(R.id.minute);
		repeat = (TextView)findViewById(R.id.repeat);
		timerTag = (EditText)findViewById(R.id.timer_tag);
		weeks = getResources().getStringArray(R.array.week);
		weekList = (ListViewExpanded)findViewById(R.id.week_layout);
		downArrow = (ImageView)findViewById(R.id.down_arrow);
	}
	
	public void doBack(View v){
		finish();
	}
	
	public void updateTimer(List<Timing>list){
		// A null list is shown as empty; setting the adapter again redraws the list with the new
		// timings.
		adapter.setTimeList(list==null?new ArrayList<Timing>():list);
		timerList.setAdapter(adapter);
	}
	
	public void doAddNewTimer(View v) {
		// The same button both opens and closes the new-timer form.
		if (timerSettingLayer.getVisibility() == View.GONE) {
			timerSettingLayer.setVisibility(View.VISIBLE);
		} else {
			timerSettingLayer.setVisibility(View.GONE);
		}
	}
	
	public void doCancel(View v){
		timerSettingLayer.setVisibility(View.GONE);
		// Closing the form also reloads the timers from the device.
		initTimerList();
	}
	
	/**
	 * Shows a loading dialog that is dismissed from onTimingManageResult. The success toast is
	 * tied to the dismissal; a failed save takes it off first and shows a failure toast instead.
	 */
	public void doSave(View v){
		dialog = CommonUtil.showNormalLoading(context, getResources().getString(R.string.loading_setting));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtil.showCustomToast(context, true, getResources().getString(R.string.success_time_setting));
			}
		});
		timingManage = new TimingManage(context, device.getUid());
		timingManage.setOnTimingManageResult(this);
		int hour = hourPicker.getValue();
		int minute = minutePicker.getValue();
		int[] weeks = weekAdapter.getWeeks();
		// Any picked weekday makes a repeating timer; none makes a one-shot timer at the chosen
		// time today. An empty tag is sent as an empty string.
		if(weeks!=null&&weeks.length!=0){
			timingManage.addWeek(TextUtils.isEmpty(timerTag.getText())?"":timerTag.getText().toString(), hour, minute, 0, 1, TaskType.WIFI_SOCKET, weeks);
 		}else{
 			Calendar c = Calendar.getInstance();
 			// Calendar.MONTH counts from 0, so March, value 2, is sent as 3.
 			timingManage.add(TextUtils.isEmpty(timerTag.getText())?"":timerTag.getText().toString(), c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), hour, minute, 0, 1, TaskType.WIFI_SOCKET);
 		}
	}
	
	public void repeateDisplayControl(View v){
		// The arrow points up while the week list is open and down while it is closed.
		if(weekList.getVisibility()==View.GONE){
			downArrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
			weekList.setVisibility(View.VISIBLE);
		}else{
			downArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
			weekList.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onTimingManageResult(String uid, final int result) {
		LogUtil.debug(TAG, "onTimingManageResult()-uid:"+uid+",result:"+result);
		// The dialog and list work is handed to MessageCenter instead of being done inside the
		// callback.
		MessageCenter.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				// Any non-zero result counts as failure; the dismiss listener is cleared first so
				// that dismissing does not also show doSave's success toast.
				if (result != 0) {
					dialog.setOnDismissListener(null);
					CommonUtil.showCustomToast(context, false, getResources().getString(R.string.tip_setting_failure));
				}
				CommonUtil.dismissDialog(dialog);
				// The list is reloaded after both success and failure.
				initTimerList();
			}
		});
	}
}

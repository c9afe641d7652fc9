/*
 * Shows and edits the device's WAN connection in one of four modes (DHCP, PPPoE, static IP or
 * wireless relay) and submits changes through background tasks. On start it launches a WAN info
 * fetch, and the fetched config is handed to displayWanInfo, which picks the mode, shows one of
 * four panels and fills it. The currentType field ties the mode selector, the action button and
 * doSave together, because it decides which validation and which settings map run. A save builds a
 * map of settings, asks for confirmation, then starts the setting task with any custom DNS. In
 * relay mode the public update methods take status, current-AP and scan results and rebuild the AP
 * list.
 */
package com.gallarel.luyoubao;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.ApClientListAdapter;
import com.gallarel.luyoubao.background.MatrixApClientDisableThread;
import com.gallarel.luyoubao.background.MatrixApClientEnableThread;
import com.gallarel.luyoubao.background.MatrixApClientStatusGetThread;
import com.gallarel.luyoubao.background.MatrixApClientsInfoGetThread;
import com.gallarel.luyoubao.background.MatrixCurrentApClientInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWanDhcpInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWanInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWanPppoeInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWanSettingThread;
import com.gallarel.luyoubao.background.MatrixWanStaticInfoGetThread;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.model.CurrentApClientInfo;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorSignal;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.CustomPopDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wan_setting)
public class WanSettingActivity extends BasicActivity{
	
	public static final String TAG = "WanSettingActivity";
    
	@ViewById(R.id.static_ip_address) EditText staticIp;
	
	@ViewById(R.id.static_mask) EditText staticMask;
	
	@ViewById(R.id.static_gateway) EditText staticGateway;
	
	@ViewById(R.id.static_dns1) EditText staticDns1;
	
	@ViewById(R.id.static_dns2) EditText staticDns2;
	
	@ViewById(R.id.pppoe_username) EditText pppoeUsername;
	
	@ViewById(R.id.pppoe_password) CustomPasswordWidget pppoePassword;
	
	@ViewById(R.id.static_layout) LinearLayout staticLayout;

	@ViewById(R.id.pppoe_layout) LinearLayout pppoeLayout;
	
	@ViewById(R.id.dhcp_layout) LinearLayout dhcpLayout;
	
	@ViewById(R.id.pppoe_swith_custom_dns) SwitchView pppoeSwitchCustomDns;
	
	@ViewById(R.id.pppoe_custom_dns1) EditText pppoeCustomDns1;
	
	@ViewById(R.id.pppoe_custom_dns2) EditText pppoeCustomDns2;
	
	@ViewById(R.id.pppoe_custom_dns_layout) LinearLayout pppoeCustomDnsLayout;
	
	@ViewById(R.id.dhcp_main) LinearLayout dhcpMain;
	
	@ViewById(R.id.dhcp_swith_custom_dns) SwitchView dhcpSwitchCustomDns;
	
	@ViewById(R.id.dhcp_custom_dns1) EditText dhcpCustomDns1;
	
	@ViewById(R.id.dhcp_custom_dns2) EditText dhcpCustomDns2;
	
	@ViewById(R.id.dhcp_custom_dns_layout) LinearLayout dhcpCustomDnsLayout;

	@ViewById(R.id.layout_wan_connect_type) RelativeLayout wanConnectTypeLayout;
	
	@ViewById(R.id.wan_connnect_type) TextView wanConnectType;
	
	@ViewById(R.id.wan_ip_address) TextView wanIp;
	
	@ViewById(R.id.wan_mask) TextView wanMask;
	
	@ViewById(R.id.wan_gateway) TextView wanGateway;
	
	@ViewById(R.id.wan_dns1) TextView wanDns1;
	
	@ViewById(R.id.wan_dns2) TextView wanDns2;
	
	@ViewById(R.id.apclient_layout) LinearLayout apClientLayout;
	
	/**
	 * Shared action button whose label and visibility are rewritten by the mode selector,
	 * initWanLayout, initConnectTypeSelector and the relay status callbacks, so whichever of these
	 * runs last decides what the user sees.
	 */
	@ViewById(R.id.btn_do_save) TextView btnDoSave;
	
	@ViewById(R.id.status_app_client) SwitchView apStatus;
	
	@ViewById(R.id.list_ap_client) ListView apList;
	
	@ViewById(R.id.ap_client_list_layout) LinearLayout apClientListLayout;
	
	private ApClientListAdapter apAdapter;
	
	/**
	 * Connected relay AP, used by resetApList to move that AP to the top and by the adapter to
	 * mark it; updateCurrentApInfo overwrites it even with null.
	 */
	private CurrentApClientInfo currentApClientInfo;
	
	/**
	 * Scanned relay APs in display order; the item click listener indexes it by list position, so
	 * it must stay in the same order as the adapter's list.
	 */
	private List<APSurvyItemInfo> apInfoList;
	
	/**
	 * Outcome of the last staticSubmitCheck; it is reset to true at the start of each check and
	 * cleared by the first failing field.
	 */
	private boolean staticSubmit = true;
	
	/**
	 * Outcome of the last pppoeSubmitCheck; reset to true each time, then cleared by any failing
	 * check, and several checks can fail in one pass.
	 */
	private boolean pppoeSubmit = true;
	
	/**
	 * Last config passed to displayWanInfo; the fill methods read it directly, so they only make
	 * sense after it has been set non-null.
	 */
	private MatrixWanInfo info;
	
	/**
	 * Mode key read by doSave and doWanSettingTask: "dhcp", "pppoe", "static" or "apclient". It
	 * starts as "dhcp", so a save before any config arrives takes the DHCP path.
	 */
	private String currentType = "dhcp";
	
	/**
	 * Runs once the annotated views are bound, so the listeners can attach to real views before
	 * the first WAN info fetch is started.
	 */
	@AfterViews void init() {
		CommonUtil.setStatusBarTintColor(this);
		addListener();
		startTask();
	}
	
	public void startTask() {
		// The loading dialog is shown here and handed to the task; nothing in this class dismisses
		// it afterwards.
		MatrixWanInfoGetThread task = new MatrixWanInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context, context.getResources().getString(R.string.circle_loading_text)));
		task.start();
	}
	
    @Click(R.id.bar_back) void doBack() {
    	finish();
    }
    
    /**
     * A null argument still clears the stored info but leaves the screen as it was. Order matters:
     * the selector label and button visibility are set first, then initWanLayout picks the panel
     * and currentType, then initData fills that panel or starts the relay status fetch.
     */
    public void displayWanInfo(MatrixWanInfo wanInfo) {
    	this.info = wanInfo;
    	if (info != null) {
    		initConnectTypeSelector();	
    		initWanLayout(info.getType());
    		initData();
    	}
    }

	/**
	 * Maps a device type to one visible panel and a currentType. "DHCP" whose connect_type is
	 * "AP_CLIENT" counts as relay and gets the relay panel with the 刷新 (refresh) label, and so
	 * does any type containing "APCLIENT", such as "APCLIENT_*" from startApClientInfoGetTask. An
	 * unmatched type changes nothing, and the type must be non-null because equals is called on
	 * it.
	 */
	private void initWanLayout (String type) {
		if (type.equals("DHCP")) {
			if ( !TextUtils.isEmpty(info.getConnect_type()) && info
					.getConnect_type().equals("AP_CLIENT")) {
				currentType = "apclient";
				btnDoSave.setText("刷新");
				dhcpLayout.setVisibility(View.GONE);
				pppoeLayout.setVisibility(View.GONE);
				staticLayout.setVisibility(View.GONE);
				apClientLayout.setVisibility(View.VISIBLE);
			}else {
				currentType = "dhcp";
				btnDoSave.setText("保存");
				dhcpLayout.setVisibility(View.VISIBLE);
				pppoeLayout.setVisibility(View.GONE);
				staticLayout.setVisibility(View.GONE);
				apClientLayout.setVisibility(View.GONE);
			}
			
		} else if (type.equals("PPPOE")) {
			currentType = "pppoe";
			btnDoSave.setText("保存");
			dhcpLayout.setVisibility(View.GONE);
			pppoeLayout.setVisibility(View.VISIBLE);
			staticLayout.setVisibility(View.GONE);
			apClientLayout.setVisibility(View.GONE);
		} else if (type.equals("STATIC")) {
			currentType = "static";
			btnDoSave.setText("保存");
			dhcpLayout.setVisibility(View.GONE);
			pppoeLayout.setVisibility(View.GONE);
			staticLayout.setVisibility(View.VISIBLE);
			apClientLayout.setVisibility(View.GONE);
		} else if (type.indexOf("APCLIENT") >= 0) {
			currentType = "apclient";
			btnDoSave.setText("刷新");
			dhcpLayout.setVisibility(View.GONE);
			pppoeLayout.setVisibility(View.GONE);
			staticLayout.setVisibility(View.GONE);
			apClientLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called only from init; the switch and click handlers use set methods that replace earlier
	 * ones, but addTextChangedListener adds, so a second call would attach a second watcher to
	 * staticIp.
	 */
	private void addListener() {
		addWanConnectTypeClickListener();
		addStaticIpWatcher();
		
		addDhcpSwichCustomDnsChangeListener();
		addPppoeSwichCustomDnsChangeListener();
		addApStatusChangeListener();
		addApListItemClickListener();
	}
	
	
	private void addApListItemClickListener() {
		apList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position indexes apInfoList directly; both places that build the adapter pass
				// apInfoList right after resetApList, so the two orders match. Open APs with
				// encryption "NONE" get a confirm dialog, and every other AP goes to the shared
				// password dialog.
				if (apInfoList != null) {
					final APSurvyItemInfo info = apInfoList.get(position);				
					if(info.getEncrypType().equals("NONE")) {
						doNoPasswordAp(info);
					} else {
						CommonUtil.showConnectToApDialog(context, info);
					}		
				}	
			}
			
		});
	}
	
	/**
	 * Confirmation for an open AP: cancel only dismisses, while confirm dismisses first and then
	 * connects with an empty string as the password.
	 */
	private void doNoPasswordAp(final APSurvyItemInfo info) {
		final CustomDialog dialog = new CustomDialog(context,
				R.style.CustomDialog);
		dialog.setTitle("提示");
		dialog.setMessage(context.getResources().getString(R.string.alert_no_password_ap));
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
		dialog.setBtn2Label(context.getResources().getString(R.string.btn_confirm));
		
		dialog.setBtn1ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setBtn2ClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				CommonUtil.doApConnect(context, info, "");
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();

		CommonUtil.setDialogAttribute(context, dialog);
	}
	

	
	/**
	 * The relay switch acts on the device directly, starting the enable task when turned on and
	 * the disable task when turned off; the rest of the UI only follows once enableApStatus or
	 * disableApStatus report result 0.
	 */
	private void addApStatusChangeListener() {
		apStatus.setStateChangeListener(new SwitchView.OnStateChangeListener(){

			@Override
			public void onStateChangeListener(boolean isChecked) {
				if (isChecked) {
					startEnableApStatusTask();
				} else {
					startDisableApStatusTask();
				}			
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {}
			
		});
	}
	
	/**
	 * Every relay task on this screen is given the AP type "2g"; no other band is requested here.
	 */
	private void startDisableApStatusTask() {
		MatrixApClientDisableThread task = new MatrixApClientDisableThread(context);
		task.setApType("2g");
		task.start();
		
	}

	private void startEnableApStatusTask() {
		MatrixApClientEnableThread task = new MatrixApClientEnableThread(context);
		task.setApType("2g");
		task.start();
	}
	
	/**
	 * The list area is made visible before the scan task starts, and the task also receives a
	 * loading dialog.
	 */
	private void startApDataFetchTask() {
		apClientListLayout.setVisibility(View.VISIBLE);
		MatrixApClientsInfoGetThread task = new MatrixApClientsInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context, context.getResources().getString(R.string.circle_loading_text)));
		task.setApType("2g");
		task.start();
	}

	/**
	 * Each choice index starts only that mode's info fetch: 0 DHCP, 1 PPPoE, 2 static, 3 relay.
	 * Nothing is submitted until the action button is pressed.
	 */
	private void addWanConnectTypeClickListener() {
		wanConnectTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CustomPopDialog dialog = (CustomPopDialog) CommonUtil.showCustomPopDialog(context,R.array.wan_connect_types);
				
				dialog.setOnCustomPopDialogListItemClick(new CustomPopDialog.OnCustomPopDialogListItemClickListener(){

					@Override
					public void onCustomPopDialogListItemClick(String clickItem, int index) {
						// For relay the button is hidden until updateApStatus or enableApStatus
						// show it, and the label is set now so it is already correct when it
						// reappears; every other choice shows the save label.
						if (index == 3) {
							btnDoSave.setVisibility(View.GONE);
							btnDoSave.setText("刷新");
						} else {
							btnDoSave.setVisibility(View.VISIBLE);
							btnDoSave.setText("保存");
						}
						switch(index) {
						case 0:
							startDhcpInfoGetTask();
							break;
						case 1:
							startPppoeInfoGetTask();
							break;
						case 2:
							startStaticInfoGetTask();
							break;
						case 3:
							startApClientInfoGetTask();
							break;
						}
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Puts the screen into relay mode without waiting for the device: the label, currentType and
	 * panel are set immediately, then the status fetch starts. doSave calls this too, so in relay
	 * mode the button refreshes by running it again.
	 */
	private void startApClientInfoGetTask() {
		wanConnectType.setText("无线中继");
		btnDoSave.setText("刷新");
		currentType = "apclient";
		// Any string containing "APCLIENT" takes the relay branch of initWanLayout.
		initWanLayout("APCLIENT_*");
		startApStatusTask();
	}
	
	private void startCurrentApTask() {
		MatrixCurrentApClientInfoGetThread task = new MatrixCurrentApClientInfoGetThread(context);
		task.setApType("2g");
		task.start();
	}
	
	/**
	 * Used both when entering relay mode and when a fetched config is relay; updateApStatus then
	 * decides whether to load the current AP and the scan.
	 */
	private void startApStatusTask() {
		MatrixApClientStatusGetThread task = new MatrixApClientStatusGetThread(context);
		task.setApType("2g");
		task.start();
	}

	/**
	 * The custom DNS fields are shown only while the switch is on, and their text is kept while
	 * hidden; doWanSettingTask reads them only if the switch is still on at save time.
	 */
	private void addDhcpSwichCustomDnsChangeListener() {
		dhcpSwitchCustomDns.setStateChangeListener(new SwitchView.OnStateChangeListener(){

			@Override
			public void onStateChangeListener(boolean isChecked) {
				dhcpCustomDnsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {}
			
		});
	}
	
	/**
	 * PPPoE counterpart of the DHCP switch above, toggling its own custom DNS panel.
	 */
	private void addPppoeSwichCustomDnsChangeListener() {
		pppoeSwitchCustomDns.setStateChangeListener(new SwitchView.OnStateChangeListener(){

			@Override
			public void onStateChangeListener(boolean isChecked) {
				pppoeCustomDnsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {}
			
		});
	}
    
    private void addStaticIpWatcher() {
		staticIp.addTextChangedListener(new TextWatcher(){

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tmpIp = staticIp.getText().toString();
				if ( TextUtils.isEmpty(tmpIp) || !CommonUtil.checkIp(tmpIp) ) {
					return;
				}
				
				String tmpGateway = staticGateway.getText().toString();
				if ( TextUtils.isEmpty(tmpGateway) || !CommonUtil.checkIp(tmpGateway) ) {
					return;
				}
				
				// keep the gateway on the same /24 as the typed IP, preserving its last octet
				String[] ipArr     = tmpIp.split("\\.");
				String[] gatewayArr = tmpGateway.split("\\.");
				if( ipArr != null && ipArr.length == 4
						&& gatewayArr != null && gatewayArr.length == 4) {
					tmpGateway = String.format("%s.%s.%s.%s", ipArr[0],ipArr[1],ipArr[2],gatewayArr[3]);
					staticGateway.setText(tmpGateway);
				}
			}

			public void afterTextChanged(Editable s) {}

		});
	}
    
    /**
     * Each mode fetch sets currentType before its task starts, so a save pressed while the fetch
     * is loading already goes to the new mode's check.
     */
    protected void startStaticInfoGetTask() {
    	currentType = "static";
		MatrixWanStaticInfoGetThread task = new MatrixWanStaticInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context));
		task.start();
	}

	protected void startPppoeInfoGetTask() {
		currentType = "pppoe";
		MatrixWanPppoeInfoGetThread task = new MatrixWanPppoeInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context));
		task.start();
	}
    
    protected void startDhcpInfoGetTask() {
    	currentType = "dhcp";
		MatrixWanDhcpInfoGetThread task = new MatrixWanDhcpInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context));
		task.start();
	}
    
	/**
	 * Fills the panel that initWanLayout chose, using the same type rules; for relay configs it
	 * fills nothing and starts the status fetch instead. Any exception while filling is printed
	 * and logged and then swallowed, leaving the remaining fields as they were.
	 */
	private void initData() {
		try {
			if ( "DHCP".equals(info.getType())) {
				if ( !TextUtils.isEmpty(info.getConnect_type()) && info.getConnect_type().equals("AP_CLIENT")) {
					startApStatusTask();
				} else {
					setDhcpData();
				}
			} else if ("STATIC".equals(info.getType())) {
				setStaticData();
			} else if ( "PPPOE".equals(info.getType())) {
				setPppoeData();
			} else if (info.getType().indexOf("APCLIENT") >= 0) {
				startApStatusTask();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}

	private void setPppoeData() {
		// Each filled field gets its cursor moved to the end, and the emptiness checks stop
		// setSelection from running for null or empty values.
		pppoeUsername.setText(info.getAccount());
		pppoePassword.setText(info.getPassword());
		if (!TextUtils.isEmpty(info.getAccount())) {
			pppoeUsername.setSelection(info.getAccount().length());
		}
		
		if (!TextUtils.isEmpty(info.getPassword())) {
			pppoePassword.getPasswordInput().setSelection(info.getPassword().length());
		}
		
		if (info.getCustomDns() != null) {
			pppoeSwitchCustomDns.setChecked(!TextUtils.isEmpty(info.getCustomDns().getDns1())|| 
					!TextUtils.isEmpty(info.getCustomDns().getDns2()));
			pppoeCustomDnsLayout.setVisibility(pppoeSwitchCustomDns.isChecked() ? View.VISIBLE : View.GONE);
			
			pppoeCustomDns1.setText(info.getCustomDns().getDns1());
			if (!TextUtils.isEmpty(info.getCustomDns().getDns1())) {
				pppoeCustomDns1.setSelection(info.getCustomDns().getDns1().length());
			}
			pppoeCustomDns2.setText(info.getCustomDns().getDns2());
			if (!TextUtils.isEmpty(info.getCustomDns().getDns2())) {
				pppoeCustomDns2.setSelection(info.getCustomDns().getDns2().length());
			}
		} else {
			pppoeCustomDnsLayout.setVisibility(View.GONE);
			pppoeSwitchCustomDns.setChecked(false);
			pppoeCustomDns1.setText("");
			pppoeCustomDns2.setText("");
		}
	}

	private void setStaticData() {
		// Setting staticIp fires its watcher while the gateway field still holds old text; the
		// fetched gateway written two lines later replaces whatever the watcher produced.
		staticIp.setText(info.getIp());
		staticMask.setText(info.getMask());
		staticGateway.setText(info.getGateway());
		staticDns1.setText(info.getDns1());
		staticDns2.setText(info.getDns2());
		if (!TextUtils.isEmpty(info.getIp())) {
			staticIp.setSelection(info.getIp().length());
		}
		if (!TextUtils.isEmpty(info.getMask())) {
			staticMask.setSelection(info.getMask().length());
		}
		if (!TextUtils.isEmpty(info.getGateway())) {
			staticGateway.setSelection(info.getGateway().length());
		}
		if (!TextUtils.isEmpty(info.getDns1())) {
			staticDns1.setSelection(info.getDns1().length());
		}
		if (!TextUtils.isEmpty(info.getDns2())) {
			staticDns2.setSelection(info.getDns2().length());
		}
	}
	
	private void setDhcpData() {
		// In DHCP mode the current addresses are shown in read-only TextViews, and only the custom
		// DNS pair can be edited; its switch follows the same rules as the PPPoE fill.
		wanIp.setText(info.getIp());
		wanMask.setText(info.getMask());
		wanGateway.setText(info.getGateway());
		wanDns1.setText(info.getDns1());
		wanDns2.setText(info.getDns2());
		if ( info.getCustomDns() != null ) {
			dhcpSwitchCustomDns.setChecked(!TextUtils.isEmpty(info.getCustomDns().getDns1())|| 
					!TextUtils.isEmpty(info.getCustomDns().getDns2()));
			dhcpCustomDnsLayout.setVisibility(dhcpSwitchCustomDns.isChecked() ? View.VISIBLE : View.GONE);
			
			dhcpCustomDns1.setText(info.getCustomDns().getDns1());
			if (!TextUtils.isEmpty(info.getCustomDns().getDns1())) {
				dhcpCustomDns1.setSelection(info.getCustomDns().getDns1().length());
			}
			dhcpCustomDns2.setText(info.getCustomDns().getDns2());
			if (!TextUtils.isEmpty(info.getCustomDns().getDns2())) {
				dhcpCustomDns2.setSelection(info.getCustomDns().getDns2().length());
			}
		} else {
			dhcpCustomDnsLayout.setVisibility(View.GONE);
			dhcpSwitchCustomDns.setChecked(false);
			dhcpCustomDns1.setText("");
			dhcpCustomDns2.setText("");
		}
	}
    
	/**
	 * Sets the selector label and decides whether the DHCP main panel and the action button are
	 * shown; relay hides both and leaves the button to updateApStatus.
	 */
	private void initConnectTypeSelector() {
		if(info != null) {
			if (info.getType() != null) {
				if ( "DHCP".equals(info.getType())) {
					if (!TextUtils.isEmpty(info.getConnect_type()) && info.getConnect_type().equals("AP_CLIENT")) {
						wanConnectType.setText("无线中继");
						dhcpMain.setVisibility(View.GONE);
						btnDoSave.setVisibility(View.GONE);
					} else {
						wanConnectType.setText("自动连接");
						dhcpMain.setVisibility(View.VISIBLE);
						btnDoSave.setVisibility(View.VISIBLE);
					}
				} else if ("PPPOE".equals(info.getType())) {
					// 拨号连接
					wanConnectType.setText("拨号连接");
					dhcpMain.setVisibility(View.GONE);
					btnDoSave.setVisibility(View.VISIBLE);
				} else if ("STATIC".equals(info.getType())) {
					// 固定IP
					wanConnectType.setText("固定IP");
					dhcpMain.setVisibility(View.GONE);
					btnDoSave.setVisibility(View.VISIBLE);
				} else if (info.getType().indexOf("APCLIENT") >= 0) {
					// 无线中继
					wanConnectType.setText("无线中继");
					dhcpMain.setVisibility(View.GONE);
					btnDoSave.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void doBack(View view) {
		finish();
	}
	
    
    /**
     * Checks the static fields in order (IP, mask, gateway, DNS1, DNS2), each for emptiness and
     * then checkIp, stops at the first problem and shows one toast for it. The mask is validated
     * with the same checkIp as the addresses.
     */
    private void staticSubmitCheck() {
    	staticSubmit = true;
    	
    	if (TextUtils.isEmpty(staticIp.getText())) {
			CommonUtil.showCustomToast(context, false,
					getResources().getString(
							R.string.alert_ip_empty));
			staticSubmit &= false;
		} else {
			if (!CommonUtil.checkIp(staticIp.getText().toString())) {
				CommonUtil.showCustomToast(
						context,
						false,
						getResources().getString(
								R.string.illegal_ip_address));
				staticSubmit &= false;
			}else if (TextUtils.isEmpty(staticMask.getText())) {
				CommonUtil.showCustomToast(
						context,
						false,
						getResources().getString(
								R.string.alert_wan_mask_empty));
				staticSubmit &= false;
			} else {
				if (!CommonUtil.checkIp(staticMask
						.getText().toString())) {
					CommonUtil.showCustomToast(
							context,
							false,
							getResources()
							.getString(
									R.string.illegal_wan_mask));
					staticSubmit &= false;
				} else if (TextUtils.isEmpty(staticGateway
						.getText())) {
					CommonUtil
					.showCustomToast(
							context,
							false,
							getResources()
							.getString(
									R.string.alert_gateway_empty));
					staticSubmit &= false;
				} else {
					if (!CommonUtil.checkIp(staticGateway
							.getText().toString())) {
						CommonUtil
						.showCustomToast(
								context,
								false,
								getResources()
								.getString(
										R.string.illegal_gateway));
						staticSubmit &= false;
					} else if (TextUtils.isEmpty(staticDns1
							.getText())) {
						CommonUtil
						.showCustomToast(
								context,
								false,
								getResources()
								.getString(
										R.string.alert_dns1_empty));
						staticSubmit &= false;
					} else {
						if (!CommonUtil.checkIp(staticDns1
								.getText().toString())) {
							CommonUtil
							.showCustomToast(
									context,
									false,
									getResources()
									.getString(
											R.string.illegal_dns1));
							staticSubmit &= false;
						} else if (TextUtils
								.isEmpty(staticDns2
										.getText())) {
							CommonUtil
							.showCustomToast(
									context,
									false,
									getResources()
									.getString(
											R.string.alert_dns2_empty));
							staticSubmit &= false;
						} else {
							if (!CommonUtil
									.checkIp(staticDns2
											.getText()
											.toString())) {
								CommonUtil
								.showCustomToast(
										context,
										false,
										getResources()
										.getString(
												R.string.illegal_dns2));
								staticSubmit &= false;
							} else {
								if(!staticIp.getText().toString().substring(0,staticIp.getText().toString().lastIndexOf(".") )
											.equals(staticGateway.getText().toString().substring(0,staticGateway.getText().toString().lastIndexOf("."))) ) {
									CommonUtil.showCustomToast(context, false, getResources().getString(R.string.different_between_ipaddress_with_gateway));
									staticSubmit &= false;
								}					
							}
						}
					}
				}
			}
		}
	}
    
    private void setWanInfo(Map<String,Object> infoMap) {
    	// Only the key set is logged, so values such as the PPPoE password in the map are not
    	// written to the log.
    	LogUtil.debug(TAG, "wan info map:" + infoMap.keySet());
    	showSettingAlert(infoMap);
    }
    
    /**
     * Nothing is sent unless the user confirms; confirm dismisses the dialog and passes the same
     * map on to doWanSettingTask.
     */
    public void showSettingAlert(final Map<String,Object> infoMap) {
    	final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
		dialog.setTitle("提示");
		dialog.setMessage(getResources().getString(R.string.alert_wan_setting));
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
		dialog.setBtn2Label(getResources().getString(R.string.btn_confirm));
		
		dialog.setBtn1ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setBtn2ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				doWanSettingTask(infoMap);
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();

		CommonUtil.setDialogAttribute(context, dialog);
	}

	private void doWanSettingTask(Map<String, Object> infoMap) {
		MatrixWanSettingThread task = new MatrixWanSettingThread(context);
		task.setDialog(CommonUtil.showNormalLoading(context,context.getResources().getString(R.string.loading_setting)));
	
		task.setWanInfo(infoMap);
		Map<String, String> customDnsMap = null;
		if (currentType.equals("dhcp") && dhcpSwitchCustomDns.isChecked()) {
			customDnsMap = new HashMap<String, String>();
			customDnsMap.put("dns1", TextUtils.isEmpty(dhcpCustomDns1.getText()) ? "" : dhcpCustomDns1.getText().toString());
			customDnsMap.put("dns2", TextUtils.isEmpty(dhcpCustomDns2.getText()) ? "" : dhcpCustomDns2.getText().toString());
		}
		if (currentType.equals("pppoe") && pppoeSwitchCustomDns.isChecked()) {
			customDnsMap = new HashMap<String, String>();
			customDnsMap.put("dns1", TextUtils.isEmpty(pppoeCustomDns1.getText()) ? "" : pppoeCustomDns1.getText().toString());
			customDnsMap.put("dns2", TextUtils.isEmpty(pppoeCustomDns2.getText()) ? "" : pppoeCustomDns2.getText().toString());
		}
		task.setCustomDnsMap(customDnsMap);
		task.start();
	}

	/**
	 * DHCP has no fields of its own to send, so the map carries only type and connect_type, both
	 * set to "DHCP".
	 */
	public void btnDhcpSave() {
		LogUtil.debug(TAG, "btnDhcpSave");
		if(dhcpSubmitCheck()) {
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("type", "DHCP");
			infoMap.put("connect_type", "DHCP");
			setWanInfo(infoMap);	
		}
	}
	
	/**
	 * Fails only when custom DNS is on and both fields are empty, so one filled field is enough;
	 * the error is attached to the first field.
	 */
	private boolean dhcpSubmitCheck() {
		boolean flag = true;
		if (dhcpSwitchCustomDns.isChecked() && TextUtils.isEmpty(dhcpCustomDns1.getText())
				  && TextUtils.isEmpty(dhcpCustomDns2.getText())) {
			  flag = false;
			  CommonUtil.setError(dhcpCustomDns1, getResources().getString(R.string.alert_custom_dns1_empty));
		}
		return flag;
	}

	/**
	 * A failed check shows a general toast on top of the per-field errors that pppoeSubmitCheck
	 * sets.
	 */
	public void btnPppoeSave() {
		LogUtil.debug(TAG, "btnPppoeSave");
		pppoeSubmitCheck();
		if( !this.pppoeSubmit ) {
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.data_illegal));
		} else {
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("type", "PPPOE");
			infoMap.put("connect_type", "PPPOE");
			infoMap.put("account", pppoeUsername.getText().toString());
			infoMap.put("password", pppoePassword.getText().toString());
			setWanInfo(infoMap);
		}
	}
	
	/**
	 * The three checks run without any early exit, so every empty field gets its own error in a
	 * single pass.
	 */
	private void pppoeSubmitCheck() {
		pppoeSubmit = true;
		
		if( TextUtils.isEmpty( pppoeUsername
				.getText())) {
			this.pppoeSubmit &= false;
			CommonUtil.setError(pppoeUsername, getResources().getString(R.string.alert_pppoe_username_empty));
		}
	
		if( TextUtils.isEmpty( pppoePassword.getText()
				 ) ) {
			this.pppoeSubmit &= false;
			CommonUtil.setError(pppoePassword.getPasswordInput(), getResources().getString(R.string.alert_pppoe_password_empty));

		}
		  
		if (pppoeSwitchCustomDns.isChecked() && TextUtils
				   .isEmpty(pppoeCustomDns1.getText()) 
				  && TextUtils
				  .isEmpty(pppoeCustomDns2.getText())) {
			  this.pppoeSubmit &= false;
			  CommonUtil.setError(pppoeCustomDns1, getResources().getString(R.string.alert_custom_dns1_empty));
		}
	}

	/**
	 * The static map always carries an MTU of 1500, stored as an Integer, which is why the map
	 * values are typed as Object.
	 */
	public void btnStaticSave() {
		LogUtil.debug(TAG, "btnStaticSave");
		staticSubmitCheck();
		if( staticSubmit ) {
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("type", "STATIC");
			infoMap.put("connect_type", "STATIC");
			infoMap.put("ip", staticIp.getText().toString());
			infoMap.put("mask", staticMask.getText().toString());
			infoMap.put("gateway", staticGateway.getText().toString());
			infoMap.put("dns1", staticDns1.getText().toString());
			infoMap.put("dns2", staticDns2.getText().toString());
			infoMap.put("mtu", 1500);
			setWanInfo(infoMap);
		}
	}
	
	/**
	 * Action button handler that dispatches on currentType; in relay mode it refreshes instead of
	 * saving, and an unknown value does nothing.
	 */
	public void doSave(View view) {
		if ("dhcp".equals(currentType)) {
			btnDhcpSave();
		} else if ("pppoe".equals(currentType)) {
			btnPppoeSave();
		} else if ("static".equals(currentType)) {
			btnStaticSave();
		} else if ("apclient".equals(currentType)) {
			startApClientInfoGetTask();
		}
	}

	/**
	 * Result 1 means relay is on: the switch is checked, the button and list are shown, and the
	 * current-AP and scan fetches both start. Any other value unchecks and hides them, where the
	 * list uses INVISIBLE and keeps its space while the button uses GONE.
	 */
	public void updateApStatus(Integer result) {
		apStatus.setChecked(result == 1);
		btnDoSave.setVisibility(result == 1 ? View.VISIBLE : View.GONE);
		apClientListLayout.setVisibility(result ==1 ? View.VISIBLE : View.INVISIBLE);
		if (result == 1) {
			startCurrentApTask();
			startApDataFetchTask();
		}
	}

	/**
	 * Stores the result even when it is null, but only a non-null result rebuilds the list with
	 * the matched AP first. Both this method and updateApList build a fresh adapter from both
	 * stored fields, so whichever runs last sets the final view.
	 */
	public void updateCurrentApInfo(
			CurrentApClientInfo result) {
		currentApClientInfo = result;
		if (result != null) {
			resetApList();
			apAdapter = new ApClientListAdapter(context);
			apAdapter.setCurrentAp(currentApClientInfo);
			apAdapter.setApList(apInfoList);
			apList.setAdapter(apAdapter);
		}
	}
	
	/**
	 * Moves the first entry whose SSID equals the current AP's to the front and sorts the rest
	 * with ComparatorSignal. Example: scan [A, B, C] with current B gives B followed by A and C in
	 * ComparatorSignal order. With no current AP or no match, the whole list is only sorted. The
	 * scanned list is shortened and sorted in place, then apInfoList is pointed at the new list.
	 */
	private void resetApList() {
		if (apInfoList == null || apInfoList.size() == 0) {
			return;
		}

		// the currently connected AP goes first, the rest sorted by signal
		List<APSurvyItemInfo> tmpList = new ArrayList<APSurvyItemInfo>();
		int position = -1;
		for(int i=0; i<apInfoList.size(); i++) {
			APSurvyItemInfo info = apInfoList.get(i);
			if (info != null 
					&& !TextUtils.isEmpty(info.getSsid())) {
				if(currentApClientInfo != null 
						&& !TextUtils.isEmpty(currentApClientInfo.getSsid())) {
					if (info.getSsid().equals(currentApClientInfo.getSsid())) {
						tmpList.add(info);
						// The break keeps only the first matching entry, and its removal waits
						// until after the loop.
						position = i;
						break;
					}
				}
			}
		}
		
		if (position != -1) {
			apInfoList.remove(position);
		}
		Collections.sort(apInfoList, new ComparatorSignal());
		tmpList.addAll(apInfoList);
		apInfoList = tmpList;
	}

	/**
	 * A null result clears apInfoList but leaves the current adapter in place.
	 */
	public void updateApList(List<APSurvyItemInfo> result) {
		if (result == null) {
			apInfoList = null;
		} else {
			apInfoList = result;
			resetApList();
			apAdapter = new ApClientListAdapter(context);
			apAdapter.setCurrentAp(currentApClientInfo);
			apAdapter.setApList(apInfoList);
			apList.setAdapter(apAdapter);
		}
	}

	/**
	 * Result 0 means the disable request succeeded; any other value leaves the UI unchanged.
	 */
	public void disableApStatus(Integer result) {
		if (result == 0) {
			apStatus.setChecked(false);
			apClientListLayout.setVisibility(View.INVISIBLE);
			btnDoSave.setVisibility(View.GONE);
		}		
	}

	/**
	 * On success it re-checks the switch, shows the button and starts a scan; unlike
	 * updateApStatus, it does not fetch the current AP.
	 */
	public void enableApStatus(Integer result) {
		if (result == 0) {
			apStatus.setChecked(true);
			btnDoSave.setVisibility(View.VISIBLE);
			startApDataFetchTask();
		}	
		
	}
	
	/**
	 * CommonUtil.setGlobalAp(this, false) runs for either result. On success a non-null AP goes
	 * through updateCurrentApInfo, so the list is rebuilt with that AP first.
	 */
	public void afterConnectToAp(Integer result, CurrentApClientInfo currentAp) {
		CommonUtil.setGlobalAp(this, false);
		if (result == 0) {
			CommonUtil.showCustomToast(context,true, "无线中继连接成功");
			if (currentAp != null) {
				updateCurrentApInfo(currentAp);
			}
		} else {
			CommonUtil.showCustomToast(context, false, "无线中继连接失败");
		}		
	}
    
}

/*
 * Runs a router firmware upgrade screen: on each resume it fetches version info and checks
 * internet access, and the callbacks that follow decide whether to show the latest-version panel,
 * offer a found version, or resume a download, upgrade or reboot. A download or upgrade first
 * starts a background task, then a polling thread that keeps querying the router and posts each
 * reply to MessageCenter as a message. keepDownloading and keepUpgrading are shared by the UI
 * thread and these pollers, and they gate the loops, the stage text and finish(). versionMap must
 * be filled by versionCheckOperation before any step that reads the version, filename or filesize.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixCheckUpgradeGlobalStatusTask;
import com.gallarel.luyoubao.background.MatrixClearUpgradeGlobalStatusTask;
import com.gallarel.luyoubao.background.MatrixIsInternetAvailableTask;
import com.gallarel.luyoubao.background.MatrixVersionCheckTask;
import com.gallarel.luyoubao.background.MatrixVersionDownloadTask;
import com.gallarel.luyoubao.background.MatrixVersionGetThread;
import com.gallarel.luyoubao.background.MatrixVersionUpgradeTask;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManagementActivity extends BasicActivity {
	private static final String TAG = "VersionManagementActivity";
	
	private Context previousContext=null;
    
	/**
	 * Set by versionCheckOperation and returned by getVersionMap; read for the keys version,
	 * releasenote, filename and filesize. It stays null until a check delivers a map.
	 */
	private Map<String,Object> versionMap=null;
	
	private LinearLayout   	routerVersionCheck   = null;
	private TextView  		versionTip = null;
	private LinearLayout   	romUpgradeError      = null;
	private LinearLayout   	downloadLayout       = null;
	private LinearLayout   	upgradeLayout        = null;
	private LinearLayout   	releaseNoteLay = null;  
	private TextView 		releaseNote    = null;   

	private LinearLayout   	alreadyTheLatest   = null;
	private LinearLayout   	newVersionTip      = null;
	private TextView 		newVersionInfo     = null;
	private TextView 		errorTip           = null;
	
	private TextView 		downloadVersionTip   = null;
	private TextView 		upgradeVersionTip  = null;
	
	private TextView     	downloadStep        = null;
	private TextView     	upgradeStep         = null;
	private ProgressBar 	downloadProgress          = null;
	private TextView		downloadProgressTip       = null;
	private ProgressBar 	upgradeProgress           = null;
	private TextView		upgradeProgressTip        = null;
 
    /**
     * Holds the most recent polling thread so the close methods can interrupt it; each new start
     * replaces the reference.
     */
    private Thread      downloadThread            = null; 
    private Thread      upgradeThread             = null;  
    
    /**
     * True from startDownload until a 100 percent reply, an error code, a lost login or
     * closeDownloadThread; onResume skips its checks while it is set.
     */
    private boolean keepDownloading               = false; 
    /**
     * True from startUpgrade until a code 0 reply, an error code, closeUpgradeThread or
     * afterUpgradeProgress.
     */
    private boolean keepUpgrading                 = false; 
    
    public Map<String, Object> getVersionMap() {
		return versionMap;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_management);
        init();
    }
	
	private void init(){
		CommonUtil.setStatusBarTintColor(this);

		initField(); 
	}
	
	/**
	 * Called only from versionCheckOperation, so versionMap is already set when this status check
	 * runs.
	 */
	private void checkUpgradeGlobalStatusTask() {	
		MatrixCheckUpgradeGlobalStatusTask doCheckTask=new MatrixCheckUpgradeGlobalStatusTask(context);
		doCheckTask.execute();
	}
	
    /**
     * Runs after every internet check, whatever code that check returned.
     */
    public void versionUpgradeCheck(){
        MatrixVersionCheckTask checkTask=new MatrixVersionCheckTask(context);
        checkTask.setAct(this);
        checkTask.execute();
    }
    
    private void versionInfoGet() {
        MatrixVersionGetThread getThread = new MatrixVersionGetThread(context);
        getThread.start();
    }

    /**
     * Every later method uses these views without null checks, so the layout must contain each id.
     */
    private void initField(){
		versionTip               = (TextView)findViewById(R.id.version_tip);
		routerVersionCheck = (LinearLayout)findViewById(R.id.router_version_check);
		romUpgradeError      = (LinearLayout)findViewById(R.id.rom_upgrade_error);
		errorTip             = (TextView)findViewById(R.id.error_tip);
		alreadyTheLatest     = (LinearLayout)findViewById(R.id.already_the_latest);
		newVersionTip        = (LinearLayout)findViewById(R.id.new_version_tip);
		newVersionInfo       = (TextView)findViewById(R.id.new_version_info);
		downloadLayout       = (LinearLayout)findViewById(R.id.download_layout);
		downloadVersionTip   = (TextView)findViewById(R.id.download_version_tip);
	    downloadProgress           = (ProgressBar)findViewById(R.id.loading_download_progress);
	    downloadProgress.setProgress(0);
		downloadStep         = (TextView)findViewById(R.id.download_step);
		downloadProgressTip  = (TextView)findViewById(R.id.download_progress_tip);
		upgradeLayout        = (LinearLayout)findViewById(R.id.upgrade_layout);
		upgradeVersionTip    = (TextView)findViewById(R.id.upgrade_version_tip);
		upgradeProgress            = (ProgressBar)findViewById(R.id.loading_upgrade_progress);
		upgradeProgress.setProgress(0);
		upgradeStep          = (TextView)findViewById(R.id.upgrade_step);
		upgradeProgressTip   = (TextView)findViewById(R.id.upgrade_progress_tip); 
		releaseNoteLay      = (LinearLayout)findViewById(R.id.release_note_layout);
		releaseNote = (TextView)findViewById(R.id.release_note);
	}
	
	/*
	 * 返回上一页面
	 */
	public void doBack(View v) {
		finish();
	}
	
	/**
	 * Goes straight to the download, so versionMap must already hold the found version.
	 */
	public void upgradeNow(View v) {
		startDownload();
	}
	
	/*
	 * ============================= 以下为各流程处理逻辑 ==============================
	 */
	/*
	 * 更新当前路由版本号
	 */
	public void updateVersionTip(String version) {
		versionTip.setText(
				String.format(getResources().getString(R.string.current_rom_version),
				version));
	}
	
	/*
	 * 显示已是最新版本
	 */
    public void alreadyNewVersion(){
		routerVersionCheck.setVisibility(View.GONE);
        romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.VISIBLE);
		newVersionTip.setVisibility(View.GONE);
		newVersionInfo.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		releaseNoteLay.setVisibility(View.GONE);
	}
	
	/*
	 * 保存发现的版本信息并检测升级全局状态
	 */
    public void versionCheckOperation(Map<String, Object> searchedVersionMap){
    	// The map is kept first because every later step reads it, and the global status check
    	// then chooses which panel or step follows.
    	versionMap = searchedVersionMap;
	    
	    checkUpgradeGlobalStatusTask();
	}
	
	/*
	 * 更新新版本提示信息
	 */
	private void updateNewVersionTip() {
		routerVersionCheck.setVisibility(View.GONE);
		romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.VISIBLE);
		upgradeLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		newVersionInfo.setText(String.format(getResources().getString(R.string.searched_rom_version), 
		            	                     versionMap.get("version")));
		// The release note is optional; without it the note panel is hidden rather than left
		// showing an older note.
		if (versionMap.get("releasenote") != null) {
			releaseNoteLay.setVisibility(View.VISIBLE);
			releaseNote.setText(versionMap.get("releasenote").toString());
		} else {
			releaseNoteLay.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Step3:开始自动下载
	 */
	private void startDownload() {
		LogUtil.debug(TAG, "step1:startDownload");
		
		// The flag is also saved through CommonUtil so a reopened screen can resume: the default
		// branch of afterCheckUpgradeGlobalStatus reads it back with getRomDownloading.
		keepDownloading = true;
		CommonUtil.setRomDownloading(context, keepDownloading);
		
		downloadProgress.setProgress(0);
		upgradeProgress.setProgress(0);
        routerVersionCheck.setVisibility(View.GONE);
        romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		downloadVersionTip.setText(String.format(getResources().getString(R.string.downloading_rom_version), 
				                      versionMap.get("version")));
		
	    MatrixVersionDownloadTask downloadTask=new MatrixVersionDownloadTask(context);
	    downloadTask.setAct(this);
	    downloadTask.execute();
	}
	
	/*
	 * Step4:开始进度监测
	 */
	public void startDownloadProgress() {
		LogUtil.debug(TAG, "step2:startDownloadProgress");
		
		// This thread keeps polling for as long as keepDownloading is true, with no pause between
		// requests. The flag is cleared by a 100 percent reply, an error reply or closeDownloadThread().
		// Interrupting the thread alone does not end the loop.
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(keepDownloading) {
					step2Operation();
				}
			}
			
		});
		downloadThread.start();
	}
	
    /**
     * Runs on the polling thread, not the UI thread. Its results reach the screen only as messages
     * sent through MessageCenter. Network, JSON and Wi-Fi failures are only printed, so the loop
     * simply tries again on the next pass; a lost login ends it.
     */
    protected void step2Operation() {
	    // The router IP and the cookie are read again on each pass, so a change takes effect on
	    // the next request.
	    String getURL = String.format("http://%s/api/system/check_download_progress",
	    		           CommonUtil.getRouterIp(context));
    	
    	Map<String,String> headerMap=new HashMap<String,String> ();
    	headerMap.put("Cookie", CommonUtil.getCookie(context));
    	
		try {
			JSONObject params=new JSONObject();
			// Both keys must be present in versionMap; each value is sent as a string in the POST
			// body.
			params.put("filename", versionMap.get("filename").toString());
		    params.put("filesize", versionMap.get("filesize").toString());
			String result=InternetUtil.doPost(context,getURL,headerMap,params);
	    	// A null reply is skipped, and the loop sends the next request straight away.
	    	if(result!=null){
	    		JSONObject json=new JSONObject(result);
	    		// The code is handled before the stage. On a 100 percent reply keepDownloading is
	    		// already false when the stage message is handled, so updateDownloadStage drops
	    		// that stage text.
	    		step2CodeOperation(json);
	    		step2StageOperation(json);	    
	    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {	
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			keepDownloading = false;
		}	
	}

	private void step2CodeOperation(JSONObject json) {
		try{
			// The pooled message is sent in at most one branch; a code outside 0 to 10 sends
			// nothing, and polling continues.
			Message msg=MessageCenter.getInstance().obtainMessage();
			
			int code=json.getInt("code");
			LogUtil.debug(TAG, "download code:" + code);
			switch(code){
			// Code 0 sends a message only at exactly 100: a percent of "57" sends nothing, while
			// "100" clears the flag, saves it and sends 2036.
			case 0: 
				LogUtil.debug(TAG, "download percent:" + json.getString("percent"));
				// A non-numeric "percent" throws NumberFormatException, which is caught below
				// so the polling loop tries again on the next pass.
				if (Integer.valueOf(json.getString("percent")) == 100) {
					keepDownloading = false;
					CommonUtil.setRomDownloading(context, keepDownloading);
					msg.what = 2036;
					msg.obj  = context;
				    MessageCenter.getInstance().sendMessage(msg);
				}
				break;
			// Code 1 carries the parsed percent in arg1; for example "40" is sent as 2037 with
			// arg1 40.
			case 1:
				msg.what = 2037;
				msg.arg1 = Integer.valueOf(json.getString("percent"));
				msg.obj  = context;
			    MessageCenter.getInstance().sendMessage(msg);
			    break;
			case 2:
		    case 3:
		    case 4:
		    case 5:
		    case 6:
		    case 7:
		    case 8:
		    case 9:
		    case 10:
		    	// Codes 2 to 10 stop this loop, send 2038 with the code and its DOWNLOAD_MSG text,
		    	// and after 1000 ms start the whole download again, which creates a new task and
		    	// resets both bars to 0.
		    	keepDownloading = false;
		    	msg.what = 2038; 
		    	Map<String,Object> msgObj=new HashMap<String,Object>();
		    	msgObj.put("context", context);
		    	msgObj.put("code", code);
		    	msgObj.put("errorMsg", CommonConsts.DOWNLOAD_MSG.get(code));
		    	msg.obj=msgObj;
		    	MessageCenter.getInstance().sendMessage(msg);
		    	
		    	MessageCenter.getInstance().postDelayed(new Runnable(){
		    		@Override
		    		public void run() {
		    			startDownload();
		    		}	
		    	}, 1000);
				break;
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}

	private void step2StageOperation(JSONObject json) {
		try{
			int stage=json.getInt("stage");
			LogUtil.debug(TAG, "download stage:" + stage);
			// A fresh Message is built here because the pooled one from step2CodeOperation may
			// already have been sent. The stage number is turned into text through DOWNLOAD_STAGE,
			// and updateDownloadStage ignores a null result.
			Message msg=new Message();
			msg.what=2039;
			Map<String,Object> msgObj=new HashMap<String,Object>();
			msgObj.put("stage", CommonConsts.DOWNLOAD_STAGE.get(stage));
			msgObj.put("context", context);
			msg.obj=msgObj;
			MessageCenter.getInstance().sendMessage(msg);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/*
	 * Step5:开始自动升级
	 */
	public void startUpgrade() {
		LogUtil.debug(TAG, "step4:startUpgrade");
		
		// The download is finished by now, so its saved flag is cleared, and the upgrading flag is
		// saved so a reopened screen resumes the upgrade through getRomUpgrading.
		CommonUtil.setRomDownloading(context, false);
		
		keepUpgrading = true;
		
		downloadProgress.setProgress(0);
		upgradeProgress.setProgress(0);
		
		CommonUtil.setRomUpgrading(context, keepUpgrading);
		
		routerVersionCheck.setVisibility(View.GONE);
		romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.GONE);
		newVersionInfo.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.VISIBLE);
		upgradeVersionTip.setText(String.format(getResources().getString(R.string.new_rom_version_download), 
				                      versionMap.get("version")));
		
		upgradeProgress.setProgress(0);
	    MatrixVersionUpgradeTask upgradeTask=new MatrixVersionUpgradeTask(context);
	    upgradeTask.setAct(this);
	    upgradeTask.execute();
	}
	
	/*
	 * Step6:开始升级进度监测
	 */
	public void startUpgradeProgress() {
		LogUtil.debug(TAG, "step5:startUpgradeProgress");
		// A thread that has already run cannot be started again, so any state other than NEW gets
		// a new Thread.
		if (upgradeThread != null && upgradeThread.getState() == Thread.State.NEW) {
		    upgradeThread.start();
		} else {
			upgradeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Polls without a pause until keepUpgrading is cleared by a code 0 or error reply,
					// closeUpgradeThread() or afterUpgradeProgress().
					while(keepUpgrading) {
						LogUtil.debug(TAG, "keepUpgrading:"+keepUpgrading);
						step5Operation();
					}
				}
				
			});
			upgradeThread.start();
		}
	}
	
	/**
	 * Polls with a GET and no body. Unlike step2Operation, a lost login leaves keepUpgrading set,
	 * so polling goes on. A missing Wi-Fi also triggers the no-Wi-Fi notice on each failing pass.
	 */
	protected void step5Operation() {
        String getURL=String.format("http://%s/api/system/check_upgrade_progress", 
      		           CommonUtil.getRouterIp(context) );
    	
    	Map<String,String> headerMap=new HashMap<String,String> ();
    	headerMap.put("Cookie", CommonUtil.getCookie(context));
    	
    	try {
			String result=InternetUtil.doGet(context,getURL,headerMap,null);
	    	if(result!=null){
	    		JSONObject json=new JSONObject(result);
	    		step5CodeOperation(json);
	    		step5StageOperation(json);
	    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}	
	}
	
    private void step5CodeOperation(JSONObject json) {
		try{
			Message msg=MessageCenter.getInstance().obtainMessage();
			
	    	int code=json.getInt("code");
	    	LogUtil.debug(TAG, "upgrade code:" + code);
			// Here code 0 means done and -1 means in progress, the reverse of the download codes.
			// For example {"code":-1,"percent":40} sends 2040 with arg1 40, and code 0 sends 2041
			// with arg1 fixed at 100.
			switch(code){
			case 0:
				keepUpgrading = false;
				CommonUtil.setRomUpgrading(context, keepUpgrading);
				
				msg.what = 2041;
				msg.obj  = context;
				msg.arg1 = 100;
				MessageCenter.getInstance().sendMessage(msg);
		    		
				break;
			case -1:
				msg.what = 2040;
				msg.arg1 = json.getInt("percent");
				msg.obj  = context;
			    MessageCenter.getInstance().sendMessage(msg);
			    break;
			case 1:
		    case 2:
		    case 3:
		    case 4:
		    case 5:
		    case 6:
		    case 7:
		    case 8:
		    	// Codes 1 to 8 stop polling, send 2042 with the UPGRADE_MSG text, and after 1000
		    	// ms call startUpgrade again from the beginning. Any other code sends nothing.
		    	keepUpgrading = false;
		    	msg.what = 2042;	
		    	Map<String,Object> msgObj=new HashMap<String,Object>();
		    	msgObj.put("context", context);
		    	msgObj.put("errorMsg", CommonConsts.UPGRADE_MSG.get(code));
		    	msg.obj=msgObj;
		    	MessageCenter.getInstance().sendMessage(msg);
		    	
		    	MessageCenter.getInstance().postDelayed(new Runnable(){
		    		@Override
		    		public void run() {
		    			startUpgrade();
		    		}
		    	}, 1000);
				break;
			}

		}catch(Exception e){
			e.printStackTrace();
		}		
	}
    
	private void step5StageOperation(JSONObject json) {
		try{
			int stage=json.getInt("stage");
			
			Message msg=new Message();
			msg.what=2043;
			Map<String,Object> msgObj=new HashMap<String,Object>();
			msgObj.put("context", context);
			// The stage number is turned into text through UPGRADE_STAGE; updateUpgradeStage skips
			// null text.
			msgObj.put("stage", CommonConsts.UPGRADE_STAGE.get(stage));
			msg.obj=msgObj;
			MessageCenter.getInstance().sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/*
	 * Step7:自动重启路由
	 */
	public void startReboot() {
		LogUtil.debug(TAG, "step6:startReboot");
		
		// The saved upgrading flag is cleared before the dialog so a reopened screen does not
		// resume the upgrade.
		CommonUtil.setRomUpgrading(context, false);
		
		// No dialog is shown on a finishing activity. Dismissing the dialog clears the router's
		// global upgrade status and then closes the screen after a delay.
		if(!isFinishing()){
	    	Dialog rebootAlert= CommonUtil.showRebootAlert(context);			
	    	rebootAlert.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					clearUpgradGlobalStatus();
					cancelReboot();
				}	    	
	    	});
		}
	}
	
	/*
	 * ============================= 以下为步骤间事件处理逻辑 ==============================
	 */
	/*
	 * 更新升级阶段
	 */
	public void updateUpgradeStage(String stageMsg) {
		// Stage text is applied only while upgrading, so stage messages that arrive after
		// completion or an error are dropped.
		if (stageMsg != null && keepUpgrading) {
	        upgradeStep.setText(String.format(getResources().getString(R.string.stage_step), stageMsg));
		}
	}
	
	/*
	 * 更新下载阶段
	 */
	public void updateDownloadStage(String stageMsg) {
		if (stageMsg != null && keepDownloading) {
	        downloadStep.setText(String.format(getResources().getString(R.string.stage_step), stageMsg));
		}
	}
	
	/*
	 * 升级过程异常
	 */
	public void upgradeProgressException(String errorMsg) {
		// Polling stops before the toast, so the error is not repeated by further replies.
		closeUpgradeThread();
		
		if (errorMsg != null) {
    		CommonUtil.showCustomToast(
    				context, 
    				false,
    				String.format(getResources().getString(R.string.progress_exception_action_repeat), 
    				errorMsg));
		}
	}
	
	/*
	 * 关闭升级线程
	 */
	public void closeUpgradeThread() {
		// Clearing the flag is what ends the loop after its current pass; the interrupt does not
		// end it on its own.
		keepUpgrading = false;
		
		try {
			if (upgradeThread != null) {
			    upgradeThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 下载过程异常
	 */
	public void downloadProgressException(String errorMsg) {
		closeDownloadThread();
		
		if (errorMsg != null) {
    		CommonUtil.showCustomToast(
    				context, 
    				false,
    				String.format(getResources().getString(R.string.progress_exception_action_repeat), 
    				errorMsg));
		}
	}
	
	/*
	 * 关闭下载线程
	 */
	public void closeDownloadThread() {
		keepDownloading = false;
		
		try {
			if (downloadThread != null) {
			    downloadThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 升级完成
	 */
	public void afterUpgradeProgress() {
		keepUpgrading = false;
		CommonUtil.setRomUpgrading(context, keepUpgrading);
        
		// The bar and tip are set to 100 directly, because no more progress messages follow once
		// the flag is cleared.
		upgradeProgress.setProgress(100);
		upgradeProgressTip.setText("100%");
		
		closeUpgradeThread();
		
		// After 2000 ms the reboot prompt is shown through startReboot.
		MessageCenter.getInstance().postDelayed(new Runnable(){
    		@Override
    		public void run() { 	    		
    			startReboot();
    		}	    		
    	}, 2000);
	}
	
	/*
	 * 下载完成
	 */
	public void afterDownloadProgress() {
		keepDownloading = false; 
		CommonUtil.setRomDownloading(context, keepDownloading);
		
		downloadProgress.setProgress(100);
		downloadProgressTip.setText("100%");
		
		// The download poller is closed before the upgrade starts, so only the upgrade poller is
		// left running.
		closeDownloadThread();
		
		startUpgrade();
	}
	
	/*
	 * 更新升级进度
	 */
	public void updateUpgradeProgress(int progress) {
		// ProgressBar clamps values to its range, and the tip reads the bar back rather than the
		// argument, so the text matches the bar; for example 57 gives "57%".
		upgradeProgress.setProgress(progress);
		LogUtil.debug(TAG, "upgrade percent:"+upgradeProgress.getProgress());
		if (upgradeProgress.getProgress() >= 100) {
    		LogUtil.debug(TAG, "upgrade percent:" + 100 + "%");
    		upgradeProgress.setProgress(100);
    	}
		upgradeProgressTip.setText(upgradeProgress.getProgress() + "%");
		LogUtil.debug(TAG, "keepUpgrading:"+ keepUpgrading);
	}
	
	/*
	 * 更新下载进度
	 */
	public void updateDownloadProgress(int progress) {
        downloadProgress.setProgress(progress);
    	LogUtil.debug(TAG, "download percent:"+downloadProgress.getProgress());
    	
    	if (downloadProgress.getProgress() >= 100) {
    		LogUtil.debug(TAG, "download percent:" + 100 + "%");
    		downloadProgress.setProgress(100);
    	}
    	downloadProgressTip.setText(downloadProgress.getProgress() + "%");
    	LogUtil.debug(TAG, "keepDownloading:"+keepDownloading);
	}
	
	/*
	 * ============================= 以下为生命周期事件 ==============================
	 */
	@Override
	public void finish() {
		// Closing is refused with a 1000 ms toast while either flag is set; cancelReboot's delayed
		// finish goes through this same check.
		if (keepDownloading || keepUpgrading) {
    		
    		CommonUtil.showCustomToast(
    				context, 
    				false,
    				getResources().getString(R.string.rom_already_downloading),
    				1000);
    		
		    return;
    	}
		
		// Both pollers are stopped before the activity finishes.
		closeDownloadThread();
		closeUpgradeThread();
		
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume unless a download is in progress. The internet check then calls
		// doIsInternetAvailableCheckNext, which starts the version check and, from there, the
		// global status check.
		if (keepDownloading) {
			return;
		}
		versionInfoGet();
		
		MatrixIsInternetAvailableTask doCheckTask=new MatrixIsInternetAvailableTask(context);
		doCheckTask.execute();
	}
	
	/*
	 * =================================== 以下为异常处理 ====================================
	 */
    public void showSocketTimeoutException(){
	    routerVersionCheck.setVisibility(View.GONE);
	    romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.GONE);
		newVersionInfo.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		
		romUpgradeError.setVisibility(View.VISIBLE);
		errorTip.setText(getResources().getString(R.string.request_timeout));
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.GONE);
	}

	/*
	 * =================================== 以下为固件升级异常检测入口 ====================================
	 */
	/*
	 * 检测下载全局状态结束后调用
	 */
	public void afterCheckUpgradeGlobalStatus(Integer currentStatus) {
		// The status arrives boxed and is unboxed without a null check. 1 resumes the download, 2
		// resumes the upgrade, 3 means a reboot is already under way, and any other value falls
		// back to the flags saved on this device.
		switch (currentStatus.intValue()) {
        case 1:
        /* 
         * 根据当前步骤继续执行后续步骤
         */
	    this.startDownload();
        		
		break;
        case 2:
        /* 
         * 根据当前步骤继续执行后续步骤
         */
    	this.startUpgrade();
        		
		break;
	    case 3:
	    /*
	     * 若正在重启
	     */
	    routerVersionCheck.setVisibility(View.GONE);
		romUpgradeError.setVisibility(View.GONE);
		alreadyTheLatest.setVisibility(View.GONE);
		newVersionTip.setVisibility(View.GONE);
		newVersionInfo.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		upgradeLayout.setVisibility(View.GONE);
		// The upgrade panel is shown with a full bar, because in status 3 the firmware is already
		// installed and only the reboot prompt is left.
		upgradeLayout.setVisibility(View.VISIBLE);
		upgradeVersionTip.setText(
				String.format(getResources().getString(R.string.rom_download_completed), 
                versionMap.get("version")));
		
		updateUpgradeProgress(100);
		
	    this.startReboot();
            		  
		break;
	    default:
	    	// Example: status 0 with a saved downloading flag restarts the download. With neither
	    	// saved flag set, the found version is offered.
	    	if (CommonUtil.getRomDownloading(context)) {
	    		this.startDownload();
	    	} else if (CommonUtil.getRomUpgrading(context)) {
	    		this.startUpgrade();
	    	} else {
	    		updateNewVersionTip();
	    	}
	    
	    break;
		}
	}
	
	/*
	 * 清理升级全局状态
	 */
	private void clearUpgradGlobalStatus() {
		MatrixClearUpgradeGlobalStatusTask doCheckTask=new MatrixClearUpgradeGlobalStatusTask(context);
		doCheckTask.execute();
	}

	/*
	 * 外网连接检测结束后调用
	 */
	public void doIsInternetAvailableCheckNext(Integer code) {
		LogUtil.debug(TAG, "doIsInternetAvailableCheckNext"+", code:"+code);
		// Only codes 0 and 403 skip the warning toast; the version check runs either way.
		if (code.intValue() != 0 
		 && code.intValue() != 403) {
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.wan_not_work));
		} 
		
		versionUpgradeCheck();
	}

	/*
	 * 取消重启后延时关闭页面
	 */
	public void cancelReboot() {
		// The 1000 ms delay runs finish() later, and finish() still refuses to close if a flag was
		// set again in the meantime.
		MessageCenter.getInstance().postDelayed(new Runnable(){
    		@Override
    		public void run() {
    			finish();
    		}	
    	
    	}, 1000);
	}
}

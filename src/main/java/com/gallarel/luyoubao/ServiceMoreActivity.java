/*
 * Shows details of one function module on one router: the service name and router SSID in the
 * title, an icon chosen by module and router state, a switch that pins the module, and a way to
 * clear its stored messages. The router and module ids come from the intent. The matching
 * router-service, router and service rows are read from MogubaoDb into fields that the title,
 * layout and switch listener all read. After a successful clear, finish returns RESULT_OK to the
 * caller.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.db.RouterServiceTable;
import com.gallarel.luyoubao.db.ServiceMessageTable;
import com.gallarel.luyoubao.db.ServiceTable;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.SwitchView;
import com.gallarel.luyoubao.widget.TitleView;

/**
 * 功能：路由器详细面板界面配置中的模块功能的更多信息界面
 */
public class ServiceMoreActivity extends BasicActivity {
	private static final String TAG = "ServiceMoreActivity";
	
	private TitleView title; // 标题栏
	private SwitchView btnMakeTop; // 是否置顶按钮
	
	private int routerId = 0; // 路由器ID
	private int serviceId = 0; // 功能ID（即模块）
	/**
	 * Set only after clearServiceMessageOperation deletes without error; finish then reports
	 * RESULT_OK.
	 */
	private boolean callPreviousActivityToDoSomething = false;
	/**
	 * ri, s and rs stay null until initData has run inside the delayed task.
	 */
	private RouterInfo ri;
	private Service s;
	private RouterService rs;
	private ImageView serviceIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_more);
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 初始化方法
	 */
	private void init() {
		initField();
	}
	
	/**
	 * 初始化界面组件（小部件）
	 */
	private void initField(){
		title = (TitleView)findViewById(R.id.title);
		btnMakeTop = (SwitchView)findViewById(R.id.btn_maketop);
		serviceIcon = (ImageView)findViewById(R.id.service_icon);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs 300 ms after every resume, not once in onCreate, so the rows are read again
		// each time the screen returns. initData must come first because the other three steps
		// read rs, ri and s.
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				initTitle();
				initLayout();
				addListener();
			}
		}, 300L);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		try{
			// A missing service or router row makes these calls throw; the exception is only
			// logged and the title keeps its previous text.
			title.setTopTitle(s.getServiceName());
			title.setBottomTitle(ri.getSsid());
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}
	
	/**
	 * 监听事件的方法
	 */
	private void addListener(){
		addBtnMakeTopChangeListener();
	}
	
	/**
	 * 监听“置顶”按钮状态发生变化后，将会更新相应的路由器模块（功能）信息的选择状态
	 */
	private void addBtnMakeTopChangeListener(){
		btnMakeTop.setStateChangeListener(new SwitchView.OnStateChangeListener() {
			
			@Override
			public void onStateChangeListener(boolean isOpened) {
				try{
					// Each toggle writes the new state straight to the router-service row; with rs
					// null the write throws and is only logged.
					MogubaoDb db = MogubaoDb.getInstance(context);
					// 2：置顶，1：普通
					RouterServiceTable.update(db, rs.getId(), isOpened?2:1);
				}catch(Exception e){
					e.printStackTrace();
					LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
				}
			}
			
			// Left empty; only the state callback above updates the database.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCanTurnTop) {
			}
		});
	}
	
	/**
	 * 初始化模块（路由器功能）界面信息
	 */
	private void initLayout(){
		try{
			// The switch is on only for state 2; state 1 or any other value shows it off.
			btnMakeTop.setChecked(rs.getState()==2);
			// 功能ID 1：在线用户，2：黑名单，其余为插件
			if(serviceId==1){
				serviceIcon.setImageResource(ri.getState()==1?R.drawable.router_online:R.drawable.router_offline);
			}else if(serviceId==2){
				serviceIcon.setImageResource(ri.getState()==1?R.drawable.router_blacklist_online:R.drawable.router_blacklist_offline);
			}else{
				// Plug-in icons are looked up by the service's original name, e.g. serviceId 5 on
				// a router whose state is 0 gets that name's offline plug icon.
				PlugInInfo pi = new PlugInInfo();
				pi.setName(s.getOriginalName());
				serviceIcon.setImageDrawable(ri.getState()==1?CommonUtil.getOnlinePlugIcon(context, pi):CommonUtil.getOfflinePlugIcon(context, pi));
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}
	
	/**
	 * 从上一个Activity获取所需的各种数据，以及从数据库里读取所需的各种数据
	 */
	private void initData(){
		Intent i = getIntent();
		// A missing extra leaves the id at its current value, 0 on first run, so the lookups below
		// then search for id 0.
		if(i.hasExtra("router_id")){
			routerId = i.getIntExtra("router_id", 0);
		}
		if(i.hasExtra("service_id")){
			serviceId = i.getIntExtra("service_id", 0);
		}
		MogubaoDb db = MogubaoDb.getInstance(context);
		rs = RouterServiceTable.fetchDataByRouterIdAndServiceId(db, routerId, serviceId);
		ri = RouterInfoTable.fetchDataById(db, routerId);
		s = ServiceTable.fetchDataById(db, serviceId);
	}
	
	/**
	 * “关闭”按钮
	 * @param v
	 */
	public void doBack(View v){
		finish();
	}
	
	@Override
	public void finish() {
		// Without a successful clear no result is set, and the caller gets the default result.
		if(callPreviousActivityToDoSomething){
			setResult(RESULT_OK,new Intent());
		}
		super.finish();
	}
	
	/**
	 * 清空消息数据（点击“清空当前功能消息数据”按钮），显示确认清空的弹出对话框
	 * @param v 视图组件（被点击）
	 */
	public void clearServiceMessage(View v){
		// Only the confirmation dialog is shown here; nothing is deleted in this method.
		LogUtil.debug(TAG, "clearServiceMessage");
		CommonUtil.showClearMessageAlert(context);
	}
	
	/**
	 * 清空当前路由器该功能模块的消息数据，
	 * 并提示“成功清空当前功能消息数据”（仅成功时提示）
	 */
	public void clearServiceMessageOperation(){
		try{
			MogubaoDb db = MogubaoDb.getInstance(context);
			ServiceMessageTable.deleteByRouterIdAndServiceId(db, routerId, serviceId);
			// Set after the delete returns, so a delete that throws neither flags the caller nor
			// shows the success toast.
			callPreviousActivityToDoSomething=true;
			CommonUtil.showCustomToast(context, true, getResources().getString(R.string.success_data_clear));
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}
}

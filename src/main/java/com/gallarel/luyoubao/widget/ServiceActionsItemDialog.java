/*
 * Lists action names in a dialog. On a tap it closes the dialog and passes the chosen name to
 * doAction on the hosting StateServiceActivity or SecurityServiceActivity. dataList is read once,
 * when onCreate builds the adapter, so setDataList must come before the dialog is first shown. The
 * constructor taking cancelable leaves context null, so taps in that case reach neither activity.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.adapter.DialogServiceActionsItemListAdapter;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.List;

public class ServiceActionsItemDialog extends Dialog {
	private final static String TAG = ServiceActionsItemDialog.class.getSimpleName();
	
	private Context context;
	private ListView itemList;
	private DialogServiceActionsItemListAdapter adapter;
	private List<String> dataList;
	
	public void setDataList(List<String> dataList) {
		this.dataList = dataList;
	}

	public ServiceActionsItemDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public ServiceActionsItemDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ServiceActionsItemDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_service_acitons_item);
		this.init();
	}
	
	private void init() {
		this.initField();
		this.addListener();
	}
	
	/**
	 * Called after setContentView so that actions_items resolves to the list in this dialog's
	 * layout.
	 */
	private void initField() {
		this.itemList = (ListView) this.findViewById(R.id.actions_items);
		this.adapter = new DialogServiceActionsItemListAdapter(this.context, this.dataList);
		this.itemList.setAdapter(this.adapter);
	}
	
	private void addListener() {
		this.addItemListItemClickListener();
	}

	private void addItemListItemClickListener() {
		this.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The name passed on comes from the adapter's item at that position, not from dataList
			// directly. The dialog is dismissed before dispatch, so doAction runs with the dialog
			// already closing. Hosts of any other type get only the log line and the dismissal.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				LogUtil.debug(TAG, adapter.getItem(position).toString());
				
				ServiceActionsItemDialog.this.dismiss();
				
				if (context instanceof StateServiceActivity) {
					((StateServiceActivity)context).doAction(adapter.getItem(position).toString());
				} else if (context instanceof SecurityServiceActivity) {
					((SecurityServiceActivity)context).doAction(adapter.getItem(position).toString());
				}
			}
		});
	}
}

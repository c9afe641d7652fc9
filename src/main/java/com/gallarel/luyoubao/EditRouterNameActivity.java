/*
 * Renames a router in the local router table. The router id and the current name come from intent
 * extras. Saving checks that the field is not empty, then writes the name; the screen closes only
 * after the success toast is dismissed.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.util.CommonUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_router_name)
public class EditRouterNameActivity extends BasicActivity {
	@ViewById(R.id.router_name)
	EditText routerName;
	
	/**
	 * Router id from the "router" extra; it is 0 when the extra is missing.
	 */
	private int router;
	
	private String name;
	
	@Click(R.id.top_navigation_bar_left_btn)
	void doBack() {
		finish();
	}
	
	@Click(R.id.top_navigation_bar_right_btn)
	void doSave() {
		if (TextUtils.isEmpty(routerName.getText()))
			routerName.setError("路由器名称不可为空");
		else
			editRouterNameTask();
	}
	
	private void editRouterNameTask() {
		int result = ModouRouterTable.updateRouterName(routerName.getText().toString(), router);
		// Success means updateRouterName returned exactly 1; any other count shows the failure
		// toast and keeps the screen open.
		if (result == 1) {
			Dialog dialog = CommonUtil.showCustomToast(context, true, "路由器名称修改成功");
			// finish waits for the success toast to close, so the user sees the message first.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		} else {
			CommonUtil.showCustomToast(context, false, "路由器名称修改失败");
		}
	}
	
	@AfterViews
	void initData() {
		try {
			CommonUtil.setStatusBarTintColor(this);
			Intent intent = getIntent();
			router = intent.getIntExtra("router", 0);
			name = intent.getStringExtra("name");
			routerName.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

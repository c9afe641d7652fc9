/*
 * Lists the plugins installed on one router and lets the user open or uninstall each. After a 300
 * ms delay it reads the router id and wires the swipe-menu click handler. When the stored router's
 * state is 1, it starts a background fetch. showApps builds the list from a fetched result, and a
 * detail screen that finishes with RESULT_OK triggers a fresh fetch.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gallarel.luyoubao.adapter.InstalledAppsListAdapter;
import com.gallarel.luyoubao.background.MatrixInstalledAppsInfoGetThread;
import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_installed_apps)
public class InstalledAppsActivity extends BasicActivity {
	private InstalledAppsListAdapter adapter;
	private List<AppInfo> plugins;
	private final static String TAG = "InstalledAppsActivity";
	@ViewById(R.id.app_list)
	SwipeMenuListView appList;
	private int router;

	/**
	 * Request code for the detail screen; only a RESULT_OK reply with this code causes a reload.
	 */
	private static final int REFRESH_WHEN_BACK = 10001;

	@Click(R.id.btn_back)
	void doBack() {
		finish();
	}

	@ItemClick(R.id.app_list)
	void appItemClick(AppInfo info) {
		Intent intent = new Intent(context, InstalledAppDetailActivity_.class);
		intent.putExtra("app", info);
		intent.putExtra("router", router);
		// Started for a result, so a successful uninstall or install in the detail screen can
		// refresh this list.
		startActivityForResult(intent, REFRESH_WHEN_BACK);
	}

	@AfterViews
	void installedAppsTask() {
		CommonUtil.setStatusBarTintColor(this);

		// A missing router row or any other error inside the delayed task is printed, and no fetch
		// starts; a router whose state is not 1 is also left unfetched.
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					initRouter();
					initEvent();
					ModouRouter mr = ModouRouterTable.findById(router);
					if (mr.getState() == 1) {
						doInstalledApssTask();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	private void initRouter() {
		// Defaults to 0 when the launching intent has no "router" extra.
		router = getIntent().getIntExtra("router", 0);
	}

	private void doInstalledApssTask() {
		MatrixInstalledAppsInfoGetThread task = new MatrixInstalledAppsInfoGetThread(context);
		task.setDialog(CommonUtil.showCircleoading(context, context.getResources().getString(R.string.circle_loading_text)));
		task.start();
	}

	private void initEvent() {
		initMenuItemClick();
	}

	private void initMenuItemClick() {
		appList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only rows of view type 1 get a menu from initSwipeMenu, so only they can start
				// an uninstall here; returning false lets the list close the menu after the click.
				if (menu.getViewType() == 1) {
					AppInfo info = (AppInfo) appList.getAdapter().getItem(position);
					doMenuType1Action(info);
				}
				return false;
			}
		});
	}

	private void doMenuType1Action(AppInfo info) {
		CommonUtil.showUninstallAppAlert(context, info);
	}

	/**
	 * Builds a new adapter on every call, so a reload after returning from the detail screen shows
	 * the fresh list, and it registers the swipe-menu creator again.
	 */
	public void showApps(List<AppInfo> res) {
		plugins = res;
		adapter = new InstalledAppsListAdapter(context);
		adapter.setApps(plugins);
		appList.setAdapter(adapter);

		initSwipeMenu();
	}

	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				case 1:
					createMenu(menu);
					break;
				}
			}
		};
		appList.setMenuCreator(creator);
	}

	private void createMenu(SwipeMenu menu) {
		// create "uninstall" item
		SwipeMenuItem deleteItem = new SwipeMenuItem(context);

		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x56, 0x56)));
		// The 90 dp width is converted to pixels for the current screen density.
		deleteItem.setWidth((int) CommonUtil.dp2px(context, 90));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle("卸载");
		deleteItem.setTitleSize(18);
		menu.addMenuItem(deleteItem);
	}

	/**
	 * On code "0", the router-service row for this router and the returned package id is deleted
	 * when that service is known, and the item is removed from the list either way. Other codes
	 * show the server's msg, and a null or empty response does nothing.
	 */
	public void listenAppUninstallStatus(Map<String, Object> response, AppInfo info) {
		if (response == null || response.isEmpty()) {
		} else {
			try {
				String code = (String) response.get("code").toString();
				if ("0".equals(code)) {
					ModouService service = ModouServiceTable.findByPackageId((String) response.get("packageId"));
					if (service != null) {
						ModouRouterService rs = ModouRouterServiceTable.findDataByRouterAndService(router, service.getId());
						CommonUtil.deleteService(rs);
					}
					refreshAppsData(info);
					CommonUtil.showCustomToast(context, true, "卸载成功");
				} else {
					CommonUtil.showCustomToast(context, false, (String) response.get("msg").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REFRESH_WHEN_BACK) {
			doInstalledApssTask();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Removes info from plugins by equality, hands the list back to the adapter and redraws; if
	 * showApps never ran, the null list throws and the error is only printed.
	 */
	public void refreshAppsData(AppInfo info) {
		try {
			plugins.remove(info);
			adapter.setApps(plugins);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

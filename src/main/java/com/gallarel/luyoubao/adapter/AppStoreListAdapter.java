/*
 * Binds a list of AppInfo entries to app_item rows, showing icon, name, version, size and author
 * plus at most one action button picked from the app's state and the router's online state. Icons
 * are read first from an SD-card copy through CommonUtil; otherwise they come from an ImageCache
 * whose callback saves each downloaded bitmap back to the card and draws it rounded. Button and
 * row clicks go to the AppStoreFragment given by setFragment, which must be set before rows are
 * bound, because setAction and every click read its router. The detail-page jump needs the context
 * to be a MainActivity.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

import com.gallarel.luyoubao.AppDetailActivity_;
import com.gallarel.luyoubao.InstalledAppDetailActivity_;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppStoreListAdapter extends BaseAdapter {

	private final static String TAG = "AppStoreListAdapter";
	private Context context;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * One cache per adapter; the constructor installs imageCallBack on it, so every load started
	 * in getView reports back through that listener.
	 */
	private final ImageCache IMAGE_CACHE = new ImageCache();
	private ImageMemoryCache.OnImageCallbackListener imageCallBack;

	public AppStoreListAdapter(Context context) {
		this.context = context;
		initImageCallBack();
	}

	private AppStoreFragment fragment;

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Builds the cache listener; only the success and failure hooks do any work, the pre-get and
	 * cache-miss hooks are left empty.
	 */
	private void initImageCallBack() {
		imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {
			}

			@Override
			public void onGetSuccess(final String imageUrl, Bitmap loadedImage,
					final View view, boolean isInCache) {
				if (view == null || loadedImage == null) {
					return;
				}
				if (view instanceof ImageView) {
					AppInfo cacheApp = null;
					// The callback gets only a URL, so the first app with the same icon URL is
					// looked up to know which app the bitmap is saved under; with no match nothing
					// is saved, but the icon can still be drawn.
					for (AppInfo app : apps) {
						if (!TextUtils.isEmpty(app.getIcon_url())
								&& !TextUtils.isEmpty(imageUrl)
								&& app.getIcon_url().equals(imageUrl)) {
							cacheApp = app;
							break;
						}
					}
					if (cacheApp != null) {
						// Saving runs before the tag check below, so a bitmap is stored on the
						// card even when its row has since been rebound to another app.
						CommonUtil.saveImageCacheToSdcard(cacheApp, loadedImage);
					}
					// The view is the one passed to IMAGE_CACHE.get; when rows are recycled it may
					// now belong to another position, so its tag must still hold this URL.
					if (imageUrl != null && !imageUrl.equals(view.getTag())) {
						return;
					}
					ImageView imageView = (ImageView) view;
					imageView
							.setImageDrawable(CommonUtil.getRoundImage(context, loadedImage));
				}
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap loadedImage,
					View view, FailedReason failedReason) {
				// On failure the row falls back to the default icon; any exception while loading
				// that resource is printed and dropped.
				LogUtil.debug(TAG,
						new StringBuilder(128).append("get image ")
								.append(imageUrl).append(" error").toString());
				if (view != null) {
					try {
						if (view instanceof ImageView) {
							((ImageView) view)
									.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_icon_default));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * refresh the list; a null list would make getCount throw.
	 */
	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered, and its holder rides in the
		// row's tag; the icon ImageView's own tag is used separately for the URL.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.app_item, null);
			holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
			holder.appName = (TextView) view.findViewById(R.id.app_name);
			holder.appVersion = (TextView) view.findViewById(R.id.app_version);
			holder.appSize = (TextView) view.findViewById(R.id.app_size);
			holder.appAuthor = (TextView) view.findViewById(R.id.app_author);

			holder.actionArea = (LinearLayout) view.findViewById(R.id.app_action_area);
			holder.btnDownload = (TextView) view.findViewById(R.id.btn_action_download);
			holder.btnOpen = (TextView) view.findViewById(R.id.btn_action_open);
			holder.btnUpgrade = (TextView) view.findViewById(R.id.btn_action_upgrade);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AppInfo info = (AppInfo) getItem(position);

		// Resetting to the default icon first stops a recycled row from showing the previous app's
		// icon while a download is pending, and the URL tag lets onGetSuccess discard late
		// results.
		holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_icon_default));
		holder.appIcon.setTag(info.getIcon_url());
		Drawable sdImg = CommonUtil.getImageCacheFromSdcard(context, info);
		if (sdImg == null) {
			// The network cache is used only when no SD-card copy exists; a successful load then
			// writes one, so the next bind takes the other branch.
			IMAGE_CACHE.get(info.getIcon_url(), holder.appIcon);
		} else {
			holder.appIcon.setImageDrawable(sdImg);
		}
		holder.appName.setText(TextUtils.isEmpty(info.getDisplay_name()) ? info.getName() : info.getDisplay_name());
		holder.appVersion.setText(String.format("版本：%s", info.getVersion()));
		// Size is parsed as an integer number of bytes and divided by 1024 with integer division,
		// e.g. "2048000" gives 2000 for formatSizeUnit; an empty size gives 0, and a non-numeric
		// one throws NumberFormatException.
		holder.appSize.setText(String.format("大小：%s",
				CommonUtil.formatSizeUnit(TextUtils.isEmpty(info.getSize()) ? 0
						: (Integer.valueOf(info.getSize().toString()) / 1024))));
		holder.appAuthor.setText(info.getAuthor());

		// All three buttons are hidden before setAction shows one, otherwise a recycled row would
		// keep the button of the app it showed before.
		resetActionArea(holder);
		setAction(holder, info);

		// Listeners are rebound on every getView so they capture this position's AppInfo, not the
		// one the recycled row last showed.
		btnDownloadClick(holder, info);
		btnUpgradeClick(holder, info);
		btnOpenClick(holder, info);

		viewClick(view, info);
		return view;
	}

	private void btnDownloadClick(final ViewHolder holder, final AppInfo info) {
		// The touch listener only swaps text colour and background to draw a pressed look and
		// returns false, so the click listener below still fires.
		holder.btnDownload.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder.btnDownload.setTextColor(context.getResources().getColor(R.color.white));
					holder.btnDownload.setBackgroundResource(R.drawable.app_action_download_bg_pressed);
					break;
				case MotionEvent.ACTION_UP:
					holder.btnDownload.setTextColor(context.getResources().getColor(R.color.btn_action_download_text_color));
					holder.btnDownload.setBackgroundResource(R.drawable.app_action_download_bg_normal);
					break;
				case MotionEvent.ACTION_CANCEL:
					holder.btnDownload.setTextColor(context.getResources()
							.getColor(R.color.btn_action_download_text_color));
					holder.btnDownload.setBackgroundResource(R.drawable.app_action_download_bg_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.doDownload(info, "安装中");
			}
		});
	}

	private void btnUpgradeClick(final ViewHolder holder, final AppInfo info) {
		// Same pressed-look handling as the download button, using the upgrade colours and
		// drawables.
		holder.btnUpgrade.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder.btnUpgrade.setTextColor(context.getResources().getColor(R.color.white));
					holder.btnUpgrade.setBackgroundResource(R.drawable.app_action_upgrade_bg_pressed);
					break;
				case MotionEvent.ACTION_UP:
					holder.btnUpgrade.setTextColor(context.getResources()
							.getColor(R.color.btn_action_upgrade_text_color));
					holder.btnUpgrade.setBackgroundResource(R.drawable.app_action_upgrade_bg_normal);
					break;
				case MotionEvent.ACTION_CANCEL:
					holder.btnUpgrade.setTextColor(context.getResources()
							.getColor(R.color.btn_action_upgrade_text_color));
					holder.btnUpgrade.setBackgroundResource(R.drawable.app_action_upgrade_bg_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		holder.btnUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.doUpgrade(info);
			}
		});
	}

	private void btnOpenClick(final ViewHolder holder, final AppInfo info) {
		// Same pressed-look handling as the download button, using the open colours and drawables.
		holder.btnOpen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder.btnOpen.setTextColor(context.getResources().getColor(R.color.white));
					holder.btnOpen.setBackgroundResource(R.drawable.app_action_open_bg_pressed);
					break;
				case MotionEvent.ACTION_UP:
					holder.btnOpen.setTextColor(
							context.getResources().getColor(R.color.btn_action_open_text_color));
					holder.btnOpen.setBackgroundResource(R.drawable.app_action_open_bg_normal);
					break;
				case MotionEvent.ACTION_CANCEL:
					holder.btnOpen
							.setTextColor(context.getResources().getColor(R.color.btn_action_open_text_color));
					holder.btnOpen.setBackgroundResource(R.drawable.app_action_open_bg_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		holder.btnOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                jumpToInstalledDetailPage(info);
			}
		});
	}

	/**
	 * Passes the app and the fragment's router id as extras; started with plain startActivity, so
	 * no result comes back.
	 */
	private void jumpToInstalledDetailPage(AppInfo info) {
		Intent intent = new Intent(context, InstalledAppDetailActivity_.class);
		intent.putExtra("app", info);
		intent.putExtra("router",fragment.getRouter());
		context.startActivity(intent);
	}

	/**
	 * A router with state 0 hides the whole action area, with INVISIBLE keeping the row height;
	 * otherwise app state 0 shows download, 1 open, 2 upgrade, and any other value shows no
	 * button. Any exception from the lookup is printed, and the area keeps the visibility it had
	 * from the previous binding.
	 */
	private void setAction(ViewHolder holder, AppInfo info) {
		try {
			ModouRouter mr = ModouRouterTable.findById(fragment.getRouter());
			if (mr.getState() == 0) {// offline
				holder.actionArea.setVisibility(View.INVISIBLE);
			} else {
				holder.actionArea.setVisibility(View.VISIBLE);
				switch (info.getState()) {
				case 0:
					holder.btnDownload.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.btnOpen.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.btnUpgrade.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void viewClick(View view, final AppInfo info) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any state other than 0, including unknown values, opens the installed-app page;
				// only state 0 opens the store detail page.
				if (info.getState() != 0) {
					jumpToInstalledDetailPage(info);
				} else {
					jumpToDetailPage(info);//进入应用详情
				}
			}
		});
	}

	/**
	 * Unlike the installed page this one starts for result with request code 10001 on the context
	 * cast to MainActivity, so the result returns there; any other context type throws
	 * ClassCastException.
	 */
	private void jumpToDetailPage(AppInfo info) {
		Intent intent = new Intent(context, AppDetailActivity_.class);
		intent.putExtra("app", info);
		intent.putExtra("router", fragment.getRouter());
		((MainActivity) context).startActivityForResult(intent, 10001);
	}

	private void resetActionArea(ViewHolder holder) {
		holder.btnDownload.setVisibility(View.GONE);
		holder.btnUpgrade.setVisibility(View.GONE);
		holder.btnOpen.setVisibility(View.GONE);
	}

	/**
	 * Holds the views found once per inflated row so rebinding needs no further findViewById
	 * calls.
	 */
	static class ViewHolder {
		private ImageView appIcon;
		private TextView appName;
		private TextView appVersion;
		private TextView appSize;
		private TextView appAuthor;

		private LinearLayout actionArea;
		private TextView btnDownload;
		private TextView btnOpen;
		private TextView btnUpgrade;
	}
}

/*
 * Feeds a list view with router-service sessions, one row per ModouRouterService, showing an icon,
 * a title, the age of the last message and a short preview. Each bind looks up the router, the
 * service and the last message through the db tables. Service icons are read first from the sdcard
 * cache. On a miss, ImageCache fetches the icon by URL, and its callback shows a rounded copy and
 * saves the bitmap to the sdcard keyed by the service name. setSessions must run before the list
 * is shown, because getCount and getItemViewType read sessions directly.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.List;

public class SessionListAdapter extends BaseAdapter {
	private static final String TAG = "SessionListAdapter";
	private final ImageCache IMAGE_CACHE = new ImageCache();
	private ImageMemoryCache.OnImageCallbackListener imageCallBack;
	private Context context;
	private List<ModouRouterService> sessions;
	
	public SessionListAdapter(Context context) {
		this.context = context;
		
		initImageCallBack();
	}
	
	/**
	 * A null list is stored but not announced, so the view is not asked to redraw over it.
	 */
	public void setSessions(List<ModouRouterService> sessions) {
		this.sessions = sessions;
		
		if (this.sessions != null) {
			this.notifyDataSetChanged();
		}
	}
	
	private void initImageCallBack() {
		imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {

			@Override
			public void onPreGet(String imageUrl, View view) {}

			@Override
			public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view,
					boolean isInCache) {
				if (view == null || loadedImage == null) {
					return;
				}
				
				if (view instanceof ImageView) {
					AppInfo tmpInfo = null;
					
					// The callback carries only the URL, so this scans the sessions for the
					// service whose icon URL equals it, to get the name used as the sdcard key.
					// With no match, the image is still shown but not saved.
					for (ModouRouterService rs : sessions) {
						ModouService ms = ModouServiceTable.findById(rs.getService());
						
						if (ms != null && !TextUtils.isEmpty(ms.getIconUrl()) && !TextUtils.isEmpty(imageUrl) && ms.getIconUrl().equals(imageUrl)) {
							tmpInfo = new AppInfo();
							tmpInfo.setName(ms.getName());
							break;
						}
					}
					
					if (tmpInfo != null) {
						CommonUtil.saveImageCacheToSdcard(tmpInfo, loadedImage);
					}
					
					ImageView iconView = (ImageView) view;
					// The view gets a rounded copy, while the sdcard save above receives the
					// unrounded loadedImage.
					iconView.setImageDrawable(CommonUtil.getRoundImage(context, loadedImage));
				}
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap loadedImage, View view,
					FailedReason failedReason) {
				LogUtil.debug(TAG, new StringBuilder(128).append("get image ").append(imageUrl).append(" error").toString());
				
				if (view != null) {
					try {
						if (view instanceof ImageView) {
							ImageView iconView = ((ImageView) view);
							// Falls back to the default app icon so the row does not keep an icon
							// left from another session.
							iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_icon_default));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {}
		};
		
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
	}
	
	// getItemViewType returns values from 1 to 4, so the count must cover index 4
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Services 1 and 2 give types 1 and 2, and other services give types 3 and 4; within each
		// pair, state 2 picks the higher type. For example, service 5 in state 2 is type 4.
		ModouRouterService session = sessions.get(position);
		
		if (session.getService() == 1 || session.getService() == 2) {
			if (session.getState() == 2) {
				return 2;
			} else {
				return 1;
			}
		} else {
			if (session.getState() == 2) {
				return 4;
			} else {
				return 3;
			}
		}
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.session_item, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.session_icon);
			holder.routerState = convertView.findViewById(R.id.router_state);
			holder.title = (TextView) convertView.findViewById(R.id.session_title);
			holder.time = (TextView) convertView.findViewById(R.id.session_time);
			holder.preview = (TextView) convertView.findViewById(R.id.session_preview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ModouRouterService rs = sessions.get(position);
		
		ModouRouter router = ModouRouterTable.findById(rs.getRouter());
		ModouService service = ModouServiceTable.findById(rs.getService());
		
		// State 0 shows gray and any other state green; the dot may still turn yellow below if
		// there is a recent message.
		if (router.getState() == 0) {
			holder.routerState.setBackgroundResource(R.drawable.gray_dot);
		} else {
			holder.routerState.setBackgroundResource(R.drawable.green_dot);
		}
		
		// Services 1 and 2 use the bundled router icon and skip the image lookup.
		if (service.getId() == 1 || service.getId() == 2) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.router_icon));
		} else {
			AppInfo tmpInfo = new AppInfo();
			tmpInfo.setName(service.getName());
			tmpInfo.setIcon_url(service.getIconUrl());
			
			// The sdcard copy is tried first. On a miss, IMAGE_CACHE loads the URL and the
			// callback fills holder.icon later.
			Drawable icon = CommonUtil.getImageCacheFromSdcard(context, tmpInfo);
			
			if (icon == null) {
				IMAGE_CACHE.get(tmpInfo.getIcon_url(), holder.icon);
			} else {
				holder.icon.setImageDrawable(icon);
			}
		}
		
		// Prefers the original name and falls back to the plain name when it is empty.
		holder.title.setText(TextUtils.isEmpty(service.getOriginalName()) ? service.getName() : service.getOriginalName());
		
		ModouServiceMessage lastMessage = ModouServiceMessageTable.findLastMessage(rs.getRouter(), rs.getService());
		
		if (lastMessage != null) {
			holder.time.setText(CommonUtil.timeDistance(lastMessage.getModifyTime(), System.currentTimeMillis()));
			
			if (!TextUtils.isEmpty(lastMessage.getPreview())) {
				// Previews longer than 18 characters are cut to the first 18, so a 30-character
				// preview shows characters 0 to 17.
				holder.preview.setText(lastMessage.getPreview().length() > 18 ? lastMessage.getPreview().substring(0, 18) : lastMessage.getPreview());
				
				// A message modified within the last 60,000 ms (one minute) turns the dot yellow,
				// overriding the online colour set above.
				if (System.currentTimeMillis() - lastMessage.getModifyTime() <= 1 * 60 * 1000) {
					holder.routerState.setBackgroundResource(R.drawable.yello_dot);
				}
			} else {
				holder.preview.setText("暂无会话信息");
			}
		} else {
			// Cleared explicitly because a recycled row may still show another session's time.
			holder.time.setText("");
			holder.preview.setText("暂无会话信息");
		}
		
		return convertView;
	}

	static class ViewHolder {
		private ImageView icon;
		private View routerState;
		private TextView title;
		private TextView time;
		private TextView preview;
	}
}

/*
 * Fills a list of installed apps, one row per AppInfo, with an icon, a name, a version and a size.
 * Rows reuse their inflated child views through a ViewHolder kept in the view tag. Each icon is
 * first read from an SD-card copy through CommonUtil. When there is no copy, the shared ImageCache
 * fetches the icon URL, and the callback set up in the constructor saves the loaded bitmap to the
 * SD card and shows it rounded, or shows the default icon on failure. setApps must supply a list
 * before rows are requested, because getCount reads that list directly.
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
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.List;

public class InstalledAppsListAdapter extends BaseAdapter {

    private static final String TAG = "InstalledAppsListAdapter";

    private Context context;
    private List<AppInfo> apps;

    /**
     * One cache per adapter. Its listener is installed once, from the constructor, so every
     * IMAGE_CACHE.get made in getView reports back through imageCallBack.
     */
    private final ImageCache IMAGE_CACHE = new ImageCache();

    private ImageMemoryCache.OnImageCallbackListener imageCallBack;

    public InstalledAppsListAdapter(Context context) {
        super();
        this.context = context;
        initImageCallBack();
    }

    private void initImageCallBack() {
        imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onPreGet(String imageUrl, View view) {
            }

            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                // The URL is matched against apps to find the owning entry, and the first match
                // wins, so the bitmap can be stored under it. If no entry matches, tmp stays null
                // and is still passed to saveImageCacheToSdcard.
                if (loadedImage != null && view != null && view instanceof ImageView) {
                    AppInfo tmp = null;
                    for (AppInfo item : apps) {
                        if (item.getIcon_url().equals(imageUrl)) {
                            tmp = item;
                            break;
                        }
                    }
                    CommonUtil.saveImageCacheToSdcard(tmp, loadedImage);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(CommonUtil.getRoundImage(context, loadedImage));
                }
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                LogUtil.debug(TAG, new StringBuilder(128)
                                .append("get image ")
                                .append(imageUrl)
                                .append(" error")
                                .toString()
                );
                // On failure the view gets the default icon. Any exception while resolving that
                // drawable is only printed, so one failed load does not stop the list from
                // drawing.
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
     * Keeps the given list by reference. A null list skips notifyDataSetChanged.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        if (this.apps != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo item = (AppInfo) getItem(position);
        return item.isIs_sys_app() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.installed_app_item, null);
            holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
            holder.appName = (TextView) view.findViewById(R.id.app_name);
            holder.appVersion = (TextView) view.findViewById(R.id.app_version);
            holder.appSize = (TextView) view.findViewById(R.id.app_size);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppInfo item = (AppInfo) getItem(position);
        // The default icon is set first so a recycled row never keeps the previous app's icon
        // while a download is pending. The cache callback replaces it later.
        holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_icon_default));
        Drawable tmp = CommonUtil.getImageCacheFromSdcard(context, item);
        if (tmp == null) {
            IMAGE_CACHE.get(item.getIcon_url(), holder.appIcon);
        } else {
            holder.appIcon.setImageDrawable(tmp);
        }

        // The display name is used unless it is null or empty, in which case the plain name is
        // shown.
        holder.appName.setText(
                TextUtils.isEmpty(item.getDisplay_name()) ?
                        item.getName() :
                        item.getDisplay_name()
        );
        holder.appVersion.setText(String.format("版本：%s", item.getVersion()));

        // An empty size counts as 0, and a non-numeric one makes Integer.valueOf throw. The value
        // is divided by 1024 before formatting, so "2048000" reaches formatSizeUnit as 2000.
        int size = TextUtils.isEmpty(item.getSize()) ? 0 : Integer.valueOf(item.getSize().toString());
        holder.appSize.setText(String.format("大小：%s", CommonUtil.formatSizeUnit(size / 1024)));

        return view;
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private TextView appVersion;
        private TextView appSize;
    }
}

/*
 * Builds the rows of the plug-in store list. Each row shows name, size, author and version, plus
 * an install or uninstall button chosen by whether the plug-in has an id. Icons are read first
 * from the SD card cache. On a miss, ImageCache fetches the icon URL, and the shared callback maps
 * that URL back to an entry in piList, saves the bitmap and shows it rounded, or shows a default
 * avatar on failure. The context is cast to AppStoreActivity by the callback and by row clicks.
 * setPiList must run before the list asks for its count.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.gallarel.luyoubao.AppDetailActivity_;
import com.gallarel.luyoubao.AppStoreActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.task.matrix.MatrixInstallAppTask;
import com.gallarel.luyoubao.task.matrix.MatrixUninstallAppTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStoreAdapter extends BaseAdapter {

    private static final String TAG = "AppStoreAdapter";

    /**
     * Returns the list the rows are built from. setPiList only swaps the reference and does not
     * call notifyDataSetChanged, so the caller has to trigger a redraw.
     */
    public List<PlugInInfo> getPiList() {
        return piList;
    }

    public void setPiList(List<PlugInInfo> piList) {
        this.piList = piList;
    }

    private List<PlugInInfo> piList;
    /**
     * One cache per adapter. Its listener is set in initImageCallBack, so every get() call in
     * getView reports back to imageCallBack.
     */
    private final ImageCache IMAGE_CACHE = new ImageCache();
    private ImageMemoryCache.OnImageCallbackListener imageCallBack;
    private Context context;

    public AppStoreAdapter(Context context) {
        this.context = context;
        initImageCallBack();
    }

    /**
     * Builds the single listener that receives results for all rows and registers it on
     * IMAGE_CACHE. Rows are identified only by icon URL and the target view.
     */
    private void initImageCallBack() {
        imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {

            @Override
            public void onPreGet(String imageUrl, View view) {

            }

            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                // Handles only a non-null bitmap delivered to an ImageView. It also tells the
                // activity that the device detail page should refresh.
                if (view != null && loadedImage != null && view instanceof ImageView) {
                    ((AppStoreActivity) context).updateShouldRefreshDeviceDetailPage(true);
                    PlugInInfo pi = null;
                    // Linear search by exact icon URL; the first match wins. If no entry matches,
                    // pi stays null when it is passed on for saving.
                    for (PlugInInfo item : piList) {
                        if (item.getIcon_url().equals(imageUrl)) {
                            pi = item;
                            break;
                        }
                    }
                    CommonUtil.saveImageCacheToSdcard(pi, loadedImage);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(CommonUtil.getRoundImage(context, loadedImage));
                }
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {

            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                LogUtil.debug(TAG, new StringBuilder(128).append("get image ").append(imageUrl).append(" error").toString());
                try {
                    // Shows the on or off default avatar according to the plug-in's running state.
                    // If no entry has this URL, pi is null, and the exception from pi.isRunning()
                    // is caught and printed, which leaves the icon unchanged.
                    if (view != null && view instanceof ImageView) {
                        PlugInInfo pi = null;
                        for (PlugInInfo item : piList) {
                            if (item.getIcon_url().equals(imageUrl)) {
                                pi = item;
                                break;
                            }
                        }
                        ImageView imageView = (ImageView) view;
                        imageView.setImageDrawable(pi.isRunning() ? CommonUtil.getRoundImage(context, R.drawable.avatar_default_on) : CommonUtil.getRoundImage(context, R.drawable.avatar_default_off));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
    }

    @Override
    public int getCount() {
        return piList.size();
    }

    @Override
    public Object getItem(int i) {
        return piList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A new row is inflated once and its child views are cached in the tag. A recycled row
        // reuses that holder, so every field below must be reset for the new position.
        if ((view == null)) {

            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.app_store_item, null);

            viewHolder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
            viewHolder.appName = (TextView) view.findViewById(R.id.app_name);
            viewHolder.appSize = (TextView) view.findViewById(R.id.app_size);
            viewHolder.appAuthor = (TextView) view.findViewById(R.id.app_author);
            viewHolder.appVersion = (TextView) view.findViewById(R.id.app_version);
            viewHolder.iconAppOperation = (ImageView) view.findViewById(R.id.icon_app_operation);
            viewHolder.tipAppOperation = (TextView) view.findViewById(R.id.tip_app_operation);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final PlugInInfo pi = piList.get(i);
        viewHolder.appName.setText(TextUtils.isEmpty(pi.getDisplay_name()) ? pi.getName() : pi.getDisplay_name());
        // The size string is read as bytes and divided by 1024 before formatting. For example,
        // "3072" becomes 3, and an empty size becomes 0. Non-numeric text makes Integer.valueOf
        // throw.
        viewHolder.appSize.setText(String.format(context.getResources().getString(R.string.plugin_size), CommonUtil.formatSizeUnit((TextUtils.isEmpty(pi.getSize()) ? 0 : Integer.valueOf(pi.getSize().toString()) / 1024))));
        viewHolder.appAuthor.setText(pi.getAuthor());
        viewHolder.appVersion.setText(String.format(context.getResources().getString(R.string.plugin_version), pi.getVersion()));

        // Uses the SD card copy when one exists. Only on null does it start a fetch, whose result
        // arrives later through imageCallBack.
        Drawable drawable = CommonUtil.getImageCacheFromSdcard(context, pi, false);
        if (drawable == null) {
            IMAGE_CACHE.get(pi.getIcon_url(), viewHolder.appIcon);
        } else {
            viewHolder.appIcon.setImageDrawable(drawable);
        }

        // Final copies let the click listeners update this row's button and tip.
        final ImageView tmpIcon = viewHolder.iconAppOperation;
        final TextView tmpTip = viewHolder.tipAppOperation;

        // A non-empty id marks an installed plug-in, which gets the uninstall button. Otherwise
        // the row offers install and its running flag is forced to false.
        if (!TextUtils.isEmpty(pi.getId())) {
            tmpIcon.setVisibility(View.VISIBLE);
            tmpTip.setVisibility(View.GONE);
            tmpIcon.setBackgroundResource(R.drawable.icon_app_uninstall);
            tmpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (pi != null) {
                        showUninstallAppAlert(pi, tmpIcon, tmpTip, view);
                    }
                }
            });
        } else {
            pi.setRunning(false);
            tmpIcon.setVisibility(View.VISIBLE);
            tmpTip.setVisibility(View.GONE);
            tmpIcon.setBackgroundResource(R.drawable.icon_app_setup);
            tmpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Swaps the button for a loading tip and removes the button's listener, so a
                    // second tap cannot start another install. Only the plug-in name is posted.
                    tmpIcon.setVisibility(View.GONE);
                    tmpTip.setVisibility(View.VISIBLE);
                    tmpTip.setText(context.getResources().getString(R.string.loading_plugin_install));
                    view.setOnClickListener(null);
                    MatrixInstallAppTask task = new MatrixInstallAppTask(context);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("name", pi.getName());
                    task.setPost(params);
                    task.execute();
                }
            });
        }
        // A tap on the whole row opens the detail screen with the PlugInInfo and the source tag.
        // Request code 100 returns the result to AppStoreActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AppDetailActivity_.class);
                intent.putExtra("plugin_info", pi);
                intent.putExtra("fromWhere", "AppStorePage");
                ((AppStoreActivity) context).startActivityForResult(intent, 100);
            }
        });
        return view;
    }

    /**
     * Shows the delete confirmation. Cancel only dismisses it. Confirm replaces the button with
     * the uninstall tip, detaches the button's listener, then runs the uninstall task with the id
     * posted and the package id set separately.
     */
    private void showUninstallAppAlert(final PlugInInfo pi, final ImageView tmpIcon, final TextView tmpTip, final View view) {
        final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
        dialog.setMessage(context.getResources().getString(R.string.dialog_title_plugin_delete));
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label(context.getResources().getString(R.string.btn_confirm));
        dialog.setBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tmpIcon.setVisibility(View.GONE);
                tmpTip.setVisibility(View.VISIBLE);
                tmpTip.setText(context.getString(R.string.loading_plugin_uninstall));
                view.setOnClickListener(null);
                MatrixUninstallAppTask task = new MatrixUninstallAppTask(context);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", pi.getId());
                task.setPost(params);
                task.setPackageId(pi.getPackage_id());
                task.execute();
            }
        });
        // The window animation is set before show(), and the dialog attributes are applied after
        // it.
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);
    }

    static class ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appSize;
        TextView appAuthor;
        TextView appVersion;
        ImageView iconAppOperation;
        TextView tipAppOperation;
    }
}

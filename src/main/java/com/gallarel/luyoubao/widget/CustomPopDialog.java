/*
 * Shows a list dialog whose rows come from a string-array resource and reports the tapped row to a
 * listener. The caller sets the array id and the listener before the first show, because onCreate
 * inflates the layout, finds the ListView, loads the array into CustomPopListAdapter, caps the
 * list height and only then attaches the click handler. A tap passes the row text and its position
 * to the listener and closes the dialog. show is wrapped so that a failing show is printed instead
 * of thrown.
 */
package com.gallarel.luyoubao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class CustomPopDialog extends Dialog {

    private static final String TAG = CustomPopDialog.class.getSimpleName();

    /**
     * Used for resource lookup, row inflation and the Activity cast in initData; every constructor
     * stores it.
     */
    private Context context;
    private ListView contentItems;
    private int contentArrRes;
    private String[] contentData;
    private OnCustomPopDialogListItemClickListener onCustomPopDialogListItemClick;

    public void setOnCustomPopDialogListItemClick(OnCustomPopDialogListItemClickListener onCustomPopDialogListItemClick) {
        this.onCustomPopDialogListItemClick = onCustomPopDialogListItemClick;
    }

    /**
     * Read only in onCreate, so changing it after the first show does not change the list.
     */
    public void setContentArrRes(int contentArrRes) {
        this.contentArrRes = contentArrRes;
    }

    public CustomPopDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * This constructor keeps the context, as the others do. initData reads resources from it and casts it to
     * Activity for the screen height.
     */
    public CustomPopDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public CustomPopDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_pop);
        init();
    }

    private void init() {
        initField();
        initData();
    }

    private void initData() {
        try {
            // getStringArray throws for an unset (0) or unknown id; the catch below logs it, and
            // the list stays empty with no click handler.
            contentData = context.getResources().getStringArray(contentArrRes);
            CustomPopListAdapter adapter = new CustomPopListAdapter();
            adapter.setData(contentData);
            contentItems.setAdapter(adapter);

            // Caps the list at 61.8% of the screen height: with a 1920 px screen, perfectHeight =
            // (int) (0.618 * 1920) = 1186. The cast throws if the context is not an Activity,
            // which skips both the cap and the click listener.
            int perfectHeight = (int) (0.618 * CommonUtil.getScreenHeight((Activity) context));
            // Total height of all rows. If it comes to 1400 in the example above, 1400 > 1186, so
            // the list is pinned to 1186 and scrolls; shorter lists keep WRAP_CONTENT.
            int tmpHeight = CommonUtil.getItemHeightofListView(contentItems, (contentData == null ? 0 : contentData.length));
            if (tmpHeight > perfectHeight) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.height = perfectHeight;
                contentItems.setLayoutParams(llp);
            }

            // Runs last inside the try, so a failure in any earlier step leaves the rows with no
            // click handler.
            addListener();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    private void initField() {
        contentItems = (ListView) findViewById(R.id.content_items);
    }

    private void addListener() {
        addSettingItemClickListener();
    }

    private void addSettingItemClickListener() {
        contentItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Indexing contentData by position matches the rows, because the adapter shows
                    // this same array.
                    String item = contentData[position];
                    if (onCustomPopDialogListItemClick != null) {
                        onCustomPopDialogListItemClick.onCustomPopDialogListItemClick(item, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the dialog closes even when no listener is set or the
                    // listener throws.
                    CustomPopDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // Any exception from Dialog.show, for example when the window cannot be added, is printed
        // and dropped.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CustomPopListAdapter extends BaseAdapter {

        private String[] data;

        public void setData(String[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Throws if setData was never called; initData always sets the data before it attaches
            // the adapter.
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses recycled row views and keeps the TextView in a ViewHolder tag, so rebinding
            // skips findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_pop_list_item, null);
                holder.contentItem = (TextView) view.findViewById(R.id.content_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.contentItem.setText(data[position]);
            return view;
        }

        class ViewHolder {
            TextView contentItem;
        }
    }

    public static interface OnCustomPopDialogListItemClickListener {
        void onCustomPopDialogListItemClick(String item, int itemIndex);
    }
}

/*
 * A bottom action bar that inflates its own layout in every constructor and, once setData is
 * called, builds up to three equally wide buttons from MenuItem entries. A tap dispatches on the
 * item's type. COMMAND and VIEW items go to the hosting PluginMainActivity, but only when the
 * context is one. MENU items open a BottomActionPopDialog listing the item's children. The loading
 * layout is exposed through getLoadingLayout, and this class never changes it.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.MenuItem;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.List;

public class PluginPopMenu extends LinearLayout {

    private static final String TAG = "PluginPopMenu";

    private Context context;
    private View view;
    private List<MenuItem> data;

    private LinearLayout actionsContainer;
    private LinearLayout loadingLayout;

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Rebuilds the buttons at once, so data must be non-null; calling it again replaces the
     * previous buttons.
     */
    public void setData(List<MenuItem> data) {
        this.data = data;
        initActionsContainer();
    }

    public PluginPopMenu(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PluginPopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Stores the context and inflates the layout, like the other constructors.
     */
    public PluginPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * initLayout must run before initField, because the fields are looked up inside the inflated
     * view.
     */
    private void init() {
        initLayout();
        initField();
    }

    private void initActionsContainer() {
        // Clears the old buttons so that repeated setData calls do not stack them.
        if (actionsContainer.getChildCount() > 0) {
            actionsContainer.removeAllViews();
        }

        int len = data.size();
        // Only the first three items get buttons; the rest are ignored.
        if (len > 3) {
            len = 3;
        }
        for (int index = 0; index < len; ++index) {
            // Final copy of the loop index, captured by the click listener below.
            final int i = index;
            ViewGroup containerItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_action_item, null);
            TextView item = (TextView) containerItem.findViewById(R.id.action);
            item.setText(data.get(index).getText());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            params.weight = 1;
            params.gravity = Gravity.CENTER;
            // Each button gets an equal share of the screen width: with a 1080 px screen and five
            // items, len is 3, so each button is 360 px wide. The cast needs the context to be an
            // Activity.
            params.width = CommonUtil.getScreenWidth((Activity) context) / len;

            containerItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenuItems(i);
                }
            });

            actionsContainer.addView(containerItem, params);
        }
    }

    private void showMenuItems(int position) {
        MenuItem item = data.get(position);
        switch (item.getType()) {
            case COMMAND: {
                // Outside a PluginMainActivity, COMMAND and VIEW taps do nothing.
                if (context instanceof PluginMainActivity) {
                    ((PluginMainActivity) context).menuActionOfCommand(item);
                }
                break;
            }
            case VIEW: {
                Log.d(TAG, "this item is a VIEW");
                if (context instanceof PluginMainActivity) {
                    ((PluginMainActivity) context).menuActionOfViewJump(item);
                }
                break;
            }
            case MENU: {
                Log.d(TAG, "this item is a MENU");
                menuActionOfPopMenu(item);
                break;
            }
        }
    }

    private void menuActionOfPopMenu(MenuItem item) {
        // Opens a new dialog on each tap; it holds the MENU item's child entries.
        BottomActionPopDialog dialog = new BottomActionPopDialog(context, R.style.BottomActionPopDialog);
        dialog.setAppActions(item.getItems());
        // The window animation is set before the dialog is shown.
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        CommonUtil.showTopDialog2(context, dialog, true);
    }

    private void initField() {
        actionsContainer = (LinearLayout) view.findViewById(R.id.actions_container);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
    }

    private void initLayout() {
        // Inflated with a null parent and then added, so the layout_ attributes on the layout's
        // root are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.bottom_area_wight_layout, null);
        addView(view);
    }
}

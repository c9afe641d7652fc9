/*
 * Bottom bar widget that turns a map from string resource ids to lists of sub-action resource ids
 * into buttons of equal width. Inflating it from XML with the two-argument constructor builds the
 * inner layout and looks up its containers. setData then adds one button per key, in insertion
 * order. Tapping a button turns its sub-action ids into strings and opens a BottomActionPopDialog
 * with them.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class BottomAreaMenu extends LinearLayout {

	private static final String TAG = "BottomAreaMenu";
	private View view;
	private LinearLayout actionsContainer;
	private LinearLayout loadingLayout;
	/**
	 * Keys and values are string resource ids; the LinkedHashMap keeps the buttons in the order
	 * the caller inserted the keys.
	 */
	private LinkedHashMap<Integer, List<Integer>> data;
	private Context context;

	/**
	 * Each call adds a button for every key on top of any buttons already in the container.
	 */
	public void setData(LinkedHashMap<Integer, List<Integer>> data) {
		this.data = data;

		this.initBottomActions();
	}

	public LinearLayout getLoadingLayout() {
		return this.loadingLayout;
	}

	public BottomAreaMenu(Context context) {
		super(context);
	}

	public BottomAreaMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		this.init();
	}

	private void init() {
		this.initLayout();
		this.initField();
	}

	private void initBottomActions() {
		Set<Integer> actions = this.data.keySet();
		for (final Integer item : actions) {
			LinearLayout actionItem = (LinearLayout) LayoutInflater.from(
					this.context).inflate(R.layout.bottom_action_item, null);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);

			// Width is screen width divided by the number of keys: a 720 px screen with 3 keys
			// gives 240 px per button. The cast requires the context to be an Activity.
			params.width = (int) (CommonUtil.getScreenWidth((Activity)this.context) 
					/ actions.size());
			params.gravity = Gravity.CENTER;

			actionItem.setLayoutParams(params);

			TextView action = (TextView) actionItem.findViewById(R.id.action);
			action.setText(this.context.getResources().getText(item));

			actionItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ids are turned into strings at click time, so the dialog, and later
					// doAction, receive display text rather than ids.
					List<String> subActions_Str = new ArrayList<String>();
					List<Integer> subActions_Int = BottomAreaMenu.this.data.get(item);
					for (Integer subItem : subActions_Int) {
						subActions_Str.add(BottomAreaMenu.this.context.getResources()
								.getString(subItem));
					}

					BottomActionPopDialog dialog = new BottomActionPopDialog(BottomAreaMenu.this.context,
							R.style.BottomActionPopDialog);
					dialog.setActions(subActions_Str);

					dialog.getWindow().setWindowAnimations(
							R.style.custom_dialog_style);
					
					CommonUtil.showTopDialog2(BottomAreaMenu.this.context, dialog, true);
				}
			});

			this.actionsContainer.addView(actionItem);
		}
	}

	private void initField() {
		this.actionsContainer = (LinearLayout) BottomAreaMenu.this.view
				.findViewById(R.id.actions_container);
		this.loadingLayout = (LinearLayout) BottomAreaMenu.this.view
				.findViewById(R.id.loading_layout);
	}

	/**
	 * Must run before initField, because the container lookups search this inflated view.
	 */
	private void initLayout() {
		BottomAreaMenu.this.view = LayoutInflater.from(this.context).inflate(
				R.layout.bottom_area_wight_layout, null);
		this.addView(BottomAreaMenu.this.view);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BottomAreaMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

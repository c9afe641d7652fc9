/*
 * Shows a pop-up list of action rows, built from either plain strings or MenuItemDataItem entries,
 * and forwards the tapped row to the hosting activity. Callers fill one list with setActions or
 * setAppActions before the dialog is shown. onCreate then sets the layout, binds the views, wires
 * cancel and builds one row per entry. A row click first dismisses the dialog and then calls
 * doAction on the context, but only if the context is one of the activity types checked; any other
 * context just closes the dialog.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.model.MenuItemDataItem;

import java.util.List;

public class BottomActionPopDialog extends Dialog {

	private List<String> actions;
	private List<MenuItemDataItem> appActions;
	private LinearLayout actionsContainer;
	private LinearLayout btnCancel;
	private Context context;

	public BottomActionPopDialog(Context context) {
		super(context);
	}

	/**
	 * Clears the list given to setAppActions so that only string rows are built; clear acts on the
	 * caller's own list object, since the field holds that reference.
	 */
	public void setActions(List<String> actions) {
		this.actions = actions;

		if (this.appActions != null)
			this.appActions.clear();
	}

	/**
	 * The reverse of setActions: a string list set earlier is emptied.
	 */
	public void setAppActions(List<MenuItemDataItem> appActions) {
		this.appActions = appActions;

		if (this.actions != null)
			this.actions.clear();
	}

	public BottomActionPopDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected BottomActionPopDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Rows are added only during creation, so lists changed after the dialog is first created
		// do not show up as rows.
		setContentView(R.layout.dialog_bottom_action_pop);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		initView();
		initEvent();
		initActions();
	}

	private void initEvent() {
		addBtnCancelClick();
	}

	private void addBtnCancelClick() {
		this.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BottomActionPopDialog.this.dismiss();
			}
		});
	}

	private void initView() {
		this.actionsContainer = (LinearLayout) this.findViewById(R.id.actions);
		this.btnCancel = (LinearLayout) this.findViewById(R.id.btn_cancel);
	}

	/**
	 * If both lists are non-empty, the string rows come first, then the app rows.
	 */
	private void initActions() {
		if (this.actions != null && !this.actions.isEmpty()) {
			this.systemRouterAction();
		}

		if (this.appActions != null && !this.appActions.isEmpty()) {
			this.appAction();
		}

	}

	/**
	 * Each entry gets its own row, inflated without a parent and added to the container in list
	 * order; the listener captures the entry itself and passes it to doAction.
	 */
	private void appAction() {
		for (final MenuItemDataItem action : this.appActions) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.bottom_action_pop_item, null);
			TextView content = (TextView) item.findViewById(R.id.action);
			content.setText(action.getText());
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BottomActionPopDialog.this.dismiss();
					if (BottomActionPopDialog.this.context instanceof PluginMainActivity)
						((PluginMainActivity) BottomActionPopDialog.this.context)
								.doAction(action);
				}
			});

			this.actionsContainer.addView(item);
		}
	}

	/**
	 * A click routes the label string to RouterStatusActivity or to SecurityServiceActivity,
	 * checked in that order; dismiss runs first, so the dialog is already closing when the action
	 * runs.
	 */
	private void systemRouterAction() {
		for (final String action : this.actions) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.bottom_action_pop_item, null);
			TextView content = (TextView) item.findViewById(R.id.action);
			content.setText(action);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BottomActionPopDialog.this.dismiss();
					if (BottomActionPopDialog.this.context instanceof RouterStatusActivity)
						((RouterStatusActivity) BottomActionPopDialog.this.context)
								.doAction(action);
					else if (BottomActionPopDialog.this.context instanceof SecurityServiceActivity)
						((SecurityServiceActivity) BottomActionPopDialog.this.context)
								.doAction(action);
				}
			});

			this.actionsContainer.addView(item);
		}
	}
}

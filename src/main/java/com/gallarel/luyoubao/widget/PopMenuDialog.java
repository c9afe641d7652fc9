/*
 * Shows a list of MenuItemDataItem entries in a dialog and forwards the tapped one to the owning
 * PluginMainActivity. Call setItemList before the dialog is first shown, because onCreate builds
 * the adapter from itemList once and later calls do not reach the list. Every tap dismisses the
 * dialog, whatever the outcome.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.adapter.PopMenuAdapter;
import com.gallarel.luyoubao.model.MenuItemDataItem;

import java.util.List;

public class PopMenuDialog extends Dialog {
	private static final String TAG = "PopMenuDialog";
	
	private Context context;
	private List<MenuItemDataItem> itemList;
	private ListView menuItems;
	
	public void setItemList(List<MenuItemDataItem> itemList) {
		this.itemList = itemList;
	}
	
	/**
	 * This constructor leaves context null. The adapter then gets null
	 * and no click reaches the activity.
	 */
	protected PopMenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public PopMenuDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_plugin_pop_menu);
		init();
	}
	
	private void init() {
		initField();
		addListener();
	}
	
	private void addListener() {
		listMenuItemClick();
	}
	
	/**
	 * COMMAND and VIEW items both go to doAction with the item; types other than these two only
	 * dismiss. A context that is not a PluginMainActivity is skipped silently.
	 */
	private void listMenuItemClick() {
		menuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				try {
					MenuItemDataItem item = itemList.get(position);
					switch (item.getType()) {
					case COMMAND:
						Log.d(TAG, "this menu item is COMMAND");
						if (context instanceof PluginMainActivity) {
							((PluginMainActivity)context).doAction(item);
						}
						break;
					case VIEW:
						Log.d(TAG, "this menu item is VIEW");
						if (context instanceof PluginMainActivity) {
							((PluginMainActivity)context).doAction(item);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismiss();
				}
			}
			
		});
	}
	
	/**
	 * Runs from onCreate after setContentView; before that, findViewById would not find
	 * menu_items.
	 */
	private void initField() {
		menuItems = (ListView) findViewById(R.id.menu_items);
		PopMenuAdapter adapter = new PopMenuAdapter(context, itemList);
		menuItems.setAdapter(adapter);
	}
	
	public PopMenuDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
}

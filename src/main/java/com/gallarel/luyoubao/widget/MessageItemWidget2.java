/*
 * Renders a message described by a JSON object: a title, an operation time, a list of titled
 * content rows and a row of action buttons. Rows and buttons are inflated from their own layouts
 * and rebuilt on each setData call. When a constructor did not inflate the layout, the first
 * setData does so before filling it.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageItemWidget2 extends LinearLayout {

	private static final String TAG = "MessageItemWidget2";
	private Context context;
	private View main;
	private TextView messageTitle;
	private TextView messageOperationTime;
	
	private LinearLayout contentContainer;
	
	private LinearLayout actionsContainer;
	
	private JSONObject data;
	
	public JSONObject getData() {
		return data;
	}

	/**
	 * Setting data redraws the title, time, content rows and action buttons.
	 */
	public void setData(JSONObject data) {
		this.data = data;
		// The one- and three-argument constructors leave main null, so the first setData inflates
		// here; later calls only refresh.
		if (main == null) {
			init();
		} else {
			initData();
		}
	}

	public MessageItemWidget2(Context context) {
		super(context);
		this.context = context;
	}
	
	public MessageItemWidget2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	
	@TargetApi(11)
	public MessageItemWidget2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void init(){
		initLayout();
		initField();
		initData();
	}
	
	private void initData(){
		if (data != null) {
			try {
				messageTitle.setText(data.getString("message_title"));
				messageOperationTime.setText(data.getString("message_operation_time"));
				
				// Old rows are removed first so repeated setData calls replace them rather than
				// append.
				if (contentContainer.getChildCount() >0) {
					contentContainer.removeAllViews();
				}
				// getString and getJSONArray throw on a missing key and the exception is caught
				// below, so a message without "contents" ends with no rows and the previous
				// buttons still shown.
				JSONArray contents = data.getJSONArray("contents");
				if (contents != null && contents.length() > 0) {
					for (int i = 0; i < contents.length(); i++) {
						JSONObject item = contents.getJSONObject(i);
						if (item != null) {
							View contentItem = LayoutInflater.from(context).inflate(R.layout.message_item_content_item, null);
							
							((TextView) contentItem.findViewById(R.id.content_item_title)).setText(item.getString("content_title"));
							
							((TextView) contentItem.findViewById(R.id.content_item_content)).setText(item.getString("content_content"));
							
							contentContainer.addView(contentItem);
						}
					}
				}
				
				if (actionsContainer.getChildCount() > 0) {
					actionsContainer.removeAllViews();
				}
				
				JSONArray actions = data.getJSONArray("actions");
				if (actions != null && actions.length() > 0) {
					for (int i = 0; i < actions.length(); i++) {
						JSONObject item = actions.getJSONObject(i);
						if (item != null) {
							View actionItem = LayoutInflater.from(context).inflate(R.layout.message_item_action_item, null);
							
							((Button) actionItem.findViewById(R.id.action_button)).setText(item.getString("action_title"));
							
							actionsContainer.addView(actionItem);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initLayout(){
		 main = LayoutInflater.from(context).inflate(R.layout.widget_message_item, null);
		 addView(main);
	}
	
	private void initField(){
		messageTitle = (TextView) main.findViewById(R.id.message_title);
		// Found through this view rather than main, which works because main has already been
		// added.
		messageOperationTime = (TextView) findViewById(R.id.msg_operation_time);
		contentContainer = (LinearLayout) main.findViewById(R.id.contents_container);
		actionsContainer = (LinearLayout) main.findViewById(R.id.actions_container);
	}
}

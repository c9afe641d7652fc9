/*
 * Loading dialog with one caption, taken from loadingText when onCreate runs. The text must be set
 * with setLoadingText before the first show, because the view is filled only during creation.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.gallarel.luyoubao.R;

public class CustomLoadingDialog extends Dialog {

	private String loadingText;
	private TextView loadingTextView;
	private Context context;
	
	public String getLoadingText() {
		return loadingText;
	}
	
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public CustomLoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public CustomLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public CustomLoadingDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_loading);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		this.initField();
		this.initLayout();
	}
	
	/**
	 * A null loadingText leaves the caption empty.
	 */
	private void initLayout(){
		this.loadingTextView.setText(this.loadingText);
	}

	private void initField(){
		this.loadingTextView = (TextView)this.findViewById(R.id.loading_text);
	}
}

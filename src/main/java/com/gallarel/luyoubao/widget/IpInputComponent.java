/*
 * Provides a compound view of four text fields for entering a dotted IPv4 address, inflated from a
 * layout and attached as this view's only child. The two-argument constructor finds the fields,
 * applies the enable attribute and then attaches focus listeners, in that order, since each step
 * uses the fields the first one found. Each field is checked when it loses focus, and the result
 * goes into a shared legality flag that callers read with getIpLegal. setInfo fills the fields
 * from a dotted string, and getWholeIp joins them back.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

@SuppressLint("NewApi")
public class IpInputComponent extends LinearLayout {

	protected static final String TAG = "IpInputComponent";
	private String wholeIp;
	private EditText input1;
	private EditText input2;
	private EditText input3;
	private EditText input4;
	private String info;
	private Context context;
	private View view;
	private boolean editEnable = true;
	/**
	 * Starts true and changes only when a field loses focus, so it reads true until the user has
	 * left a field.
	 */
	private boolean IpLegal = true;
	
	public boolean getIpLegal() {
		LogUtil.debug(TAG, "IpLegal:" + IpLegal);
		return IpLegal;
	}
	public void setIpLegal(boolean ipLegal) {
		IpLegal = ipLegal;
	}
	public EditText getInput1() {
		return input1;
	}
	public void setInput1(EditText input1) {
		this.input1 = input1;
	}
	public EditText getInput2() {
		return input2;
	}
	public void setInput2(EditText input2) {
		this.input2 = input2;
	}
	public EditText getInput3() {
		return input3;
	}
	public void setInput3(EditText input3) {
		this.input3 = input3;
	}
	public EditText getInput4() {
		return input4;
	}
	public void setInput4(EditText input4) {
		this.input4 = input4;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
		initData();
	}
	public String getWholeIp() {
		if (!TextUtils.isEmpty(input1.getText()) && !TextUtils.isEmpty(input2.getText()) && !TextUtils.isEmpty(input3.getText()) && !TextUtils.isEmpty(input4.getText())) {
			wholeIp = input1.getText() + "." + input2.getText() + "." + input3.getText() + "." + input4.getText();
		}else {
			wholeIp = null;
		}
		LogUtil.debug(TAG, "wholeIp:" + wholeIp);
		return wholeIp;
	}
	public void setWholeIp(String wholeIp) {
		this.wholeIp = wholeIp;
	}
	/**
	 * Only the two-argument constructor inflates the layout; after this one or the three-argument
	 * one the input fields stay null.
	 */
	public IpInputComponent(Context context) {
		super(context);
	}
	public IpInputComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}
	
	public IpInputComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init(AttributeSet attrs){
		initFiled();
		initAttribute(attrs);
		addListener();
	}
	
	private void initAttribute(AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IpInputComponent);
		// Reads the first attribute of the IpInputComponent styleable, defaulting to enabled when
		// the layout leaves it unset.
		boolean enable = a.getBoolean(0, true);
		editEnable = enable;
		input1.setEnabled(enable);
		input2.setEnabled(enable);
		input3.setEnabled(enable);
		input4.setEnabled(enable);
		
		if (!enable) {
			input1.clearFocus();
			input2.clearFocus();
			input3.clearFocus();
			input4.clearFocus();
			
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable; a
			// disabled component shows its digits without field backgrounds.
			if(Build.VERSION.SDK_INT < 16){
				input1.setBackgroundDrawable(null);
				input2.setBackgroundDrawable(null);
				input3.setBackgroundDrawable(null);
				input4.setBackgroundDrawable(null);
			}else {
				input1.setBackground(null);
				input2.setBackground(null);
				input3.setBackground(null);
				input4.setBackground(null);
			}
		}
	}
	
	private void addListener(){
		addInputFocusChangeListener();
	}
	
	private void addInputFocusChangeListener(){
		// Only EditText views that are direct children of the inflated root get a listener, so
		// this must run after initFiled has set view.
		ViewGroup group = ((ViewGroup) view);
		for (int i = 0; i < group.getChildCount(); i++) {
			View item = group.getChildAt(i);
			if (item instanceof EditText) {
				item.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							EditText input = (EditText) v;
							if (TextUtils.isEmpty(input.getText())) {
								// An empty or over-255 field forces the flag to false whatever it
								// held before.
								IpLegal &= false;
								String msg = "输入不可为空";
								CommonUtil.setError(input, msg);
							}else {
								String tmp = input.getText().toString();
								// Assumes the field holds only digits; any other text makes
								// Integer.valueOf throw NumberFormatException.
								if (Integer.valueOf(tmp) > 255) {
									IpLegal &= false;
									String msg = "输入必须在0~255之间";
									CommonUtil.setError(input, msg);
								}else {
									// A valid field re-checks all four octets, so the flag stays
									// false while any other octet is empty or out of range.
									IpLegal = isOctetLegal(input1) && isOctetLegal(input2) && isOctetLegal(input3) && isOctetLegal(input4);
								}
							}
						}
					}
				});
			}
		}
	}
	
	private boolean isOctetLegal(EditText input){
		// Same test as the listener: non-empty and at most 255, so "0" passes and "256" fails.
		return !TextUtils.isEmpty(input.getText()) && Integer.valueOf(input.getText().toString()) <= 255;
	}
	
	public void initData(){
		if (!TextUtils.isEmpty(info)) {
			String[] tmp = info.split("\\.");
			if (tmp != null && tmp.length != 0) {
				input1.setText(tmp[0]);
				input2.setText(tmp[1]);
				input3.setText(tmp[2]);
				input4.setText(tmp[3]);
			}
		}
	}
	
	private void initFiled(){
		view = LayoutInflater.from(context).inflate(R.layout.componet_ip_input, null);
		addView(view);
		input1 = (EditText) view.findViewById(R.id.input_1);
		input2 = (EditText) view.findViewById(R.id.input_2);
		input3 = (EditText) view.findViewById(R.id.input_3);
		input4 = (EditText) view.findViewById(R.id.input_4);
	}
}

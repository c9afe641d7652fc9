/*
 * Configurable dialog with three sections in one content view, chosen by CustomDialogEnum. TYPE_1
 * shows a scrollable message, TYPE_2 shows an icon, title, message and two buttons, and TYPE_3
 * shows a title, message and one button. Callers set the type, texts, labels, listeners and icon
 * before showing the dialog. onCreate then sets the layout, binds every view, and makes only the
 * matching section visible and fills it. If no type is set, none of the sections is made visible
 * here.
 */
package com.gallarel.luyoubao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;

public class CustomDialog extends Dialog {

	private LinearLayout type1;
	/**
	 * Chooses which section initLayout reveals and fills.
	 */
	public enum CustomDialogEnum{
		TYPE_1, TYPE_2, TYPE_3;
	}
	
	private CustomDialogEnum dialogType;
	private String title;
	private String message;
	private TextView type1Message;
	private LinearLayout type2;
	private ImageView tipIcon;
	/**
	 * Drawable resource for the TYPE_2 icon; if it is left unset, 0 is passed to setImageResource.
	 */
	private int tipIconId = 0;

	private TextView type2Title;

	private TextView type2Message;
	private TextView type2Btn1;
	private TextView type2Btn2;
	private LinearLayout type3;
	private TextView type3Btn;
	private TextView type3Title;

	private TextView type3Message;
	private String btn1Label;
	private String btn2Label;
	private String btn3Label;
	private View.OnClickListener btn1ClickListener;
	private View.OnClickListener btn2ClickListener;
	private View.OnClickListener btn3ClickListener;
	private Context context;
	
	
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public void setDialogType(CustomDialogEnum dialogType){
		this.dialogType = dialogType;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it and
	 * only stores the value. initLayout later passes it to the framework title and to the TYPE_2
	 * or TYPE_3 title view.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setBtn1Label(String btn1Label){
		this.btn1Label = btn1Label;
	}
	
	public void setBtn2Label(String btn2Label){
		this.btn2Label = btn2Label;
	}
	
	public void setBtn3Label(String btn3Label){
		this.btn3Label = btn3Label;
	}
	
	public void setBtn3ClickListener(View.OnClickListener btn3ClickListener){
		this.btn3ClickListener = btn3ClickListener;
	}
	
	public void setBtn1ClickListener(View.OnClickListener btn1ClickListener){
		this.btn1ClickListener = btn1ClickListener;
	}
	
	public void setBtn2ClickListener(View.OnClickListener btn2ClickListener){
		this.btn2ClickListener = btn2ClickListener;
	}
	
	public void setTipIconId(int tipIconId){
		this.tipIconId = tipIconId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.custom_dialog);
		super.onCreate(savedInstanceState);
		init();
	}
	/**
	 * initField must come before initLayout, because initLayout writes into the views that
	 * initField binds.
	 */
	private void init() {
		initField();
		initLayout();
	}
	private void initLayout() {
		// Calls the framework's setTitle, not the String overload in this class.
		super.setTitle(this.title);
		
		if(CustomDialogEnum.TYPE_1.equals(this.dialogType)){
		    this.type1.setVisibility(View.VISIBLE);
		    this.type1Message.setText(this.message);
		}else if(CustomDialogEnum.TYPE_2.equals(this.dialogType)){
			this.type2.setVisibility(View.VISIBLE);
			this.tipIcon.setImageResource(this.tipIconId);
			this.type2Btn1.setText(this.btn1Label);
			this.type2Btn2.setText(this.btn2Label);
			
			/**
			 * color btn2
			 */
			try{
				// A btn2 label that contains "删除" gets the toast_negative color, and any other
				// label gets color_btn_confirm. A null label throws inside the try and is only
				// printed, so the button keeps its default color.
				if(this.btn2Label.indexOf("删除") >= 0){
					this.type2Btn2.setTextColor(this.context.getResources().getColor(R.color.toast_negative));
				}else{
					this.type2Btn2.setTextColor(this.context.getResources().getColor(R.color.color_btn_confirm));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			this.type2Btn1.setOnClickListener(this.btn1ClickListener);
			this.type2Btn2.setOnClickListener(this.btn2ClickListener);
			this.type2Title.setText(this.title);
			this.type2Message.setText(this.message);	
			
			/**
			 * set maxsize
			 */
			int nowHeight = CommonUtil.getViewHeight(type2);
			int perfectHeight = (int)(CommonUtil.getScreenHeight((Activity)this.context) * 0.618);
			
			if(nowHeight >= perfectHeight){
				// The new params use wrap_content width; only the height is fixed.
				android.widget.LinearLayout.LayoutParams lp = 
						new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.height = perfectHeight;
				
				this.type2.setLayoutParams(lp);
				this.type2.invalidate();
			}
			
		}else if(CustomDialogEnum.TYPE_3.equals(this.dialogType)){
			this.type3.setVisibility(View.VISIBLE);
			this.type3Btn.setText(this.btn3Label);
			this.type3Btn.setOnClickListener(this.btn3ClickListener);
			this.type3Title.setText(this.title);
			this.type3Message.setText(this.message);
		}
	}

	private void initField() {
		this.type1 = (LinearLayout)this.findViewById(R.id.type_1);
		this.type1Message = (TextView)this.findViewById(R.id.type_1_message);
		// Scrolling movement lets a long message scroll inside its section, including when TYPE_2
		// has been height-capped.
		this.type1Message.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
		this.type2 = (LinearLayout)this.findViewById(R.id.type_2);
		this.tipIcon = (ImageView)this.findViewById(R.id.tip_icon);
		this.type2Title = (TextView)this.findViewById(R.id.type_2_title);
		this.type2Message = (TextView)this.findViewById(R.id.type_2_message);
		this.type2Message.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
		this.type2Btn1 = (TextView)this.findViewById(R.id.type_2_btn_1);
		this.type2Btn2 = (TextView)this.findViewById(R.id.type_2_btn_2);
		this.type3 = (LinearLayout)this.findViewById(R.id.type_3);
		this.type3Btn = (TextView)this.findViewById(R.id.type_3_btn);
		this.type3Title = (TextView)this.findViewById(R.id.type_3_title);
		this.type3Message = (TextView)this.findViewById(R.id.type_3_message);
	}
	
}

/*
 * Password field widget with an icon that switches the text between masked and visible. Inflating
 * it from XML reads styled attributes for hint, colors, text size and input height. It then
 * inflates the inner layout, applies those values to the EditText and wires the toggle. getText,
 * setText and getPasswordInput give callers access to the inner EditText.
 */
package com.gallarel.luyoubao.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;

public class CustomPasswordWidget extends FrameLayout {

	private String hint;

	private int textColor;

	private int textColorHint;

	private float textSize;

	private int inputHeight;
	
	private View container;
	private EditText passwordInput;
	private ImageView displayControll;
	
	/**
	 * False while the characters are masked; flipped after each successful toggle tap.
	 */
	private boolean display = false;

	private Context context;

	public CustomPasswordWidget(Context context) {
		super(context);
	}

	public CustomPasswordWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		this.initRenderData(attrs);
		this.init();
	}

	public CustomPasswordWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public EditText getPasswordInput(){
		return this.passwordInput;
	}
	
	public ImageView getDisplayControll(){
		return this.displayControll;
	}
	
	/**
	 * Attributes are read by index into R.styleable.CustomPasswordWidget: 0 is text size, 1 text
	 * color, 2 hint color, 3 hint and 4 input height. Each read falls back to a resource default
	 * when the attribute is absent.
	 */
	private void initRenderData(AttributeSet attrs)  
	{  
	    TypedArray typedArray = this.context.obtainStyledAttributes(  
	    		attrs, R.styleable.CustomPasswordWidget);  

		this.hint = typedArray.getString(3);
		
		this.textColor = typedArray.getColor(
				1, 
				this.context.getResources().getColor(R.color.common_black));
		
		this.textColorHint = typedArray.getInt(
				2, 
				this.context.getResources().getColor(R.color.common_black));
		
		this.textSize = typedArray.getDimension(
				0, 
				this.getResources().getDimension(R.dimen.password_input_default_text_size));
		
		// getDimension returns pixels, while setTextSize reads its argument as sp. Dividing by the
		// value from getScreenDensity converts back: if it returns 2.0, 36 px becomes 18.
		this.textSize = this.textSize / CommonUtil.getScreenDensity((Activity)this.context);
		
		this.inputHeight = (int)typedArray.getDimension(
				4, 
				this.context.getResources().getDimension(R.dimen.password_input_default_height));
	    typedArray.recycle();  
	}

	private void init() {
		this.initLayout();
		this.initField();
		this.addListener();
	}
	
	private void addListener(){
		this.listenDisplayControlClick();
	}
	
	public Editable getText(){
		return this.passwordInput.getText();
	}
	
	public void setText(String text){
		this.passwordInput.setText(text);
	}
	
	private void listenDisplayControlClick(){
		this.displayControll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// The icon follows the state: the checked selector while the text is visible,
					// and the normal selector while it is masked.
					if(!display){
						passwordInput.setInputType(
								InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						displayControll.setImageDrawable(getResources().getDrawable(R.drawable.password_display_control_checked_selector));
					}else{
						passwordInput.setInputType(
								InputType.TYPE_CLASS_TEXT | 
								InputType.TYPE_TEXT_VARIATION_PASSWORD);
						displayControll.setImageDrawable(getResources().getDrawable(R.drawable.password_display_control_normal_selector));
					}
					
					// The state flips only after both calls above succeed. The cursor step below
					// moves the cursor to the length of the trimmed text, so for "ab  " it lands
					// at 2, before the trailing spaces.
					display = !display;
					
					// move the cursor
					if(!TextUtils.isEmpty(passwordInput.getText()))
						passwordInput.setSelection(passwordInput.getText().toString().trim().length());
				}catch(Exception e){
					// Any exception from the input-type, drawable or selection calls is only
					// printed.
					e.printStackTrace();
				}
			}
		});
	}

	private void initField(){
		this.passwordInput = (EditText)this.container.findViewById(R.id.password_input);
		this.displayControll = (ImageView)this.container.findViewById(R.id.display_controll);
		
		this.passwordInput.setHint(this.hint);
		this.passwordInput.setTextColor(this.textColor);
		this.passwordInput.setHintTextColor(this.textColorHint);
		this.passwordInput.setTextSize(this.textSize);
		
		LayoutParams params;
		// LayoutParams here means FrameLayout.LayoutParams, so the cast expects the EditText's
		// params from the inflated layout to be of that type. If there are no params, new
		// full-width params are made. Either way, only the height is set from the attribute.
		if(this.passwordInput.getLayoutParams() != null){
			params = (LayoutParams) this.passwordInput.getLayoutParams();
			
			params.height = this.inputHeight;
		}else{
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			params.height = this.inputHeight;
		}
		
		this.passwordInput.setLayoutParams(params);
	}
	
	/**
	 * Must run before initField, which searches this container for the EditText and the icon.
	 */
	private void initLayout() {
		this.container = LayoutInflater.from(this.context).inflate(R.layout.widget_custom_password, null);
		this.addView(this.container);
	}

}

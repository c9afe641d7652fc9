/*
 * Layout widget that inflates one circle image and spins it with the anim_circle_loading
 * animation. A linear interpolator keeps the rotation speed constant. Inflating it from XML starts
 * the animation at once; stopAnimation clears it and startAnimation starts it again.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;

public class CircleLoadingWidget extends LinearLayout {

	private ImageView myCircle;
	private Context context;

	public CircleLoadingWidget(Context context) {
		super(context);
		this.context = context;
	}
	
	public CircleLoadingWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		this.init();
	}

	private void init() {
		this.initLayout();
		this.startAnimation();
	}
	
	private void initLayout(){
		View main = LayoutInflater.from(this.context).inflate(R.layout.widget_circle_loading, null);
		this.addView(main);
		
		this.myCircle = (ImageView)main.findViewById(R.id.my_circle);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CircleLoadingWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Loads a new Animation on each call. It needs myCircle, which is set only by the two-argument
	 * constructor's init.
	 */
	public void startAnimation(){
		Animation rotateAnim = AnimationUtils.loadAnimation(this.context, R.anim.anim_circle_loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnim.setInterpolator(interpolator);
		this.myCircle.startAnimation(rotateAnim);
	}
	
	/**
	 * clearAnimation stops the rotation and removes the animation from the image view.
	 */
	public void stopAnimation(){
		this.myCircle.clearAnimation();
	}
}

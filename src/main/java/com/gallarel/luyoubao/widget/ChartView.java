/*
 * Plots two series, "up" and "down", as translucent filled areas with coloured outlines: the up
 * series hangs from the top edge and the down series rises from the bottom. initData picks a scale
 * bracket from rangeArr for each value, converts it to a y pixel and passes the pair to addData,
 * which stores the points at the next x slot and redraws. onDraw rebuilds every path from the
 * stored points on each pass, and onSizeChanged supplies the height that scaling and drawing rely
 * on.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class ChartView extends View {
	private static final String TAG = "ChartView";

	private int width;

	private int height;

	private float totalUp = 0.00f;

	private float totalDown = 0.00f;

	private float upStep = 0.0f;

	private float downStep = 0.0f;

	private Paint paint = new Paint();

	private int per = 0;
	
	/**
	 * Number of x slots across the width; a sweep stores at most range-1 points before the next
	 * sample clears it.
	 */
	private int range = 58;

	private int times = 1;

	/**
	 * Scale brackets for initData: a value at least rangeArr[k-1] and below rangeArr[k] scales
	 * against rangeArr[k] with step (k+1)/7, where the lower bound for k = 0 is 0.
	 */
	private int[] rangeArr = new int[] {  10, 50, 100, 500, 1000, 5000, 10000 };

	private List<PointF> downData = new ArrayList<PointF>();

	private List<PointF> upData = new ArrayList<PointF>();
	
	Handler myHandler = new Handler();


	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The context is cast to Activity to read the screen width; per is the whole-pixel gap
		// between samples, e.g. 1080 / 58 = 18.
		width = dm.widthPixels;
		per = width / range;
	}

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addData(float down,float up) {
		// On the call where times reaches range, that sample is dropped, both series are cleared
		// and plotting restarts at slot 1.
		if (times >= range) {
			times = 1;
			downData.clear();
			upData.clear();
			this.invalidate();
		} else {
			// x is times * per, so with per 18 the first point lands at 18 and the 57th at 1026.
			downData.add(new PointF(times * per, down));
			upData.add(new PointF(times * per, up));
			times++;
			this.invalidate();
			System.out.println("times:" + times);
		}
	}

	public void initData(float down,float up) {
		if (down >= 0.00f && down < rangeArr[0]) {
			this.totalDown = rangeArr[0];
			this.downStep = (1.0f /rangeArr.length);
		} else if (down >= rangeArr[0] && down < rangeArr[1]) {
			this.totalDown = rangeArr[1];
			this.downStep = (2.0f /rangeArr.length);
		} else if (down >= rangeArr[1] && down < rangeArr[2]) {
			this.totalDown = rangeArr[2];
			this.downStep = (3.0f /rangeArr.length);
		} else if (down >= rangeArr[2] && down < rangeArr[3]) {
			this.totalDown = rangeArr[3];
			this.downStep = (4.0f /rangeArr.length);
		} else if (down >= rangeArr[3] && down < rangeArr[4]) {
			this.totalDown = rangeArr[4];
			this.downStep = (5.0f /rangeArr.length);
		} else if (down >= rangeArr[4] && down < rangeArr[5]) {
			this.totalDown = rangeArr[5];
			this.downStep = (6.0f /rangeArr.length);
		} else if (down >= rangeArr[5] && down < rangeArr[6]) {
			this.totalDown = rangeArr[6];
			this.downStep = (7.0f /rangeArr.length);
		}
		if (up >= 0.00f && up < rangeArr[0]) {
			this.totalUp = rangeArr[0];
			this.upStep = (1.0f /rangeArr.length);
		} else if (up >= rangeArr[0] && up < rangeArr[1]) {
			this.totalUp = rangeArr[1];
			this.upStep = (2.0f / rangeArr.length);
		} else if (up >= rangeArr[1] && up < rangeArr[2]) {
			this.totalUp = rangeArr[2];
			this.upStep = (3.0f /rangeArr.length);
		} else if (up >= rangeArr[2] && up < rangeArr[3]) {
			this.totalUp = rangeArr[3];
			this.upStep = (4.0f /rangeArr.length);
		} else if (up >= rangeArr[3] && up < rangeArr[4]) {
			this.totalUp = rangeArr[4];
			this.upStep = (5.0f /rangeArr.length);
		} else if (up >= rangeArr[4] && up < rangeArr[5]) {
			this.totalUp = rangeArr[5];
			this.upStep = (6.0f /rangeArr.length);
		} else if (up >= rangeArr[5] && up < rangeArr[6]) {
			this.totalUp = rangeArr[6];
			this.upStep = (7.0f /rangeArr.length);
		}

		// Example: height 400 and down 30 give bracket 50 and step 2/7; 30 * 2/7 * 400 / 2 / 50 *
		// 0.9 ≈ 30.9, so downY ≈ 369. Values below 0 or from 10000 up keep the previous bracket.
		float downY =  this.height - (float)(down * 1.0 * downStep * height/2.0/totalDown * 0.9);
		// upY is measured down from the top edge, mirroring downY, which is measured up from the
		// bottom.
		float upY = (float)( up * 1.0 * upStep * height/2.0/totalUp * 0.9 );
		addData(downY,upY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "onDraw");
		

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(20);

		Paint paint2 = new Paint();
		paint2.setColor(0xffff7482);
		paint2.setStrokeWidth(3);
		paint2.setStyle(Paint.Style.STROKE);

		Paint paint3 = new Paint();
		paint3.setColor(0xff81ccff);
		paint3.setStrokeWidth(3);
		paint3.setStyle(Paint.Style.STROKE);

		Path path2 = new Path();
		Path path = new Path();
		path2.moveTo(1, 10);
		path.moveTo(10, 10);
		for (int i = 1; i <= upData.size(); i++) {
			PointF point = upData.get(i - 1);

			if (i == 1) {
				// Each step adds a closed shape between the segment and the top edge; the first
				// shape starts from (10, 10).
				path.addPath(addPath(10, 10, point.x, point.y));
				path2.lineTo(1, 10);
			} else {
				PointF prePoint = upData.get(i - 2);
				path.addPath(addPath(prePoint.x, prePoint.y, point.x, point.y));
				path2.lineTo(point.x, point.y);
			}
		}
		
		Path path3 = new Path();
		Path path4 = new Path();
		path3.moveTo(10, height - 10);
		path4.moveTo(1, height - 10);
		for(int i = 1 ;i<=downData.size();i++){
			PointF point = downData.get(i - 1);
			if (i == 1) {
				// Down areas close against the bottom edge instead, starting from (10, height).
				path3.addPath(addPath2(10, height, point.x, point.y));
				path4.lineTo(1, height - 10);
			} else {
				PointF prePoint = downData.get(i - 2);
				path3.addPath(addPath2(prePoint.x, prePoint.y, point.x, point.y));
				path4.lineTo(point.x, point.y);
			}
		}
		
		canvas.drawPath(path, paint);
		canvas.drawPath(path2, paint2);
		canvas.drawPath(path3, paint);
		canvas.drawPath(path4, paint3);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		// initData and onDraw both scale by height, which stays 0 until the view is first sized.
		this.height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Closed quadrilateral from (toX, toY) to (x, y), then straight up to y 0 and back, filling
	 * the area above the segment.
	 */
	private Path addPath(float toX, float toY, float x, float y) {
		Path path = new Path();
		path.moveTo(toX, toY);
		path.lineTo(x, y);
		path.lineTo(x, 0);
		path.lineTo(toX, 0);
		path.close();
		return path;
	}
	
	private Path addPath2(float toX, float toY, float x, float y) {
		Path path = new Path();
		path.moveTo(toX, toY);
		path.lineTo(x, y);
		path.lineTo(x, height);
		path.lineTo(toX, height);
		path.close();
		return path;
	}


}

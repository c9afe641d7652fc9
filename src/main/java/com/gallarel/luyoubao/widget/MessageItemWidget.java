/*
 * Renders a text message whose sections are packed into one string separated by "###", showing a
 * title, a time and up to two titled blocks below. setContent splits the string and, by the number
 * of parts, picks which blocks, titles and contents are visible and fills them. The time must be
 * set with setTime before setContent, since setContent copies it into its view at that moment. The
 * getters and setters give callers direct access to the inner views.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class MessageItemWidget extends LinearLayout {

	private static final String TAG = "MessageItemWidget";
	private Context context;
	private View main;
	private TextView firstTitle;
	private TextView messageTime;
	
	private LinearLayout contentLayout;
	private LinearLayout firstLayout;
	private TextView firstLayoutTitle;
	private TextView firstLayoutContent;
	
	private LinearLayout secondLayout;
	
	private TextView secondLayoutTitle;
	private TextView secondLayoutContent;
	
	private String content;
	private String time;
	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// Empty or null content hides the whole block area but leaves the previous title and time
		// on screen.
		if (TextUtils.isEmpty(content)) {
			contentLayout.setVisibility(View.GONE);
		}else {
			try {
				// A limit of -1 keeps trailing empty parts, so "A###B###" gives three parts,
				// putting "B" in the first block's title and "" in its content.
				String[] args = content.split("###", -1);
				if (args.length > 0) {
					firstTitle.setText(args[0]);
					messageTime.setText(time);
					// Each case sets every visibility it relies on, since a reused widget may keep
					// what an earlier call hid; one part shows the title only, two show a content
					// with no block title, three a titled first block, four add a second title
					// without content, and five fill both blocks.
					switch (args.length) {
					case 1:
						contentLayout.setVisibility(View.GONE);
						break;
					case 2:
						contentLayout.setVisibility(View.VISIBLE);
						firstLayout.setVisibility(View.VISIBLE);
						secondLayout.setVisibility(View.GONE);
						firstLayoutTitle.setVisibility(View.GONE);
						firstLayoutContent.setText(args[1]);
						break;
					case 3:
						contentLayout.setVisibility(View.VISIBLE);
						firstLayout.setVisibility(View.VISIBLE);
						secondLayout.setVisibility(View.GONE);
						firstLayoutTitle.setVisibility(View.VISIBLE);
						firstLayoutTitle.setText(args[1]);
						firstLayoutContent.setText(args[2]);
						break;
					case 4:
						contentLayout.setVisibility(View.VISIBLE);
						firstLayout.setVisibility(View.VISIBLE);
						secondLayout.setVisibility(View.VISIBLE);
						firstLayoutTitle.setVisibility(View.VISIBLE);
						firstLayoutTitle.setText(args[1]);
						firstLayoutContent.setText(args[2]);
						secondLayoutTitle.setText(args[3]);
						// The previous second content text is kept, only hidden.
						secondLayoutContent.setVisibility(View.GONE);
						break;
					case 5:
						contentLayout.setVisibility(View.VISIBLE);
						firstLayout.setVisibility(View.VISIBLE);
						secondLayout.setVisibility(View.VISIBLE);
						firstLayoutTitle.setVisibility(View.VISIBLE);
						secondLayoutContent.setVisibility(View.VISIBLE);
						firstLayoutTitle.setText(args[1]);
						firstLayoutContent.setText(args[2]);
						secondLayoutTitle.setText(args[3]);
						secondLayoutContent.setText(args[4]);
						break;
					// Six or more parts set the title and time but leave visibility and block text
					// as the previous call left them.
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
			}
		}
	}
	
	public TextView getFirstTitle() {
		return firstTitle;
	}

	public void setFirstTitle(TextView firstTitle) {
		this.firstTitle = firstTitle;
	}

	public LinearLayout getFirstLayout() {
		return firstLayout;
	}

	public void setFirstLayout(LinearLayout firstLayout) {
		this.firstLayout = firstLayout;
	}

	public TextView getFirstLayoutTitle() {
		return firstLayoutTitle;
	}

	public void setFirstLayoutTitle(TextView firstLayoutTitle) {
		this.firstLayoutTitle = firstLayoutTitle;
	}

	public TextView getFirstLayoutContent() {
		return firstLayoutContent;
	}

	public void setFirstLayoutContent(TextView firstLayoutContent) {
		this.firstLayoutContent = firstLayoutContent;
	}

	public LinearLayout getSecondLayout() {
		return secondLayout;
	}

	public void setSecondLayout(LinearLayout secondLayout) {
		this.secondLayout = secondLayout;
	}

	public TextView getSecondLayoutTitle() {
		return secondLayoutTitle;
	}

	public void setSecondLayoutTitle(TextView secondLayoutTitle) {
		this.secondLayoutTitle = secondLayoutTitle;
	}

	public TextView getSecondLayoutContent() {
		return secondLayoutContent;
	}

	public void setSecondLayoutContent(TextView secondLayoutContent) {
		this.secondLayoutContent = secondLayoutContent;
	}

	/**
	 * Only the one- and two-argument constructors inflate; with the other every view field stays
	 * null and setContent throws.
	 */
	public MessageItemWidget(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public MessageItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	
	@TargetApi(11)
	public MessageItemWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void init(){
		// initLayout must run first: initField looks up views inside main, and messageTime is
		// found through this view, which only contains it once main is added.
		initLayout();
		initField();
	}
	
	private void initLayout(){
		 main = LayoutInflater.from(context).inflate(R.layout.widget_message_item, null);
		 addView(main);
	}
	
	private void initField(){
		firstTitle = (TextView) main.findViewById(R.id.first_title);
		messageTime = (TextView) findViewById(R.id.left_message_time);
		contentLayout = (LinearLayout) main.findViewById(R.id.content);
		firstLayout = (LinearLayout) main.findViewById(R.id.first_layout);
		firstLayoutTitle  = (TextView) main.findViewById(R.id.first_layout_title);
		firstLayoutContent = (TextView) main.findViewById(R.id.first_layout_content);
		secondLayout = (LinearLayout) main.findViewById(R.id.second_layout);
		secondLayoutTitle = (TextView) main.findViewById(R.id.second_layout_title);
		secondLayoutContent = (TextView) main.findViewById(R.id.second_layout_content);
	}
}

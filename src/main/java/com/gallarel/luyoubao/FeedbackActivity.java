/*
 * Shows a feedback form where two radio groups act as one single choice: checking a button in
 * either group clears the other group. Views are bound and listeners attached only in a runnable
 * posted 300 ms after onCreate, and doSubmit warns with a toast when no question type is selected
 * in either group.
 */
package com.gallarel.luyoubao;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

public class FeedbackActivity extends BasicActivity{
	private static final String TAG = "FeedbackActivity";
	private RadioGroup questionGroup1;
	private RadioGroup questionGroup2;
	private EditText questionContent;
	private EditText contactQq;
	private EditText contactPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// All fields stay null until this delayed init runs, and the listeners and doSubmit depend
		// on them.
		MessageCenter.getInstance().postDelayed(new Runnable(){
			@Override
			public void run() {
				init();
			}
		},300);
		
	}

	public void doBack(View v){
		finish();
	}
	
	private void init(){
		initField();
		addListener();
	}
	
	private void addListener(){
		addQuestionGroup1OnCheckedChange();
		addQuestionGroup2OnCheckedChange();
	}

	/**
	 * Checking a button in group 1 clears group 2; clearCheck then fires group 2's listener with
	 * -1, which its guard ignores, so the two listeners do not bounce back and forth.
	 */
	private void addQuestionGroup1OnCheckedChange() {
		questionGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.debug(TAG, "questionGroup1 onCheckedChanged:" + checkedId);
				if(checkedId != -1){
					RadioButton rb = (RadioButton)questionGroup1.findViewById(checkedId);
					if(rb.isChecked() && questionGroup2.getCheckedRadioButtonId() != -1){
						questionGroup2.clearCheck();
					}
				}
			}
		});
	}

	/**
	 * Mirror of the group 1 listener: a check here clears group 1, and the resulting -1 callback
	 * there does nothing.
	 */
	private void addQuestionGroup2OnCheckedChange() {
		questionGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.debug(TAG, "questionGroup2 onCheckedChanged:" + checkedId);
				if(checkedId != -1){
					RadioButton rb = (RadioButton)questionGroup2.findViewById(checkedId);
					if(rb.isChecked() && questionGroup1.getCheckedRadioButtonId() != -1){
						questionGroup1.clearCheck();
					}
				}
			}
		});
	}

	private void initField() {
		questionGroup1 = (RadioGroup)findViewById(R.id.question_group_1);
		questionGroup2 = (RadioGroup)findViewById(R.id.question_group_2);
		questionContent = (EditText)findViewById(R.id.question_description);
		contactQq = (EditText)findViewById(R.id.contact_qq);
		contactPhone = (EditText)findViewById(R.id.contact_phone);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the warning toast only when neither group has a selection.
	 */
	public void doSubmit(View v) {
		LogUtil.debug(TAG, "doSubmit");
		if(!questionCheck()){
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.tip_question_select));
		}
	}

	/**
	 * RadioGroup reports -1 when nothing is checked, so this is true as soon as either group has a
	 * checked button.
	 */
	private boolean questionCheck() {
		return !(questionGroup1.getCheckedRadioButtonId() == -1 && questionGroup2.getCheckedRadioButtonId() == -1);
	}
}

/*
 * Lets the user edit a comma-separated setting with one entry per line, then hands the edited
 * value back to the activity that opened it. After the views are bound, init reads dataId,
 * titleContent, tipsContent and originalSetting from the launching intent and fills the title,
 * hint, tips and editor. doSave reverses the comma-to-line conversion and returns dataId and
 * dataValue as the result. It closes the screen once its confirmation dialog is dismissed. An
 * empty editor closes the screen without setting a result.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_plugin_setting_multi_line_config_page)
public class PluginMutiSettingActivity extends BasicActivity {
	private final static String TAG = "PluginMutiSettingActivity";
	@ViewById(R.id.title)
	TextView title;

	@ViewById(R.id.tips)
	TextView tips;

	@ViewById(R.id.multi_setting)
	EditText content;

	private String dataId;
	private String titleContent;
	private String tipsContent;
	/**
	 * Comma-separated as received: "a,b" is shown in the editor as two lines.
	 */
	private String originalSetting;

	@Click(R.id.btn_back)
	void doBack() {
		finish();
	}

	@Click(R.id.btn_save)
	void doSave() {
		LogUtil.debug(TAG, "setting content:" + content.getText());
		CommonUtil.hideKeybord(context, content);
		// When the editor is empty, no RESULT_OK is set, so the caller keeps whatever value it
		// already had for this item.
		if (!TextUtils.isEmpty(content.getText())) {
			// Each line break becomes a comma, so "a\nb" returns as "a,b"; a blank line in between
			// gives "a,,b".
			String dataValue = content.getText().toString().replaceAll("\n", ",");
			Intent data = new Intent();
			data.putExtra("dataId", dataId);
			data.putExtra("dataValue", dataValue);
			setResult(RESULT_OK, data);
			Dialog dialog = CommonUtil.showCustomToast(context, true, String.format("%s设置成功", titleContent));
			// The result is already set here; finishing waits for dismissal so the success message
			// stays on screen.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PluginMutiSettingActivity.this.finish();
				}
			});
		} else {
			finish();
		}
	}

	@AfterViews
	void init() {
		CommonUtil.setStatusBarTintColor(this);
		initData();
	}

	private void initData() {
		try {
			Intent intent = getIntent();
			if (intent.hasExtra("dataId")) {
				dataId = intent.getStringExtra("dataId");
			}
			if (intent.hasExtra("titleContent")) {
				titleContent = intent.getStringExtra("titleContent");
			}
			if (intent.hasExtra("tipsContent")) {
				tipsContent = intent.getStringExtra("tipsContent");
			}
			if (intent.hasExtra("originalSetting")) {
				originalSetting = intent.getStringExtra("originalSetting");
			}
			if (!TextUtils.isEmpty(titleContent)) {
				title.setText(titleContent);
				content.setHint(String.format("请输入%s", titleContent));
			}
			tips.setVisibility(TextUtils.isEmpty(tipsContent) ? View.GONE : View.VISIBLE);
			if (!TextUtils.isEmpty(tipsContent)) {
				tips.setText(tipsContent);
			}
			if (!TextUtils.isEmpty(originalSetting)) {
				// Inverse of the conversion in doSave, so a saved value reopens with the same
				// lines.
				content.setText(originalSetting.replaceAll(",", "\n"));
				content.setSelection(content.getText().length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

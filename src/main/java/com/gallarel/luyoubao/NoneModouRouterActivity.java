/*
 * Shows a screen with a back button and a buy button. Either way of leaving hands RESULT_OK with
 * an empty Intent back to the caller. The buy button opens the in-app browser activity with a page
 * title and a shop address as extras.
 */
package com.gallarel.luyoubao;

import android.content.Intent;

import com.gallarel.luyoubao.util.CommonUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_none_modou_router)
public class NoneModouRouterActivity extends BasicActivity {

	private static final String TAG = "NoneModouRouterActivity";

	@Click(R.id.back)
	void doBack() {
		// The result is set before finish so that the caller receives it; onBackPressed sets the
		// same result so both exits agree.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@AfterViews
	void init() {
	    CommonUtil.setStatusBarTintColor(this);
	}

	@Click(R.id.buy_modou)
	void doBuyModou() {
		Intent intent = new Intent(NoneModouRouterActivity.this,
				InteralWebBrowerActivity_.class);
		intent.putExtra("titleContent", getResources().getString(R.string.page_title_buy));
		intent.putExtra("url", "http://m.router-shop.example");
		startActivity(intent);
	}
}

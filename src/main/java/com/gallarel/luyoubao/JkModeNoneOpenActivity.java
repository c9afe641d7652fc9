/*
 * Closes this screen with a result: the back button and the system back key both return RESULT_OK,
 * while the open button finishes without setting one.
 */
package com.gallarel.luyoubao;

import android.content.Intent;

import com.gallarel.luyoubao.util.CommonUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_none_jkmode_open)
public class JkModeNoneOpenActivity extends BasicActivity {
    @Click(R.id.btn_back)
    void doBack() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Click(R.id.btn_open_jkmode)
    void doOpenJkMode() {
        finish();
    }

    @AfterViews
    void init() {
        CommonUtil.setStatusBarTintColor(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }
}

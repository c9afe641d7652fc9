package com.gallarel.luyoubao;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallarel.luyoubao.util.CommonUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * In-app browser: shows the page of the "url" extra under the "titleContent" extra.
 */
@EActivity(R.layout.activity_interal_webbrower)
public class InteralWebBrowerActivity extends BasicActivity {

	@ViewById(R.id.title)
	TextView title;

	@ViewById(R.id.content_webview)
	WebView contentWebview;

	@Click(R.id.btn_back)
	void doBack() {
		finish();
	}

	@AfterViews
	void init() {
		CommonUtil.setStatusBarTintColor(this);
		title.setText(getIntent().getStringExtra("titleContent"));
		// JavaScript is switched on before loadUrl so the first page already runs with it.
		contentWebview.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of handing the page to another browser.
		contentWebview.setWebViewClient(new WebViewClient());
		// The page comes from the starting intent, read once when the views are ready.
		contentWebview.loadUrl(getIntent().getStringExtra("url"));
	}
}

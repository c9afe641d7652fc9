/*
 * Renders a message item in a WebView inflated from message_item_wifi, in one of two modes that
 * initLayout picks from fields set beforehand. When both the 2G and 5G info are set, firstDisplay
 * loads a bundled asset page with JavaScript on and exposes a WifiDisplayInfo holder to it under
 * the name "data". When that page finishes, it hands its rendered body to addMessageToDb, which
 * posts the HTML to MessageCenter. Otherwise, with a ServiceMessage set, the stored HTML is loaded
 * with JavaScript off and the inflated layout becomes this view's only child. The setters must run
 * before initLayout, which reads the fields only at that call.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class MessageItemWifiView extends LinearLayout {
	public static final String TAG = "MessageItemWifiView";

	// Read only in addMessageToDb, where it goes into the posted map under "rs".
	private RouterService rs;
	private ServiceMessage sm;
	// Both band infos must be non-null to pick the asset-page mode; one alone is ignored by
	// initLayout unless a ServiceMessage is also set.
	private WifiInfo2G info2g;
	private WifiInfo5G info5g;

	public RouterService getRs() {
		return rs;
	}

	public void setRs(RouterService rs) {
		this.rs = rs;
	}

	public ServiceMessage getSm() {
		return sm;
	}

	public void setSm(ServiceMessage sm) {
		this.sm = sm;
	}

	public WifiInfo2G getInfo2g() {
		return info2g;
	}

	public void setInfo2g(WifiInfo2G info2g) {
		this.info2g = info2g;
	}

	public WifiInfo5G getInfo5g() {
		return info5g;
	}

	public void setInfo5g(WifiInfo5G info5g) {
		this.info5g = info5g;
	}

	private Context context;
	private View main;

	// Found inside main by initFied; both display modes configure and load into this same
	// instance.
	private WebView content;

	// This constructor calls init() like the others, so main and content are ready for
	// initLayout.
	public MessageItemWifiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MessageItemWifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MessageItemWifiView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	// Inflated with a null parent, so main is not attached here; only the ServiceMessage branch of
	// initLayout adds it. initFied must follow because it looks up the WebView inside main.
	private void init() {
		main = LayoutInflater.from(context).inflate(R.layout.message_item_wifi,
				null);
		initFied();
	}

	// With all three fields null it returns at once. The 2G+5G pair takes precedence over sm, so
	// setting all three takes the asset-page path and sm is not shown. Example: info2g and sm set
	// but info5g null leads to the second branch.
	public void initLayout() {
		if (this.info2g == null && this.info5g == null && this.sm == null)
			return;
		if (this.info2g != null && this.info5g != null) {
			firstDisplay();
		} else if (this.sm != null) {
			NoneFirstDisplay();
			// Clearing children first means a repeat call re-adds main instead of stacking it;
			// addView would throw if main still had this view as its parent.
			if (this.getChildCount() > 0) {
				this.removeAllViews();
			}
			this.addView(main);
		}
	}

	// Does nothing when the content is null or empty, leaving whatever the WebView showed before.
	// The HTML is loaded with a null base URL and JavaScript off, so scripts inside the message do
	// not run.
	private void NoneFirstDisplay() {
		if (!TextUtils.isEmpty(sm.getmContent())) {
			// Colour 0 is fully transparent, so the layout behind the WebView shows through.
			content.setBackgroundColor(0);
			WebSettings settings = content.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			settings.setAppCachePath("%s/luyoubao/version");
			settings.setAppCacheEnabled(true);
			settings.setSupportZoom(true);
			settings.supportMultipleWindows();
			settings.setJavaScriptEnabled(false);
			settings.setAllowFileAccess(true);
			settings.setAllowFileAccessFromFileURLs(false);
			content.loadDataWithBaseURL(null, sm.getmContent(), "text/html",
					"utf-8", null);
		}
	}

	private void firstDisplay() {
		// Gathers display strings from both bands into the object the page reads through the
		// "data" bridge.
		WifiDisplayInfo info = new WifiDisplayInfo();
		// The first label is used when the band is enabled, the second otherwise; the 5G line
		// below follows the same rule.
		info.setState2g(info2g.isEnabled() ? "已开启" : "已关闭");
		info.setSsid2g(info2g.getSsid());
		info.setPass2g(info2g.getPassword());
		info.setState5g(info5g.isEnabled() ? "已开启" : "已关闭");
		info.setSsid5g(info5g.getSsid());
		info.setPass5g(info5g.getPassword());

		content.setBackgroundColor(0);
		WebSettings settings = content.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		settings.setAppCachePath("%s/luyoubao/version");
		settings.setAppCacheEnabled(true);
		settings.supportMultipleWindows();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		// Registered before loadUrl so page script can reach the @JavascriptInterface methods as
		// window.data.
		content.addJavascriptInterface(info, "data");
		String path = "file:///android_asset/message_wifi.html";
		content.loadUrl(path);
		content.setWebViewClient(new WebViewClient() {

			// The injected javascript: URL reaches addMessageToDb only because JavaScript is
			// enabled and info was registered as "data" above.
			@Override
			public void onPageFinished(WebView view, String url) {
				// pass the rendered page body back to the app
				view.loadUrl("javascript:window.data.addMessageToDb(document.body.innerHTML);");
				super.onPageFinished(view, url);
			}

		});
	}

	// Must run after main is inflated; otherwise content stays null and both display modes would
	// fail.
	private void initFied() {
		content = (WebView) main.findViewById(R.id.content);
		content.setClickable(false);
		content.setLongClickable(false);
		content.setFocusable(false);
		content.setFocusableInTouchMode(false);
	}

	// Setters are called from Java in firstDisplay. Only the getters and addMessageToDb carry
	// @JavascriptInterface, so page script can read the values and post back but cannot change
	// them.
	class WifiDisplayInfo {
		private String state2g;
		private String ssid2g;
		private String pass2g;
		private String state5g;
		private String ssid5g;
		private String pass5g;

		@JavascriptInterface
		public String getState2g() {
			return state2g;
		}

		public void setState2g(String state2g) {
			this.state2g = state2g;
		}

		@JavascriptInterface
		public String getSsid2g() {
			return ssid2g;
		}

		public void setSsid2g(String ssid2g) {
			this.ssid2g = ssid2g;
		}

		@JavascriptInterface
		public String getPass2g() {
			return pass2g;
		}

		public void setPass2g(String pass2g) {
			this.pass2g = pass2g;
		}

		@JavascriptInterface
		public String getState5g() {
			return state5g;
		}

		public void setState5g(String state5g) {
			this.state5g = state5g;
		}

		@JavascriptInterface
		public String getSsid5g() {
			return ssid5g;
		}

		public void setSsid5g(String ssid5g) {
			this.ssid5g = ssid5g;
		}

		@JavascriptInterface
		public String getPass5g() {
			return pass5g;
		}

		public void setPass5g(String pass5g) {
			this.pass5g = pass5g;
		}

		/**
		 * Invoked from page script on the WebView's bridge thread rather than the UI thread. Null
		 * or empty bodies are skipped. Otherwise it builds a Message whose map holds the outer
		 * view's context, rs, the HTML and type 0, and hands it to MessageCenter.
		 */
		@JavascriptInterface
		public void addMessageToDb(String htmlBody) {
			if (!TextUtils.isEmpty(htmlBody)) {
				LogUtil.debug(TAG, "addMessageToDb:\n" + htmlBody);
				int what = 2034;
				Message msg = new Message();
				msg.what = what;
				Map<String, Object> msgObj = new HashMap<String, Object>();
				msgObj.put("context", context);
				msgObj.put("rs", rs);
				msgObj.put("htmlBody", htmlBody);
				msgObj.put("type", 0);
				msg.obj = msgObj;
				MessageCenter.getInstance().sendMessage(msg);
			}
		}

	}
}

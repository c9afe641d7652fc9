/*
 * Shows a message in an embedded WebView in one of two ways, chosen by which of data, rs and sm
 * the caller set before calling initLayout. With data and rs, it reads up and down counts from the
 * map, hands them to a bundled asset page through a JavaScript bridge, and once the page has
 * loaded passes the rendered body back through the bridge, which posts it with rs to
 * MessageCenter. With only sm, it renders the stored HTML with scripting off and attaches the
 * inflated view.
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
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class MessageItemInternetFlowView extends LinearLayout{

	public static final String TAG = "MessageItemInternetFlowView";
	private WebView content;
	private Context context;
	private View main;
	private Map<String, String> data;
	private ServiceMessage sm;
	private RouterService rs;
	
	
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
	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	// This constructor skips init, so main and content stay null.
	public MessageItemInternetFlowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public MessageItemInternetFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public MessageItemInternetFlowView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		main = LayoutInflater.from(context).inflate(R.layout.message_item_internet_flow, null);
		initFied();
	}
	
	public void initLayout(){
		// data with rs takes precedence over sm; data without rs and without sm does nothing, and
		// the inflated view is attached only in the sm branch.
		if (data == null && sm == null && rs == null) {
			return;
		}else if(data != null && rs != null){
			firstDisplay();
		}else if(sm != null){
			NoneFirstDisplay();
			// Clearing first keeps repeated calls from stacking copies of main.
			if (getChildCount() > 0) {
				removeAllViews();
			}
			addView(main);
		}
	}
	
	private void NoneFirstDisplay(){
		if (!TextUtils.isEmpty(sm.getmContent())) {
			// Color 0 is fully transparent, so the parent background shows behind the page.
			content.setBackgroundColor(0);
			WebSettings settings = content.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setSupportZoom(true);
			settings.setAppCachePath("%s/luyoubao/version");
			settings.setAppCacheEnabled(true);
			settings.supportMultipleWindows();
			// Stored HTML is shown with scripts off; only the asset page path turns scripting on.
			settings.setJavaScriptEnabled(false);
			settings.setAllowFileAccess(true);
			settings.setAllowFileAccessFromFileURLs(false);
			
			content.loadDataWithBaseURL(null, sm.getmContent(), "text/html", "utf-8", null);
		}
	}
	
	private void firstDisplay(){
		String upStr = "";
		String downStr = "";
		if (data.containsKey("up")) {
			upStr = data.get("up");
		}
		if (data.containsKey("down")) {
			downStr = data.get("down");
		}
		
		int up = 0;
		int down = 0;
		
		if (!TextUtils.isEmpty(upStr)) {
			up = Integer.valueOf(upStr);
		}
		
		if (!TextUtils.isEmpty(downStr)) {
			down = Integer.valueOf(downStr);
		}
		
		// Negative counts are clamped to zero: "-5" for up gives 0, and a missing "down" key also
		// leaves 0. Non-numeric text throws from Integer.valueOf.
		if (up < 0) {
			up = 0;
		}
		
		if (down < 0) {
			down = 0;
		}
		
		InternetFlowData data = new InternetFlowData();
		data.setUp(up);
		data.setDown(down);
		
		content.setBackgroundColor(0);
		WebSettings settings = content.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		settings.supportMultipleWindows();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAppCachePath("%s/luyoubao/version");
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccessFromFileURLs(true);
		// The bridge object is exposed to page script as window.data, which the asset page and the
		// finish callback below both use.
		content.addJavascriptInterface(data, "data");
		
		String path = "file:///android_asset/message_internet_flow.html";
		content.loadUrl(path);
		content.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once the page has rendered, its body HTML is sent back through the bridge to
				// addMessageToDb.
				view.loadUrl("javascript:window.data.addMessageToDb(document.body.innerHTML);");
				super.onPageFinished(view, url);
			}
		});
	}
	
	private void initFied(){
		content = (WebView) main.findViewById(R.id.content);
		content.setClickable(false);
		content.setLongClickable(false);
		content.setFocusable(false);
		content.setFocusableInTouchMode(false);
	}
	
	// Non-static so its methods can reach the outer context and rs; on API 17 and later only the
	// annotated methods are callable from page script, so the setters stay Java-only.
	class InternetFlowData{
		private int up;
		private int down;
		
		@JavascriptInterface
		public int getUp() {
			LogUtil.debug(TAG, "getUp");
			return up;
		}
		public void setUp(int up) {
			this.up = up;
		}
		
		@JavascriptInterface
		public int getDown() {
			LogUtil.debug(TAG, "getDown");
			return down;
		}
		public void setDown(int down) {
			this.down = down;
		}
		
		@JavascriptInterface
		public void addMessageToDb(String htmlBody){
			// Empty bodies are ignored; otherwise the body, context and rs go to MessageCenter in
			// a map, with type 0, under message code 2034.
			if (!TextUtils.isEmpty(htmlBody)) {
				LogUtil.debug(TAG, "addMessageToDb:\n" + htmlBody);
				Message msg = new Message();
				msg.what = 2034;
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

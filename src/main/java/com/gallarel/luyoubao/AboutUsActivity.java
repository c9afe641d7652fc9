/*
 * Contact and community screen: tapping an entry opens the phone dialer, opens an in-app browser
 * page with a title and a fixed address, or shows a QR-code dialog built from a string resource.
 * After the views are bound, initField sizes the QR image as a centred square scaled by screen
 * density.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.util.CommonUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BasicActivity {

	/**
	 * ImageView 二维码
	 */
	@ViewById(R.id.my_qrcode)
	ImageView myQrcode;
	
	@Click(R.id.top_back_btn)
	void doBack(){
		finish();
	}
	
	@Click(R.id.web_click_content)
	void openPhoneClick(){
	     // ACTION_DIAL only fills the dialer with the number from the action_call resource. The
	     // user still places the call, so no call permission is needed.
	     Uri uri = Uri.parse(getResources().getString(R.string.action_call));
	     Intent it = new Intent(Intent.ACTION_DIAL, uri);
	     startActivity(it);
	}
	
	@Click(R.id.weibo_click_content)
	void openWeiboClick(){
	    // Browser pages get the page title under titleContent and the address under url. The three
	    // browser handlers differ only in these two values.
	    Intent intent = new Intent(this,InteralWebBrowerActivity_.class);
	    intent.putExtra("titleContent", getResources().getString(R.string.page_title_weibo));
	    intent.putExtra("url", "http://weibo.com/examplevendor");
	    startActivity(intent);		
	}
	
	@Click(R.id.bbs_click_content)
	void openBbsClick(){
	    Intent intent = new Intent(this,InteralWebBrowerActivity_.class);
	    intent.putExtra("titleContent", getResources().getString(R.string.page_title_bbs));
	    intent.putExtra("url", "http://bbs.vendor.example");
	    startActivity(intent);
	}
	
	@Click(R.id.web_click_icon)
	void openWebClick(){
	    Intent intent = new Intent(this,InteralWebBrowerActivity_.class);
	    intent.putExtra("titleContent", getResources().getString(R.string.page_title_gov));
	    intent.putExtra("url", "http://www.vendor.example");
	    startActivity(intent);
	}
	
	@Click(R.id.web_view_img_container)
	void showGovQrcode(){
		// Each QR handler passes its own string resource to the shared dialog helper. The weixin
		// entry has no browser page, only this dialog.
		CommonUtil.showQrCodeDialog(context, getResources().getString(R.string.qrcode_url_gov));
	}
	
	@Click(R.id.bbs_view_img_container)
	void showBBSQrcode(){
		CommonUtil.showQrCodeDialog(context, getResources().getString(R.string.qrcode_url_bbs));
	}
	
	@Click(R.id.weibo_view_img_container)
	void showWeiboQrcode(){
		CommonUtil.showQrCodeDialog(context, getResources().getString(R.string.qrcode_url_weibo));
	}
	
	@Click(R.id.weixin_click_content)
	void showWeixinQrcode(View view){
		
		CommonUtil.showQrCodeDialog(context, getResources().getString(R.string.qrcode_url_weixin));
	}
	
	@AfterViews
	void initField(){
		CommonUtil.setStatusBarTintColor(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Side length is 800 × density / 4 × 0.618. At density 2 that is 400 × 0.618 = 247.2,
		// truncated to 247 px, and it is used for both width and height so the image stays square.
		int height = (int) (800 * CommonUtil.getScreenDensity(this)/4 * 0.618);
		
		params.gravity = Gravity.CENTER;
		// The top margin is twenty density units, for example 40 px at density 2.
		params.topMargin = (int) (20 * CommonUtil.getScreenDensity(this));
		params.height = height;
		params.width = height;
	
		myQrcode.setLayoutParams(params);
	}
}

/*
 * Settings screen that shows the installed app version, runs a silent upgrade check each time it
 * resumes, and sends row taps to other screens. The contact row opens the about screen, while the
 * FAQ, feedback and buy rows open the in-app browser with a title and a url extra. The upgrade row
 * runs the same check but shows a loading dialog while it works. findNewVersion and getNewTip are
 * public and not called inside this class. AndroidAnnotations binds the views and clicks.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.AppUpgradCheck;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BasicActivity {

    private static final String TAG = "SettingActivity";

    @ViewById(R.id.setting_item_contact_us)
    LinearLayout contactUsItem;

    @ViewById(R.id.setting_item_faq)
    LinearLayout faqItem;

    @ViewById(R.id.setting_item_feedback)
    LinearLayout feedbackItem;

    @ViewById(R.id.setting_item_upgrade)
    LinearLayout upgradItem;

    @ViewById(R.id.new_tip)
    TextView newTip;
    public TextView getNewTip() {
        return newTip;
    }

    @ViewById(R.id.current_version)
    TextView currentVersion;

    @ViewById(R.id.new_version)
    TextView newVersion;

    @Click(R.id.id_page_back_button)
    void doBack() {
        finish();
    }

    @Click(R.id.setting_item_upgrade)
    void doUpgradeCheck() {
        LogUtil.debug(TAG, "doUpgradeCheck");
        versionCheck();
    }

    @Click(R.id.setting_item_contact_us)
    void doContactUs() {
        LogUtil.debug(TAG, "doContactUs");
        // The underscore class is the AndroidAnnotations-generated subclass that actually gets
        // launched.
        Intent intent = new Intent(this, AboutUsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.setting_item_faq)
    void doFaq() {
        LogUtil.debug(TAG, "doFaq");
        // open inner browser
        Intent intent = new Intent(this, InteralWebBrowerActivity_.class);
        // The FAQ, feedback and buy items all pass these same two extras; only the title resource
        // and the url differ.
        intent.putExtra("titleContent", getResources().getString(R.string.page_title_faq));
        intent.putExtra("url", "http://forum.example/thread-9127-1-1.html");
        startActivity(intent);
    }

    @Click(R.id.setting_item_feedback)
    void doFeedback() {
        LogUtil.debug(TAG, "doFeedback");
        // open inner browser
        Intent intent = new Intent(this, InteralWebBrowerActivity_.class);
        intent.putExtra("titleContent", getResources().getString(R.string.page_title_feedback));
        intent.putExtra("url", "http://forum.example/forum-75-1.html");
        startActivity(intent);
    }

    @Click(R.id.buymw)
    void doBuyModou(){
        LogUtil.debug(TAG, "doBuyModou");
        // open inner browser
        Intent intent = new Intent(this, InteralWebBrowerActivity_.class);
        intent.putExtra("titleContent", getResources().getString(R.string.page_title_buy));
        intent.putExtra("url", "http://shop.example");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCurrentVersion();
        // Both steps run on every resume, so returning to this screen refreshes the version text
        // and starts a new background check.
        slienceVersionCheck();
    }

    private void initCurrentVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = CommonUtil.getVersionInfo(context);
            // A versionName of "1.2", for example, gives "魔豆路由宝 1.2".
            currentVersion.setText(String.format("魔豆路由宝 %s", packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, currentVersion keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    private void slienceVersionCheck() {
        AppUpgradCheck check = new AppUpgradCheck(context);
        // Type 1 is the silent check and gets no dialog; versionCheck uses type 2 and attaches
        // one.
        check.setType(1);
        check.start();
    }

    private void versionCheck() {
        AppUpgradCheck check = new AppUpgradCheck(context);
        check.setType(2);
        // The dialog must be set before start so the check can use it from the beginning.
        check.setDialog(CommonUtil.showNormalLoading(context, "版本检查中"));
        check.start();
    }

    public void findNewVersion(String version) {
        try {
            // Any exception is printed and swallowed, so a failed update leaves the tip and
            // version text as they were.
            newTip.setVisibility(View.VISIBLE);
            newVersion.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @AfterViews
    void init() {
        // This runs after the views are bound, once per created activity.
        CommonUtil.setStatusBarTintColor(this);
    }

}

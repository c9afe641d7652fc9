/*
 * Shows a short text message in a dialog that closes itself. The caller sets the text and an
 * optional extra delay before showing. onCreate fills the TextView and registers a show listener
 * that posts a dismiss through MessageCenter, so the countdown starts when the dialog appears, not
 * when it is built. show swallows exceptions, as the other dialogs in this package do.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

public class CustomToastDialog extends Dialog {

    private static final String TAG = CustomToastDialog.class.getSimpleName();

    /**
     * Base delay before the auto-dismiss; durationDelay is added to it, so 1000 + 500 posts the
     * dismiss with a delay of 1500.
     */
    private static final int DURATION = 1000;

    private Context context;
    private String content;
    private int durationDelay = 0;

    /*
        Views
     */
    private TextView toastContent;

    public CustomToastDialog(Context context) {
        super(context);
    }

    public CustomToastDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public CustomToastDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Added to DURATION when the dismiss is posted; a negative value shortens the wait.
     */
    public void setDurationDelay(int durationDelay) {
        this.durationDelay = durationDelay;
    }

    /**
     * Read in onCreate, so it must be set before the first show to appear.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_toast); /*设置要显示的布局文件 */
        init();
    }

    private void init() {
        // initField must run first, because initData writes into the view it looks up.
        initField();
        initData();
        addListener();
    }

    private void initData() {
        try {
            toastContent.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    private void initField() {
        toastContent = (TextView) findViewById(R.id.toast_content);
    }

    private void addListener() {
        addShowListener();
    }

    private void addShowListener() {
        // Registered once in onCreate but fired on every show, so each show posts its own dismiss.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Posts through the shared MessageCenter instance with a delay of DURATION +
                // durationDelay.
                MessageCenter.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CustomToastDialog.this.dismiss();
                    }
                }, DURATION + durationDelay);
            }
        });
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

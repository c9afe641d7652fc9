/*
 * Shows a dialog with release-note text taken from the "release" entry of a map handed over
 * through setData. onCreate sets the layout and then runs init, which binds the views, fills the
 * text and then attaches the listeners. The Close button dismisses the dialog. The Share button
 * joins fixed promotional lines with the release text, cuts the result to a length limit, adds
 * "..." and passes it to CommonUtil.showShareDialog.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.Map;

public class SoftwareReleaseNoteDialog extends Dialog {
    private static final String TAG = SoftwareReleaseNoteDialog.class.getSimpleName();
    private Context context;

    private Map<String, String> data;
    private TextView releaseNote;

    private TextView btnClose;
    private TextView btnShare;

    /**
     * Must be called before the dialog is first shown, because initData reads the map once, during
     * onCreate; later calls do not change the displayed text.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public SoftwareReleaseNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SoftwareReleaseNoteDialog(Context context, int theme) {
        super(context, theme);
        // The share handler passes this context field to CommonUtil.showShareDialog; this
        // constructor is the one that sets it.
        this.context = context;
    }

    public SoftwareReleaseNoteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_software_release_note);

        init();
    }

    /**
     * Views are bound first because both initData and the listeners dereference them.
     */
    private void init() {
        initField();
        initData();
        addListener();
    }

    private void initData() {
        // With no map set, the note keeps whatever text the layout gives it.
        if (data != null) {
            releaseNote.setText(data.get("release"));
        }
    }

    private void initField() {
        btnClose = (TextView) findViewById(R.id.btn_close);
        btnShare = (TextView) findViewById(R.id.btn_share);
        releaseNote = (TextView) findViewById(R.id.release_note);
    }

    private void addListener() {
        addBtnCloseClickListener();
        addBtnShareClickListener();
    }

    private void addBtnShareClickListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder content = new StringBuilder();
                content.append("#魔豆路由宝更新#").append("\n");
                content.append("信或者不信，魔豆路由是个宝；").append("\n");
                content.append("魔豆路由宝，远程控制更友好！").append("\n");
                content.append("完整日志及下载链接：").append("\n");
                content.append("http://bbs.vendor.example/forum-67-1.html").append("\n");
                content.append(data.get("release"));

                // The text is capped at 138 characters and "..." is always appended: a
                // 200-character message becomes 141 characters, and a 100-character one becomes
                // 103.
                if (content.length() > 138) {
                    content.setLength(138);
                }
                content.append("...");
                CommonUtil.showShareDialog(context, null, content.toString());
            }
        });
    }

    private void addBtnCloseClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Displays a QR code for a string inside a dialog. The caller sets the content first; on create,
 * the dialog inflates its layout, finds the image view and passes that view and the content to
 * CreateQRImage. A failure while building the image is printed, and the dialog still opens.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CreateQRImage;

public class CustomQrCodeDialog extends Dialog {

    private Context context;
    private ImageView qrcode;
    private LinearLayout qrContainer;

    /**
     * Read only in onCreate, so it must be set before the first show.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CustomQrCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public CustomQrCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public CustomQrCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate; the lookups in initField only need it to
        // be in place before init runs.
        setContentView(R.layout.dialog_custom_qrcode);
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initField();
        initLayout();
    }

    private void initLayout() {
        try {
            // A new generator is made on each creation; a later setContent call does not redraw
            // the code.
            CreateQRImage qr = new CreateQRImage();
            qr.setCodeView(qrcode);
            qr.createQRImage(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initField() {
        qrContainer = (LinearLayout) findViewById(R.id.qr_container);
        qrcode = (ImageView) findViewById(R.id.qrcode);
    }
}

/*
 * Edits the upload and download speed limits of one device described by a QosSpeedlimitConfigInfo
 * and sends the result as a background task. The caller sets the info before showing. onCreate
 * binds the views and fills in the name, the two numeric fields and their readable hints, then
 * wires up three buttons and two text watchers. Confirm checks that both fields are non-empty,
 * closes the dialog, and starts a set task with ip, mac, up and down; when both values are zero,
 * it uses the removal path instead. Reset closes the dialog and starts removal, and cancel only
 * closes it. A removal is sent only when the info is active.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.background.MatrixQosSpeedlimitRmTask;
import com.gallarel.luyoubao.background.MatrixQosSpeedlimitSetTask;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SpeedlimitSetDialog extends Dialog {

    private static final String TAG = SpeedlimitSetDialog.class.getSimpleName();

    private Context context;
    /**
     * Must be set before show, because initData and both tasks read it. A null value makes
     * initData throw; the throw is caught and the fields stay empty.
     */
    private QosSpeedlimitConfigInfo info;

    /*
        Views
     */
    private TextView deviceName;
    private TextView downloadTip;
    private TextView uploadTip;
    private EditText downloadValue;
    private EditText uploadValue;
    private TextView cancel;
    private TextView confirm;
    private TextView reset;

    public void setInfo(QosSpeedlimitConfigInfo info) {
        this.info = info;
    }

    public SpeedlimitSetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SpeedlimitSetDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public SpeedlimitSetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_device_speedlimit);
        init();
    }

    private void init() {
        initField();
        initData();
        addListener();
    }

    private void initData() {
        try {
            deviceName.setText(info.getName());
            // A value of 0 shows the 不限速 label; any other value is formatted by CommonUtil into an
            // approximate per-second rate.
            downloadTip.setText(info.getDown() == 0 ? "不限速" : String.format("约%s/s", CommonUtil.formatSizeUnitSmallBForSpeedlimit(info.getDown())));
            downloadValue.setText(String.valueOf(info.getDown()));
            // Puts the cursor after the prefilled number.
            downloadValue.setSelection(downloadValue.getText().length());

            uploadTip.setText(info.getUp() == 0 ? "不限速" : String.format("约%s/s", CommonUtil.formatSizeUnitSmallBForSpeedlimit(info.getUp())));
            uploadValue.setText(String.valueOf(info.getUp()));
            uploadValue.setSelection(uploadValue.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    private void initField() {
        deviceName = (TextView) findViewById(R.id.device_name);
        downloadTip = (TextView) findViewById(R.id.download_tip);
        downloadValue = (EditText) findViewById(R.id.download_value);
        uploadTip = (TextView) findViewById(R.id.upload_tip);
        uploadValue = (EditText) findViewById(R.id.upload_value);
        // The confirm action is bound to the btn_login view of this layout.
        confirm = (TextView) findViewById(R.id.btn_login);
        reset = (TextView) findViewById(R.id.btn_reset);
        cancel = (TextView) findViewById(R.id.btn_cancel);
    }

    private void addListener() {
        addConfirmClickListener();
        addResetClickListener();
        // The order of these registrations does not matter; each one attaches to a different view.
        addCancelClickListeer();
        listenDownloadValueChange();
        listenUploadValueChange();
    }

    private void listenDownloadValueChange() {
        downloadValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An emptied field keeps the previous hint. A value that is not numeric, or is
                    // out of int range, throws NumberFormatException; it is caught here, and the
                    // hint also stays.
                    if (!TextUtils.isEmpty(downloadValue.getText())) {
                        downloadTip.setText(Integer.valueOf(downloadValue.getText().toString()) == 0 ? "不限速" :
                                String.format("约%s/s", CommonUtil.formatSizeUnitSmallBForSpeedlimit(Integer.valueOf(downloadValue.getText().toString()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void listenUploadValueChange() {
        uploadValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same rules as the download watcher, applied to the upload field and its
                    // hint.
                    if (!TextUtils.isEmpty(uploadValue.getText())) {
                        uploadTip.setText(Integer.valueOf(uploadValue.getText().toString()) == 0 ? "不限速" :
                                String.format("约%s/s", CommonUtil.formatSizeUnitSmallBForSpeedlimit(Integer.valueOf(uploadValue.getText().toString()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void addResetClickListener() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "button reset clicked");
                // Closes the dialog first and then starts removal; the task receives the dialog's
                // stored context.
                SpeedlimitSetDialog.this.dismiss();
                rmSpeedlimit();
            }
        });
    }

    private void rmSpeedlimit() {
        try {
            // Nothing is sent for an inactive entry.
            if (info.isActive()) {
                Map<String, Object> data = new HashMap<>();
                data.put("ip", info.getIp());
                data.put("mac", info.getMac());
                // A removal request carries ip and mac with both up and down set to 0.
                data.put("up", 0);
                data.put("down", 0);
                MatrixQosSpeedlimitRmTask task = new MatrixQosSpeedlimitRmTask(context);
                task.setPost(data);
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addConfirmClickListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "button confirm clicked");
                // Both fields must be non-empty; otherwise each empty field gets an error, and the
                // dialog stays open.
                if (submitCheck()) {
                    SpeedlimitSetDialog.this.dismiss();
                    setSpeedlimit();
                }
            }
        });
    }

    private boolean submitCheck() {
        // Both checks always run, so two empty fields are marked at once instead of stopping at
        // the first.
        boolean main = true;
        if (TextUtils.isEmpty(downloadValue.getText())) {
            main = false;
            CommonUtil.setError(downloadValue, "下载限速不可为空");
        }
        if (TextUtils.isEmpty(uploadValue.getText())) {
            main = false;
            CommonUtil.setError(uploadValue, "上传限速不可为空");
        }
        return main;
    }

    private void setSpeedlimit() {
        try {
            // Parsing happens after the dismiss; a non-numeric value throws here, is caught, and
            // nothing is sent.
            int up = Integer.valueOf(uploadValue.getText().toString());
            int down = Integer.valueOf(downloadValue.getText().toString());
            // Example: up 0 and down 0 go to removal, while up 0 and down 512 send a set request
            // with up 0 and down 512.
            if (up == 0 && down == 0) {
                rmSpeedlimit();
            } else {
                Map<String, Object> data = new HashMap<>();
                data.put("ip", info.getIp());
                data.put("mac", info.getMac());
                data.put("up", up);
                data.put("down", down);
                MatrixQosSpeedlimitSetTask task = new MatrixQosSpeedlimitSetTask(context);
                task.setPost(data);
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCancelClickListeer() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "button cancel clicked");
                SpeedlimitSetDialog.this.dismiss();
            }
        });
    }
}

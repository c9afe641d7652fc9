/*
 * Edits a router's nickname in a dialog and saves it through SetRouterNickNameTask. The caller
 * sets routerId and nickName and builds the dialog with the (Context, int) constructor, the only
 * one that keeps context. onCreate inflates the layout, binds the views, prefills the field and
 * attaches the confirm and cancel handlers.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.task.SetRouterNickNameTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class EditNickNameDialog extends Dialog {
	private EditText nickNameLayout;
	private TextView confirm;
	private TextView cancel;

	private static final String TAG = EditNickNameDialog.class.getSimpleName();
	private Context context;

	private int routerId;
	private String nickName;
	

	public String getNickName() {
		return nickName;
	}

	public int getRouterId() {
		return routerId;
	}

	public void setRouterId(int routerId) {
		this.routerId = routerId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public EditNickNameDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public EditNickNameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public EditNickNameDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_edit_nickname);
		init();
	};

	private void init() {
		initField();

		initData();

		addListener();

	}

	/**
	 * Prefills the field with nickName and places the cursor at its end. A null nickName throws on
	 * length(), and the catch just logs it.
	 */
	private void initData() {
		try {
			nickNameLayout.setText(nickName);
			nickNameLayout.setSelection(nickName.length());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));

		}
	}

	private void initField() {
		nickNameLayout = (EditText) findViewById(R.id.router_nick_name);

		confirm = (TextView) findViewById(R.id.btn_login);

		cancel = (TextView) findViewById(R.id.btn_cancel);
	}

	private void addListener() {
		addConfirmClickListener();

		addCancelClickListeer();
	}

	private void addConfirmClickListener() {
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "button confirm clicked");
				// Rejects empty and whitespace-only text. For example, three spaces trim to an
				// empty string, so a toast is shown, the stored nickName is restored and the
				// dialog stays open.
				if (TextUtils.isEmpty(nickNameLayout.getText().toString()) || TextUtils.isEmpty(nickNameLayout.getText().toString().trim())) {
					CommonUtil.showCustomToast(context, false, "终端昵称不可为空");
					nickNameLayout.setText(nickName);
					
				} else {
					dismiss();
					saveNickname();
				}
			}
		});
	}

	/**
	 * Sends the untrimmed field text together with routerId, so leading or trailing spaces that
	 * passed validation are saved as typed.
	 */
	protected void saveNickname() {
		SetRouterNickNameTask srnnt = new SetRouterNickNameTask();
		srnnt.setContext(context);
		srnnt.setRouterId(routerId);
		srnnt.setNickname(nickNameLayout.getText().toString());
		srnnt.execute();
	}

	private void addCancelClickListeer() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "button cancel clicked");
				dismiss();
			}
		});
	}

}

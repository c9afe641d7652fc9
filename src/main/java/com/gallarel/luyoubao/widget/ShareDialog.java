/*
 * Previews an optional image and a text. On confirm it closes and opens the system share chooser
 * with an ACTION_SEND intent built from the same two values, while cancel only dismisses. Both
 * values are read in onCreate for the preview and again at tap time for the intent, so setSharePic
 * and setShareText belong before show.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.File;

public class ShareDialog extends Dialog {
	private static final String TAG = "ShareDialog";

	private Context context;
	private String sharePic;
	private ImageView pic;
	private String shareText;
	private TextView content;
	private TextView confirm;
	private TextView cancel;

	public String getSharePic() {
		return sharePic;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		this.init();
	}

	private void init() {
		initField();
		initData();
		addListener();
	}

	/**
	 * A null path, or one that does not decode to an image, gives a null drawable. In that case
	 * the image view is hidden instead of the dialog failing.
	 */
	private void initData() {
		BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable
				.createFromPath(sharePic);
		if (drawable == null) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			pic.setImageDrawable(drawable);
		}
		
		// A null text shows an empty view.
		content.setText(shareText);
	}

	private void initField() {
		pic = (ImageView) findViewById(R.id.share_pic);
		content = (TextView) findViewById(R.id.share_text);
		confirm = (TextView) findViewById(R.id.btn_share_confirm);
		cancel = (TextView) findViewById(R.id.btn_share_cancel);
	}

	private void addListener() {
		addConfirmClickListener();
		addCancelClickListeer();
	}

	private void addConfirmClickListener() {
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "share button confirm clicked");
				
				ShareDialog.this.dismiss();
				
				// The dialog is dismissed before the chooser starts. The chooser is launched with
				// the stored context, so that context must be able to start activities.
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				// The branch depends only on whether sharePic is null, not on whether the preview
				// loaded. A path to a missing file still goes out as an image/png stream even
				// though the preview was hidden.
				if (sharePic == null) {
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					context.startActivity(Intent.createChooser(intent, "分享到"));
				} else {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
							sharePic)));
					context.startActivity(Intent.createChooser(intent, "分享到"));
				}
			}
		});
	}

	private void addCancelClickListeer() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "share button cancel clicked");
				
				ShareDialog.this.dismiss();
			}
		});
	}
}

/*
 * Turns a text into a 400 by 400 black-and-white QR code bitmap and shows it in an ImageView.
 * setCodeView must be called before createQRImage, because createQRImage draws into whatever view
 * is held at that moment and keeps no bitmap of its own.
 */
package com.gallarel.luyoubao.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the QR code of a text into the image view given by setCodeView.
 */
public class CreateQRImage {

	private static final int QR_WIDTH = 400;
	private static final int QR_HEIGHT = 400;

	/**
	 * Stays null until setCodeView runs, and createQRImage then fails with NullPointerException at
	 * its last step.
	 */
	private ImageView codeView;

	public void setCodeView(ImageView codeView) {
		this.codeView = codeView;
	}

	/**
	 * Encodes url as UTF-8; an empty url throws IllegalArgumentException.
	 */
	public void createQRImage(String url) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Without this hint ZXing would not encode the text as UTF-8.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
		int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
		for (int y = 0; y < QR_HEIGHT; y++) {
			for (int x = 0; x < QR_WIDTH; x++) {
				// Row-major packing: for x 3 and y 2 the index is 2 * 400 + 3 = 803.
				pixels[y * QR_WIDTH + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
		// Stride QR_WIDTH matches that packing, with no padding between rows.
		bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		codeView.setImageBitmap(bitmap);
	}
}

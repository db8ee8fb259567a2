/*
 * Converts bitmaps to and from Base64 text: encode writes PNG bytes, and decode accepts text that
 * may carry a prefix ending in a comma.
 */
package com.ic.balipay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64PNG {

	final String TAG = getClass().getName();

	public static String encode(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// encode recycles the bitmap after compressing it, so callers must not use it afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (bmp != null) {
			bmp.recycle();
		}
		String pict = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return pict;
	}

	public static Bitmap decode(String strImage) {
		// Drop a "data:...;base64," prefix if present
		int PICT_FROM = strImage.indexOf(",");
		// With no comma, indexOf returns -1 and substring(0) keeps the whole string.
		String strPICT = strImage.substring(PICT_FROM + 1);
		byte[] decodedString = Base64.decode(strPICT, Base64.URL_SAFE);
		// Bytes that aren't a decodable image make BitmapFactory return null.
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		return decodedByte;
	}
}

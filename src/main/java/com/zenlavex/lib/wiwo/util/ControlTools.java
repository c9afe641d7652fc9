/*
 * Produces random ids and stamps the current session id into copies of outgoing packets.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.lib.wiwo.data.WiwoGlobal;

public class ControlTools {
	private static final String TAG = "ControlTools";
	private static final int SESSIONID_INDEX_START = 18;
	private static final int SESSIONID_INDEX_END = 21;

	public static int getRandomId() {
		// Math.random is always below 1, so the cast gives 1 to 65534 inclusive.
		int random = (int) (Math.random() * 65534 + 1);
		LibLog.d(TAG, "getRandomId()-random[" + random + "]");
		return random;
	}

	public static byte[] updateSessionId(Context mContext, byte[] out) {
		byte[] buf = null;
		if (out != null && out.length > 0) {
			int len = out.length;
			// Bytes 18 to 21 are overwritten, so at least 22 bytes are needed. Shorter or empty
			// input, or a negative session id, returns null. Otherwise the result is a new array,
			// and out is left unchanged.
			if (len >= 22) {
				int mSessionID = WiwoGlobal.getSessionId(mContext);
				if (mSessionID >= 0) {
					buf = new byte[len];
					byte[] mSeqID = Tools.itoReverseb(mSessionID, 4);
					for (int i = 0; i < len; i++) {
						if (i >= SESSIONID_INDEX_START
								&& i <= SESSIONID_INDEX_END) {
							buf[i] = mSeqID[i - SESSIONID_INDEX_START];
						} else {
							buf[i] = out[i];
						}
					}
				}
			}
		}
		return buf;
	}
}

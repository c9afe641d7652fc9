/*
 * Sends UDP datagrams to devices on port 10000 through one shared, non-blocking DatagramChannel
 * that is itself bound to local port 10000. mSend looks up a device uid's address in
 * WiwoGlobal.ipsMap, or uses a fixed address when the cached model is 2, and passes the bytes to
 * udpSend. mSendBroadcast sends to the Wi-Fi subnet broadcast address instead. Both open the
 * channel lazily through initSocket, and getSocketChannel hands the same static channel to other
 * code, so every caller shares it and its local port.
 */
package com.zenlavex.lib.wiwo.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;

public class WiwoSocket {

	private static final String TAG = WiwoSocket.class.getSimpleName();
	/**
	 * Shared by both send paths and by callers of getSocketChannel. Null means the channel is not
	 * yet open or was dropped after a failure, and each send method reopens it on demand.
	 */
	public static DatagramChannel receiveChannel = null;

	public static DatagramChannel getSocketChannel() {
		return receiveChannel;
	}

	/**
	 * Does nothing once receiveChannel is set. If the first bind throws SocketException, setup is
	 * retried once on a new channel; if that also fails, receiveChannel is cleared so a later call
	 * tries again.
	 */
	private static void initSocket() {
		if (receiveChannel == null) {
			try {
				receiveChannel = DatagramChannel.open();
				receiveChannel.configureBlocking(false);
				DatagramSocket mSocket = receiveChannel.socket();
				if (mSocket != null) {
					// Binding to the fixed port 10000 lets only one channel in the process hold
					// it, so a second bind raises the SocketException handled below.
					mSocket.bind(new InetSocketAddress(10000));
				}
			} catch (SocketException e) {
				e.printStackTrace();
				DatagramSocket mSocket = receiveChannel.socket();
				try {
					mSocket.disconnect();
					mSocket.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					receiveChannel = DatagramChannel.open();
					receiveChannel.configureBlocking(false);
					mSocket = receiveChannel.socket();
					mSocket.bind(new InetSocketAddress(10000));
				} catch (IOException ex) {
					ex.printStackTrace();
					try {
						receiveChannel.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					receiveChannel = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int mSend(Context context, byte[] out, String uid) {
		int result = -1;
		if (receiveChannel == null) {
			initSocket();
		}
		// Result codes are -2 for a null payload or an empty uid and -3 when no address is known.
		// Otherwise the result is udpSend's 0 on success or -1 on failure, including when
		// initSocket left the channel null.
		if (out != null && uid != null && uid.length() > 0) {
			String ip = WiwoGlobal.ipsMap.get(uid);
			int model = SocketModelCahce.getModel(context, uid);
			// Only the logging differs: a 24-character uid is logged at debug level, and any other
			// length at error level with the whole address map. Sending continues either way.
			if (uid.length() == 24) {
				LibLog.d(TAG, "mSend()-uid[" + uid + "],model[" + model + "]");
			} else {
				LibLog.e(TAG, "mSend()-uid[" + uid + "],WiwoGlobal.ipsMap["
						+ WiwoGlobal.ipsMap + "]");
			}

			// Socket插座远程模式
			if (model == 2) {
				ip = "203.0.113.10";
			}

			if (ip != null && ip.length() > 0) {
				LibLog.i(TAG, "mSend()-uid[" + uid + "],model[" + model
						+ "],ip[" + ip + "]");
				result = udpSend(out, ip);
			} else {
				LibLog.e(TAG, "mSend()-uid[" + uid + "],ip[" + ip + "]");
				result = -3;
			}
		} else {
			LibLog.e(TAG, "mSend()-out[" + out + "],uid[" + uid + "]");
			result = -2;
		}
		return result;
	}

	public static int mSendBroadcast(WifiManager mWifi, byte[] out, String uid) {
		int result = -1;
		if (receiveChannel == null) {
			initSocket();
		}
		try {
			if (receiveChannel != null) {
				String host = "255.255.255.255";
				// If the subnet broadcast address cannot be worked out, the catch leaves host at
				// 255.255.255.255. For example, getBroadcastAddress returns null without DHCP
				// info, and getHostAddress then throws.
				try {
					InetAddress mBroadcastAddress;
					mBroadcastAddress = getBroadcastAddress(mWifi);
					host = mBroadcastAddress.getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SocketAddress surver = new InetSocketAddress(host, 10000);
				receiveChannel.send(ByteBuffer.wrap(out), surver);
				LibLog.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out)
						+ ",udpHost=" + host.trim() + ",udpPort=10000");
				result = 0;
			} else {
				LibLog.e(TAG, "mSendBroadcast()-receiveChannel为空");
			}
		} catch (ClosedChannelException e) {
			e.printStackTrace();
			// A closed channel is discarded and reopened for later calls, but this send is not
			// retried, so the method still returns -1.
			if (receiveChannel != null) {
				try {
					receiveChannel.close();
					receiveChannel.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				receiveChannel = null;
			}
			initSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static int udpSend(byte[] out, String ip) {
		int result = -1;
		try {
			if (receiveChannel != null) {
				// The destination port is always 10000, the same as the local bind.
				SocketAddress surver = new InetSocketAddress(ip, 10000);
				receiveChannel.send(ByteBuffer.wrap(out), surver);
				LibLog.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out)
						+ ",udpHost=" + ip.trim() + ",udpPort=10000");
				result = 0;
			} else {
				LibLog.e(TAG, "udpSend()-receiveChannel为空，重新获取");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static InetAddress getBroadcastAddress(WifiManager mWifi)
			throws IOException {
		DhcpInfo dhcp = mWifi.getDhcpInfo();
		if (dhcp == null) {
			LibLog.e(TAG, "Could not get dhcp info");
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
}

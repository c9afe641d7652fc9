/*
 * Receives UDP datagrams on a non-blocking channel in one thread and parses them on a second
 * thread that runs its own looper. The constructor registers a broadcast receiver and starts the
 * parsing thread, which stores its Handler in proHandler. run() waits for readable datagrams,
 * copies each one into a fresh array and posts it with its source IP to that handler. progress()
 * checks the header and command, then caches device IPs, updates stored status or the session id,
 * and rebroadcasts the frame. A flag broadcast or the global exit flag stops both threads.
 */
package com.zenlavex.lib.wiwo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * @ClassName: NioReceiveThread
 * @Description: 非阻塞模式下的接收线程
 */
public class NioReceiveThread extends Thread {
	private String TAG = NioReceiveThread.class.getSimpleName();
	public static final String ME = "ReceiveThread";
	/** 用于接收的通道 */
	private static DatagramChannel receiveChannel = null;
	private Context context;
	private GatewayDao mGatewayDao;
	/**
	 * Set only once the parsing thread has prepared its looper, so it can still be null just after
	 * construction; datagrams that arrive while it is null are logged and dropped.
	 */
	private Handler proHandler;

	public NioReceiveThread(Context context, DatagramChannel receiveChannel) {
		this.context = context;
		// Static, so it is shared across instances; if null is passed, run() opens and binds its
		// own channel.
		NioReceiveThread.receiveChannel = receiveChannel;

		BroadcastUtil.recBroadcast(mReceiver, context, ME);

		new PorgressThread().start();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a flag of 258 is acted on; any other value, or a missing extra (-1), is
			// ignored.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 258) {
				LibLog.e(TAG, "onReceive()-退出接收数据线程");
				BroadcastUtil.unregisterBroadcast(mReceiver, context);
				try {
					// Interrupts the receiving thread, which wakes it from select() and makes the
					// loop condition fail.
					interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (proHandler != null) {
						// Quitting the looper ends Looper.loop() in the parsing thread; clearing
						// the field makes the cleanup after run()'s loop skip it.
						Looper looper = proHandler.getLooper();
						looper.quit();
						proHandler.removeCallbacksAndMessages(null);
						proHandler = null;
					}
				} catch (Exception e) {
				}

			}
		}
	};

	public void run() {
		LibLog.d(TAG, "启动了处理数据线程");
		/** 选择器 */
		Selector selector = null;
		try {
			selector = Selector.open();
			// A channel is opened only when none was supplied; a bind failure is printed but the
			// channel is still registered, so it may never become readable.
			if (receiveChannel == null) {
				receiveChannel = DatagramChannel.open();
				// 设置为非阻塞模式，否则网络操作会因为阻塞而不能同时接收和发送数据
				receiveChannel.configureBlocking(false);

				DatagramSocket socket = receiveChannel.socket();

				try {
					// 绑定本机10000端口，用以接收远端数据
					socket.bind(new InetSocketAddress(10000));

				} catch (BindException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
			if (receiveChannel != null) {
				// 注册通道到选择器
				receiveChannel.register(selector, SelectionKey.OP_READ);
			}
			// Publishes the channel to WiwoSocket so sending can use the same socket.
			WiwoSocket.receiveChannel = receiveChannel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 用于打印接收数据的十六进制字符串 */
		StringBuffer stringBuffer = new StringBuffer();
		// One 5 KB buffer is reused for every datagram; a longer datagram has its excess silently
		// discarded by receive().
		byte[] buffer = new byte[5 * 1024];
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		while (!WiwoGlobal.isExitApp && !isInterrupted()) {
			try {
				// With a timeout of 0, select() blocks until a channel is ready, the selector is
				// woken, or the thread is interrupted.
				int nEvent = selector.select(0);// 返回就绪的通道数
				if (nEvent == 0 || nEvent <= 0) {
					continue;
				}
				Iterator<SelectionKey> it = selector.selectedKeys().iterator();
				SelectionKey sk = null;
				while (it.hasNext()) {
					sk = it.next();
					// 处理前从已选择集合中移除
					it.remove();
					if (sk.isReadable()) {// 读取数据
						DatagramChannel datagramChannel = (DatagramChannel) sk.channel();
						InetSocketAddress socketAddress = null;
						String ip = null;
						try {
							// 接收从客户端过来的数据
							socketAddress = (InetSocketAddress) datagramChannel.receive(byteBuffer);
							ip = socketAddress.getAddress().getHostAddress().trim();
						} catch (Exception e) {
						}
						// flip() sets the limit to the bytes received, e.g. a 23-byte datagram
						// gives position 0 and limit 23, so 23 bytes are copied into buf.
						byteBuffer = (ByteBuffer) byteBuffer.flip();
						int enableLen = byteBuffer.limit();
						byte[] buf = new byte[enableLen];
						byteBuffer.get(buf, byteBuffer.position(), byteBuffer.limit());

						if (proHandler != null && enableLen>0) {
							stringBuffer.setLength(0);
							for (int i = 0; i < enableLen; i++) {
								// Reads the backing array directly, which holds the same bytes as
								// buf.
								stringBuffer.append(Integer.toHexString(buffer[i] & 0xff) + ",");
							}
							
							LibLog.i(TAG, "接收到十六进制字符串:" + stringBuffer.toString() + " 数据来自IP:" + ip + ",length=" + enableLen);
							
							Message msg = proHandler.obtainMessage();

							Bundle bundle = msg.getData();
							bundle.putString("ip", ip);
							bundle.putByteArray("buf", buf);
							msg.setData(bundle);
							proHandler.sendMessage(msg);
						} else if (enableLen > 0) {
							LibLog.e(TAG, "run()-proHandler为空");
						}
						// Resets position and limit; without this the next datagram would be
						// written after the current one.
						byteBuffer = (ByteBuffer) byteBuffer.clear();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends the receive loop, including a null selector if opening it
				// failed.
				break;
			}
		}

		if (proHandler != null) {
			Looper looper = proHandler.getLooper();
			looper.quit();
			proHandler = null;
		}
	}

	/**
	 * @param buf 接收到的数据
	 * @param ip 数据来源IP
	 * @Description: 数据解析处理
	 */
	private void progress(byte[] buf, String ip) {
		// Frames shorter than 6 bytes are logged as errors; frames of exactly 6 bytes are dropped
		// silently.
		if (buf == null || buf.length < 6) {
			LibLog.e(TAG, "progress()-接收到的数据长度不对");
			return;
		}
		if (buf.length == 6) {// 6字节数据不处理
			return;
		}
		String HD = StringUtil.bytesToString(buf, 2, 0);
		if (!"hd".equals(HD)) {
			LibLog.e(TAG, "progress()-接收到的数据头错误[" + HD + "]");
			return;
		}

		String CMD = StringUtil.bytesToString(buf, 2, 4);
		int len = StringUtil.byte2Int(buf, 2);
		LibLog.d(TAG, "progress()-CMD[" + CMD + "]");
		if ("qa".equals(CMD) || "qg".equals(CMD)) {
			char tab = (char)(buf[5]&0xff);
			// The tab character is byte 5; a 'g' frame whose length field is 18 is dropped before
			// the 37-byte check.
			if (tab=='g' && len == 18) {
				return;
			}
			if (buf.length < 37) {
				LibLog.e(TAG, "progress()-接收到的数据长度不对");
				return;
			}
			String uid=StringUtil.bytesToHexString(buf, 7, 12).trim();
			LibLog.d(TAG, "progress()-查询查询到设备uid[" + uid +"]");
			String model=StringUtil.bytesToString(buf, 6, 31);
			// Only product types 0 and 1 are cached and rebroadcast.
			int type=AppTool.obtainProduct(model);
			if (type == 0 || type == 1) {
				if (ip != null) {
					ip = ip.trim();
					// Replies from the fixed address are not stored, so ipsMap keeps the last
					// other address seen for that uid.
					if (!ip.equals("203.0.113.10")) {
						WiwoGlobal.ipsMap.put(uid, ip);
						LibLog.i(TAG, "progress()-uid[" + uid + "],ip[" + ip + "]");
					}
				}
				// An 'a' reply goes to the command-wide action, and any other reply goes to the
				// uid-specific action.
				if (tab == 'a') {
					BroadcastUtil.sendBroadcast(context,BroadcastUtil.getAction(null,CMD),uid,buf);
				}else {
					BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid,CMD),uid,buf);
				}
			}else {
				LibLog.e(TAG, "progress()-产品model["+model+"]不处理");
			}
		}else {
			// Every other command needs 18 bytes for the uid; hb and sf read byte 22, so they need
			// 23 bytes, and dn reads byte 19, so it needs 20.
			if (buf.length < 18) {
				LibLog.e(TAG, "progress()-接收到的数据长度不对");
				return;
			}
			String uid=StringUtil.bytesToHexString(buf, 6, 12).trim();
			if (CMD.equals("hb")) {
				if (buf.length < 23) {
					LibLog.e(TAG, "progress()-接收到的数据长度不对");
					return;
				}
				int result=buf[22]&0xff;
				Intent intent = new Intent(BroadcastUtil.getAction(null,CMD));
				intent.putExtra("uid", uid);
				intent.putExtra("result", result);
				BroadcastUtil.sendBroadcast(context, intent);
			}else if (CMD.equals("sf")) {// 设备开关状态
				if (buf.length < 23) {
					LibLog.e(TAG, "progress()-接收到的数据长度不对");
					return;
				}
				int status=buf[22]&0xff;
				Intent intent = new Intent(BroadcastUtil.getAction(null,CMD));
				intent.putExtra("uid", uid);
				intent.putExtra("Status", status);
				BroadcastUtil.sendBroadcast(context, intent);
				LibLog.i(TAG, "progress(sf)-uid[" + uid + "],status[" + status + "]");
				// Created lazily on the first sf frame; it is used only from progress(), which
				// runs on the parsing thread.
				if(mGatewayDao == null){
					mGatewayDao = new GatewayDao(context);
				}
				mGatewayDao.updStatus(uid, status);
			}else if (CMD.equals("di")) {
				// di stores model value 1 for the uid before broadcasting.
				SocketModelCahce.saveModel(context, uid, 1);
				Intent intent = new Intent(BroadcastUtil.getAction(null,CMD));
				intent.putExtra("uid", uid);
				BroadcastUtil.sendBroadcast(context, intent);
			}else if (CMD.equals("dn")) {
				if (buf.length < 20) {
					LibLog.e(TAG, "progress()-接收到的数据长度不对");
					return;
				}
				int type=buf[19]&0xff;
				Intent intent = new Intent(BroadcastUtil.getAction(null,CMD));
				intent.putExtra("uid", uid);
				intent.putExtra("Type", type);
				BroadcastUtil.sendBroadcast(context, intent);
			}else if(CMD.equals("cl")) {
				// The session id is replaced only for frames from the fixed address that are at
				// least 23 bytes long and have a result byte of 0; the frame is broadcast in every
				// case.
				if (ip!=null && ip.equals("203.0.113.10") && buf.length >= 23) {
					int SessionID = StringUtil.bytes2Int2(buf, 18);
					int result=buf[22]&0xff;
					if(result==0){
						LibLog.i(TAG, "progress()-更新sessionId[" + SessionID +"]");
						WiwoGlobal.setSessinoId(context, SessionID);
					}
				}
				BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid,CMD),uid,buf);
			} else {
				LibLog.d(TAG, "progress()-uid:" + uid + ",cmd:" + CMD);
				BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid,CMD),uid,buf);
			}
		}
	}

	/**
	 * The handler is created after Looper.prepare(), so it is bound to this thread, and progress()
	 * calls run one at a time in posting order.
	 */
	private class PorgressThread extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			proHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					byte[] buf = bundle.getByteArray("buf");
					String ip = bundle.getString("ip");
					progress(buf, ip);
				}
			};
			Looper.loop();
		}

	}

}

/*
 * Drives a device's countdown timer through three request chains, all reporting only through the
 * CountDownResult callback. config edits the database row for table 4 and sends it; on success it
 * saves the row and, for type 3, sends a second countdown command. query runs an RtControl read
 * first and answers from the database unless the stored type is 3, when it asks the device. cancel
 * loads the row on a background thread, resets it, then sends the table write followed by a
 * countdown-disable command. The flags and mGateway are instance fields, so calls on one instance
 * share them.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

/**
 * 处理倒计时部分
 * 
 */
public class CountDownManage {
    
	private static final String TAG = CountDownManage.class.getSimpleName();
    
	private Context mContext;
	/**
	 * Set before config's table write so onSuccess can tell that reply from the later
	 * countdown-command reply; only the type 3 branch clears it.
	 */
	private boolean isConfigTm = false;
	/**
	 * True means the next success in cancel is the table-write reply, so a disable command still
	 * has to follow.
	 */
	private boolean isCancelTm = false;
	private RtControl rtControl;
	/**
	 * Row loaded and edited by getConfigCmd and written back to the database by config's success
	 * handler; a later config call on this instance replaces it.
	 */
	private Gateway mGateway;
	private CountDownResult mCountDownResult;
	
	
	public CountDownManage(Context context){
		mContext = context;
	}
	
	/**
	    * 配置倒计时
	    * 
	    * 
	    * @param uid
	    * @param onOff
	    *            开启或者关闭指令,当countDownType为0时这个无效
	    * @param second
	    *            时间 秒单位,当countDownType为0时这个无效
	    * @param countDownType
	    *            倒计时类型0.取消倒计时，1.打开后关闭，2.关闭后打开3送倒计时
	    */
	   public void config(final String uid, final int onOff, final int second, final int countDownType) {
			// The command is null when no row exists for uid, when TableManager returns null or
			// when encoding throws; with a callback set, 13 is reported and nothing is sent.
			final byte[] cmd = getConfigCmd(uid, onOff, second, countDownType);
			if (cmd == null && mCountDownResult != null) {
				mCountDownResult.onConfigResult(uid, 13);
			} else {
				isConfigTm = true;
				BaseControl baseControl = new BaseControl() {

					@Override
					public void onSuccess(String uid, byte[] out) {
						if (isConfigTm) {
						    //更新数据库表
						    if (mGateway != null) {
						        new GatewayDao(mContext).updGateway(mGateway);
						    }
							// Type 3 needs a second round trip; clearing the flag first makes the
							// reply to cdCmd, which reaches this same handler, take the else
							// branch and report 0.
							if (countDownType == 3) {// 下发倒计时
								isConfigTm = false;
								byte[] cdCmd = CmdManage.getCoutdownCmd(uid,
										0, onOff, second,
										WiwoGlobal.getSessionId(mContext));
								control(mContext, uid, cdCmd);
							} else {
								if (mCountDownResult != null) {
									mCountDownResult.onConfigResult(uid, 0);
								}
							}

						} else {
							if (mCountDownResult != null) {
								mCountDownResult.onConfigResult(uid, 0);
							}
						}

					}

					@Override
					public void onFailure(String uid, int ret) {
						if (mCountDownResult != null) {
							mCountDownResult.onConfigResult(uid, ret);
						}
					}
				};
				baseControl.control(mContext, uid, cmd);
			}
	   }

	   /**
	    * 查询设备的倒计时状态
	    * 
	    * @param uid
	    */
	   public void query(final String uid) {
	       // 读插座系统表，判断倒计时类型，如果是开启或关闭后则返回结果，否则下发读指令，根据返回值取剩于秒数和类型
		   rtControl = new RtControl() {

			@Override
			public void onRtResult(final String rtUid, int result) {
				LibLog.d(TAG, "onRtResult()-rtUid[" + rtUid + "],result["
						+ result + "]");
				// Only a result of 255 consults the stored row; any other result goes straight to
				// asking the device.
				if (result == 255) {
					Gateway gateway = new GatewayDao(mContext).queryGatewayByUid(rtUid);
					LibLog.d(TAG, "onRtResult()-读完插座系统表，判断倒计时类型，如果是开启或关闭后则返回结果gateway["+gateway+"]");
					if (gateway == null) {
						if (mCountDownResult != null) {
							mCountDownResult.onQueryResult(rtUid, 13,
									-1, -1, -1);
						}
						return;
					}
					int countDowntype = gateway.getCountdownType();
					// Types 0, 1 and 2 are answered from the stored command and seconds; only type
					// 3 needs the live read below.
					if (countDowntype != 3) {
						if (mCountDownResult != null) {
							mCountDownResult.onQueryResult(rtUid, 0,
									gateway.getCommand(), gateway.getSecond(), countDowntype);
						}
						return;
					}
				}
				byte[] cdCmd = CmdManage.getCoutdownCmd(uid, 1, -1, -1,WiwoGlobal.getSessionId(mContext));
				BaseControl bc = new BaseControl() {

					@Override
					public void onSuccess(String address, byte[] out) {
			               int command = 0;
			               // The int at offset 2 gates how far the reply is parsed: a value of 24
			               // yields the command byte at offset 23 but leaves seconds at 0, and
			               // only values above 25 also read seconds from offset 24.
			               int timer = StringUtil.byte2Int(out, 2);
			               if (timer > 23) {
			                   command = out[23] & 0xff;
			               }
			               int second = 0;
			               if (timer > 25) {
			                   second = StringUtil.byte2Int2(out, 24);
			               }
						if (mCountDownResult != null) {
							mCountDownResult.onQueryResult(address, 0,
									command, second, 3);
						}
					}

					@Override
					public void onFailure(String address, int ret) {
						if (mCountDownResult != null) {
							mCountDownResult.onQueryResult(address, ret,
									-1, -1, -1);
						}
					}
				};
				bc.control(mContext, uid, cdCmd);
			}
		};
		rtControl.rt(mContext, uid, 4);
		}

   /**
    * 取消设备上的倒计时
    * 
    * @param uid
    */
    public void cancel(final String uid) {
    	isCancelTm = true;
       // 更新倒计时类型,具体下列操作：
       // 查询插座系统表的数据，把剩于的秒数和开关指令设置为255(既 读出来的就是255)，倒计时类型设置为0，再下发整帖给插座更新系统表
       // 再下发倒计时指令：（0:禁用1:启用） ，命令，秒数，开
    	final BaseControl baseControl = new BaseControl() {

			@Override
			public void onSuccess(String uid, byte[] out) {
				LibLog.i(TAG, "onSuccess()-uid:" + uid+",isCancelTm:"+isCancelTm);
				if (isCancelTm) {
					// Cleared before resending through this same control, so the reply to the
					// disable command takes the else branch and reports 0.
					isCancelTm = false;
					byte[] cdCmd = CmdManage.getCoutdownCmd(uid, 0,
							-1, 0, WiwoGlobal.getSessionId(mContext));
					control(mContext, uid, cdCmd);

				} else {
					if (mCountDownResult != null) {
						mCountDownResult.onCancelResult(uid, 0);
					}
				}				
				
			}

			@Override
			public void onFailure(String uid, int ret) {
				if (mCountDownResult != null) {
					mCountDownResult.onCancelResult(uid, ret);
				}							
				
			}
		};

        // The database read runs in doInBackground; onPostExecute then builds and sends the table
        // write, and every failure there is reported as onCancelResult(uid, 13).
        new AsyncTask<Void, Void, Gateway>() {

			@Override
			protected Gateway doInBackground(Void... params) {

				Gateway gateway = new GatewayDao(mContext).queryGatewayByUid(uid);
				return gateway;
			}

			@Override
			protected void onPostExecute(Gateway result) {
				if (result == null) {
					if(mCountDownResult!= null){
						mCountDownResult.onCancelResult(uid, 13);
					}
				} else {
					result.setCountdownType(0);
					result.setCommand(-1);
					result.setSecond(0);

					try {
						TableManager tableManager = new TableManager();
						byte[] tmCmd = tableManager.getModifyTableCmd(
								1, result,
								TableUtil.getTableNameByTableNo(4));
						if (tmCmd == null) {
							LibLog.e(TAG, "cancel()-uid[" + uid + "]获取不到修改插座系统表指令");
							if(mCountDownResult!= null){
								mCountDownResult.onCancelResult(uid, 13);
							}
						} else {
							baseControl.control(mContext, uid, tmCmd);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();						
						if(mCountDownResult!= null){
							mCountDownResult.onCancelResult(uid, 13);
						}						
					}
				}
			}
		}.execute();
    }

	private byte[] getConfigCmd(final String uid, final int onOff,final int second, final int countDownType) {
		mGateway = new GatewayDao(mContext).queryGatewayByUid(uid);
		byte[] cmd = null;
		if (mGateway != null) {
			// Only type 0 resets command and seconds, and only 1 or 2 copy onOff and second; type
			// 3 or any other value leaves the stored fields unchanged.
			if (countDownType == 0) {
				mGateway.setCountdownType(countDownType);
				mGateway.setCommand(-1);
				mGateway.setSecond(0);
			} else if (countDownType == 1
					|| countDownType == 2) {
				mGateway.setCountdownType(countDownType);
				mGateway.setCommand(onOff);
				mGateway.setSecond(second);
			}
			try {
				TableManager tableManager = new TableManager();
				cmd = tableManager.getModifyTableCmd(1,
						mGateway,
						TableUtil.getTableNameByTableNo(4));
				if (cmd == null) {
					LibLog.e(TAG, "getConfigCmd()-uid[" + uid + "]获取不到修改插座系统表指令");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return cmd;
	}

	public void setOnCountDownResult(CountDownResult countDownResult) {
		mCountDownResult = countDownResult;
	}

	/**
	 * ret is 0 on success and 13 when this class cannot find the row or build the command; other
	 * values come from the control's onFailure, and query failures pass -1 for command, second and
	 * type.
	 */
	public interface CountDownResult {
	    /**
	     * 配置倒计时结果回调
	     * @param uid 模块UID
	     * @param ret 状态码
	     */
		public void onConfigResult(String uid, int ret);

	    /**
	     * 查询倒计时结果回调
	     * @param uid 模块UID
	     * @param ret 状态码
	     * @param command 关闭指令
	     * @param second 关闭的时间
	     * @param countdownType 倒计时类型
	     */
		public void onQueryResult(String uid, int ret, int command, int second, int countdownType);
		
		/**
		 * 取消倒计时回调
		 * @param uid 模块uid
		 * @param ret 状态码
		 */
		public void onCancelResult(String uid, int ret);

	}	
}

/*
 * Logs in to a set of gateways, either the given uids or all uids stored in GatewayDao, starting
 * every login at once and reporting a result per uid plus a finish event. Each uid first goes
 * through Reconnect, and on success through an RtControl request. Each outcome is added to the
 * success or failure list and written to WiwoService.DEVICE_STATUS_MAP: 3 after a reconnect, 4 for
 * a failed reconnect, then 5 or 6 after rt. loadStatus calls onLoginFinish when the two list sizes
 * add up to uidCount, and cancel sets a flag that makes later callbacks return without acting.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 登入类<br/>
 * 未刷新成功的rtUid放在failureUids中,成功的在successUids中<br/>
 */

public class Login {
	private static final String TAG = Login.class.getSimpleName();
	private LoginListener mLoadDataListener;
	private Context mContext;
	/**
	 * Replaced by the argument to login, or by the DAO query when that argument is null.
	 */
	private List<String> mUids = new ArrayList<String>();
	private List<String> mSuccessUids = new LinkedList<String>();
	private List<String> mFailureUids = new LinkedList<String>();
	/**
	 * The number of results expected; it is set before any reconnect starts.
	 */
	private int uidCount;
	private boolean isCancel;

	public Login(Context context) {
		this.mContext = context;
		isCancel = false;
	}

	/**
	 * Login.
	 * 登陆数据库里的所有网关设备
	 */
	public void login() {
		// A null list means all uids from GatewayDao, looked up on the worker thread.
		login(null);
	}

	/**
	 * Login.
	 * 登陆指定的网关设备
	 *
	 * @param uids 指定的uid
	 */
	public void login(List<String> uids) {
		this.mUids = uids;
		isCancel = false;
		// The lists are cleared so results from an earlier run are not counted toward this one.
		mSuccessUids.clear();
		mFailureUids.clear();
		LibLog.d(TAG, "login()-uids:" + uids);
		new Thread() {
			@Override
			public void run() {
				if (mUids == null) {
					GatewayDao gatewayDao = new GatewayDao(mContext);
					mUids = gatewayDao.queryUids();
				}
				uidCount = mUids.size();
				load(mUids);
			}
		}.start();
	}

	/**
	 * 加载数据
	 *
	 * @param uids uids
	 */
	private void load(List<String> uids) {
        // Network status is mapped to a socket model: 0 and -1 keep model 1, and any other value
        // gives 2, so for example 3 gives 2.
        int netStatus = NetUtil.checkNet(mContext);
        int model = 1;
        if (netStatus == 0) {
            model = 1;
        } else if (netStatus != -1) {
            model = 2;
        }
        if (uids != null) {
            String[] ids = new String[uids.size()];
            uids.toArray(ids);
            // The model is saved for every uid before their reconnects start.
            SocketModelCahce.saveModels(mContext, ids, model);
        }
        // With an empty list uidCount is 0, so this call reports finish at once; with uids it
        // reports only when the counts already match.
        loadStatus();
        for (final String uid : uids) {
            Reconnect reconnect = new Reconnect() {
                @Override
                public void onReconnectResult(String mUid, int result) {
                    LibLog.d(TAG, "onReconnectResult()-reUid:" + mUid + ",result:" + result);
                    if (!isCancel) {
					// A successful reconnect is not counted yet; the uid counts only once rt
					// answers.
					if (result == 0) {
						rt(mUid);
						WiwoService.DEVICE_STATUS_MAP.put(mUid, 3);
					} else {
						if (mLoadDataListener != null) {
							mLoadDataListener.onLoginResult(mUid, result);
						}
						// Failures are added under the same Login lock that the rt callback uses.
						synchronized (Login.this) {
							mFailureUids.add(mUid);
							loadStatus();
						}
						WiwoService.DEVICE_STATUS_MAP.put(mUid, 4);
					}
				}
			}
			};
			// Each reconnect starts without waiting for the previous one, so results may arrive in
			// any order.
			reconnect.startReconnect(mContext, uid, true);
		}
	}

	/**
	 * rt
	 *
	 * @param aUid aUid
	 */
	private void rt(String aUid) {
		RtControl rtControl = new RtControl() {
			@Override
			public void onRtResult(String rtUid, int result) {
				LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
				if (isCancel) {
					return;
				}
				// The status becomes 5 when rt succeeds and 6 otherwise.
				WiwoService.DEVICE_STATUS_MAP.put(rtUid, result == 0 ? 5 : 6);
				if (mLoadDataListener != null) {
					mLoadDataListener.onLoginResult(rtUid, result);
				}
				// The lists are plain LinkedLists that callbacks can add to from different
				// threads, so the add and the count check run under the Login lock.
				synchronized (Login.this) {
					if (result == 0) {
						mSuccessUids.add(rtUid);
					} else {
						mFailureUids.add(rtUid);
					}
					loadStatus();
				}
			}
		};
		// The rt request is made with argument 1.
		rtControl.rt(mContext, aUid, 1);
	}

	/**
	 * Cancel.
	 * 取消登陆
	 */
	public void cancel() {
		// cancel clears the lists but leaves uidCount; callbacks arriving afterwards return before
		// touching the lists.
		isCancel = true;
		mSuccessUids.clear();
		mFailureUids.clear();
	}

	

	/**
	 * 加载状态
	 */
	private void loadStatus() {
		if (uidCount == 0) {
			if (mLoadDataListener != null) {
				mLoadDataListener.onLoginFinish();
			}
		} else if (uidCount == (mSuccessUids.size() + mFailureUids.size())) {
			LibLog.i(TAG, "loadStatus()-load finish");
			if (mLoadDataListener != null) {
				mLoadDataListener.onLoginFinish();
			}
		}

	}

	/**
	 * Sets load data listener.
	 *
	 * @param loadDataListener the load data listener
	 */
	public void setLoginDataListener(LoginListener loadDataListener) {
		this.mLoadDataListener = loadDataListener;
	}

	/**
	 * The interface Login listener.
	 * 登陆回调
	 */
	public interface LoginListener {
		/**
         * On login result.
         * 登陆结果回调.
         *
         * @param uid    the uid
         * @param result the result
         */
        void onLoginResult(String uid, int result);

        /**
         * On login finish.
         * 登陆完成.
         * 登陆完成，包括登陆失败的网关设备，和登陆成功的网关设备
         */
        void onLoginFinish();

    }
}

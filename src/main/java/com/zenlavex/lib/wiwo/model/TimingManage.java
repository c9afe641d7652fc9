/*
 * Keeps a gateway's timing tasks in step between the device and the local timing table: add,
 * modify and delete build a table-change command, send it through one shared BaseControl, and
 * write the local database only after the device accepts it. Stored rows are read on an AsyncTask
 * background thread, then the command is built and sent from onPostExecute. The shared BaseControl
 * handlers turn each success or failure code into one result for the registered listener. The
 * fields timingAction, mTiming, mOldTiming and mDeleteTimingNo describe one operation at a time,
 * so starting another before the previous result arrives replaces them. A rejected add (253)
 * triggers one table read and a retry.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.TaskType;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.TableUtil;
import com.zenlavex.lib.wiwo.util.Tools;
import com.zenlavex.lib.wiwo.util.WeekUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TimingManage {

	private static final String TAG = TimingManage.class.getSimpleName();
	private Context mContext;
	/**
	 * Chooses which local write onSuccess performs and how onFailure treats a 250 reply.
	 */
	private int timingAction;//0添加1修改2删除
	/**
	 * Timing being added; doAdd fills in its device number before it is sent and inserted.
	 */
	private Timing mTiming;
	// 添加失败(253)后读表，再重新添加，只读一次
	private boolean isReadTable = false;
	private String mUid;
	private TimingDao mTimingDao;
	/**
	 * Stored timing after the caller's edits; written back locally only when the device accepts
	 * the modify.
	 */
	private Timing mOldTiming;
	/**
	 * Row number removed locally after a successful delete or any 250 reply; initModify also sets
	 * it, so a 250 during modify removes the edited row.
	 */
	private int mDeleteTimingNo;
	private BaseControl mBaseControl;
	/**
	 * May stay null, in which case results are dropped.
	 */
	private TimingManageResult mTimingManageResult;

	public interface TimingManageResult {
		void onTimingManageResult(String uid, final int result);
	}

	/**
	 * Every operation on this instance reports through the single BaseControl created here.
	 */
	public TimingManage(Context context, String uid) {
		mContext = context;
		mUid = uid;
		mTimingDao = new TimingDao(context);
		mBaseControl = new BaseControl() {

			@Override
			public void onSuccess(String uid, byte[] out) {
				// The database write runs off the main thread, and the listener hears 0 only after
				// it finishes.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						switch (timingAction) {
						case 0:
							mTimingDao.insTiming(mTiming);
							break;
						case 1:
							mTimingDao.updTiming(mOldTiming);
							break;
						case 2:
							mTimingDao.delTimingByUid(mUid, mDeleteTimingNo);
							break;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						callback(0);
					}
				}.execute();
			}

			@Override
			public void onFailure(final String uid, int errorCode) {
				// Retries at most once per add: initAdd clears isReadTable, and onRtResult sets it
				// before retrying, so a second 253 falls to the final branch.
				if (timingAction == 0 && errorCode == 253 && !isReadTable) {
					// 读表成功后重新添加任务
					new RtControl() {

						@Override
						public void onRtResult(String uid, int isSuccess) {
							// Set before doAdd so the retried add cannot start another table read.
							isReadTable = true;
							if (isSuccess == 0) {
								doAdd();
							} else {
								callback(isSuccess);
							}
						}

					}.rt(mContext, uid, 3);
				} else if (errorCode == 250) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							mTimingDao.delTimingByUid(mUid, mDeleteTimingNo);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (timingAction == 1) {// 修改任务时任务不存在返回250.需要本地删除后，返回修改失败
								callback(errorCode);
							} else {// 删除时任务不存在也回调成功
								callback(0);
							}
						}
					}.execute();

				} else {
					// Any other code, including a second 253, is passed to the listener unchanged.
					callback(errorCode);
				}
			}
		};
	}

	/**
	 * 添加定时任务
	 * 
	 * @param name
	 *            定时器的名字
	 * @param year
	 *            时间信息 年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param onOff
	 *            命令：0关1开
	 * @param taskType
	 *            RF定时或IR定时
	 */
	public void add(String name, int year, int month, int day, int hour,
			int minute, int second, int onOff, TaskType taskType) {
		// One-shot timing: the date is given and no week days are passed.
		initAdd(name, year, month, day, hour, minute, second, onOff, taskType, null);
	}

	/**
	 * 添加循环定时任务
	 * 
	 * @param name
	 *            定时器的名字
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param onOff
	 *            命令：0关1开
	 * @param taskType
	 *            RF定时或IR定时
	 * @param weeks
	 *            星期
	 */
	public void addWeek(String name, int hour, int minute, int second,
			int onOff, TaskType taskType, int... weeks) {
		// Repeating timing: year, month and day stay 0 and only the week days and time of day
		// matter.
		initAdd(name, 0, 0, 0, hour, minute, second, onOff, taskType, weeks);
	}

	/**
	 * 修改定时任务
	 * 
	 * @param timingNo
	 *            定时器在设备上的编号
	 * @param name
	 *            定时器的名字
	 * @param year
	 *            时间信息 年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param onOff
	 *            命令：0关1开
	 * 
	 * @param weeks
	 *            星期
	 */
	public void modify(final int timingNo, final String name, final int year,
			final int month, final int day, final int hour, final int minute,
			final int second, final int onOff, final int... weeks) {
		// If no stored row has timingNo, the listener gets 250 and nothing is sent to the device.
		new AsyncTask<Void, Void, Timing>() {

			@Override
			protected Timing doInBackground(Void... params) {
				return getTiming(timingNo);
			}

			@Override
			protected void onPostExecute(Timing oldTiming) {
				if (oldTiming == null) {
					callback(250);
				} else {
					oldTiming.setName(name);
					oldTiming.setYear(year);
					oldTiming.setMonth(month);
					oldTiming.setDay(day);
					oldTiming.setHour(hour);
					oldTiming.setMinute(minute);
					oldTiming.setSecond(second);
					// Command is kept as a decimal string, e.g. onOff 1 becomes "1".
					oldTiming.setCommand(String.valueOf(onOff));
					int week = WeekUtil.parseWeeks(weeks);
					oldTiming.setWeek(week);
					initModify(oldTiming);
				}
			}
		}.execute();
	}

	/**
	 * 修改定时任务的名称
	 * 
	 * @param timingNo
	 *            定时器在设备上的编号
	 * @param name
	 *            定时器的名字
	 */
	public void modifyName(final int timingNo, final String name) {
		// Only the name changes; every other stored field is sent as it was.
		new AsyncTask<Void, Void, Timing>() {

			@Override
			protected Timing doInBackground(Void... params) {
				return getTiming(timingNo);
			}

			@Override
			protected void onPostExecute(Timing oldTiming) {
				if (oldTiming == null) {
					callback(250);
				} else {
					oldTiming.setName(name);
					initModify(oldTiming);
				}
			}
		}.execute();
	}

	/**
	 * 修改定时任务的操作
	 * 
	 * @param timingNo
	 *            定时器在设备上的编号
	 * @param onOff
	 *            命令：0关1开
	 */
	public void modifyCommand(final int timingNo, final int onOff) {
		new AsyncTask<Void, Void, Timing>() {

			@Override
			protected Timing doInBackground(Void... params) {
				return getTiming(timingNo);
			}

			@Override
			protected void onPostExecute(Timing oldTiming) {
				if (oldTiming == null) {
					callback(250);
				} else {
					oldTiming.setCommand(String.valueOf(onOff));
					initModify(oldTiming);
				}
			}
		}.execute();
	}

	/**
	 * 修改循环定时任务
	 * 
	 * @param timingNo
	 *            定时器在设备上的编号
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param onOff
	 *            命令：0关1开
	 * @param weeks
	 *            星期
	 */
	public void modifyWeek(final int timingNo, final int hour,
			final int minute, final int second, final int onOff, final int... weeks) {
		// Keeps the stored name and date fields and replaces only time of day, command and week
		// days.
		new AsyncTask<Void, Void, Timing>() {

			@Override
			protected Timing doInBackground(Void... params) {
				return getTiming(timingNo);
			}

			@Override
			protected void onPostExecute(Timing oldTiming) {
				if (oldTiming == null) {
					callback(250);
				} else {
					oldTiming.setHour(hour);
					oldTiming.setMinute(minute);
					oldTiming.setSecond(second);
					oldTiming.setCommand(String.valueOf(onOff));
					int week = WeekUtil.parseWeeks(weeks);
					oldTiming.setWeek(week);
					initModify(oldTiming);
				}
			}
		}.execute();
	}

	/**
	 * 删除定时任务
	 * 
	 * @param timingNo
	 *            定时器在设备上的编号
	 */
	public void delete(final int timingNo) {
		// Set before the background task because onSuccess and onFailure read these fields.
		this.mDeleteTimingNo = timingNo;
		timingAction = 2;
		new AsyncTask<Void, Void, Timing>() {

			@Override
			protected Timing doInBackground(Void... params) {
				return mTimingDao.queryTimingByUidAndTimingNo(mUid,
						mDeleteTimingNo);
			}

			@Override
			protected void onPostExecute(Timing deleteTiming) {
				try {
					// Action 2 is the delete form of the table command, built from the stored row
					// for this number.
					byte[] out = new TableManager().getModifyTableCmd(
							2, deleteTiming,
							TableUtil.getTableNameByTableNo(3));
					mBaseControl.control(mContext, mUid, out);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Encoding failure is reported as 13 and nothing is sent.
					callback(13);
				}
			}
		}.execute();
	}

	/**
	 * @return 所有定时任务
	 */
	public List<Timing> getAllTimings() {
		// These queries run synchronously on the calling thread, unlike the device operations
		// above.
		return new TimingDao(mContext).queryAllTiming();
	}

	/**
	 * @return 获取该网关下所有定时任务
	 */
	public List<Timing> getTimings(String uid) {
		return new TimingDao(mContext).queryAllTimingByUid(uid);
	}

	/**
	 * @return 获取该网关下指定设备的定时任务
	 */
	public List<Timing> getTimings(String uid, int deviceIndex) {
		return new TimingDao(mContext).queryAllTiming(uid, deviceIndex);
	}

	private void initAdd(String name, int year, int month, int day, int hour,
			int minute, int second, int onOff, TaskType taskType,
			int... weeks) {
		// Cleared for each new add so that add may use its one table-read retry.
		isReadTable = false;
		timingAction = 0;
		mTiming = new Timing();
		mTiming.setUid(mUid);
		mTiming.setName(name);
		mTiming.setYear(year);
		mTiming.setMonth(month);
		mTiming.setDay(day);
		mTiming.setHour(hour);
		mTiming.setMinute(minute);
		mTiming.setSecond(second);
		mTiming.setCommand(String.valueOf(onOff));
		// IR maps to 1, RF to 0 and any other type to -1; doAdd may still force -1 for a gateway
		// whose product is unknown.
		if (taskType==TaskType.ALLONE_IR) {
			mTiming.setTaskType(1);
		}else if(taskType==TaskType.ALLONE_RF) {
			mTiming.setTaskType(0);
		}else {
			mTiming.setTaskType(-1);
		}
		
		int week = WeekUtil.parseWeeks(weeks);
		mTiming.setWeek(week);
		doAdd();
	}

	private void doAdd() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				int result = 0;
				// At most 10 timings per uid: with 10 already stored, the listener gets 10 and no
				// command is sent.
				if (!isMaxTiming(mUid)) {
					
					// 未知产品的网关不区分定时类型
					Gateway gateway = new GatewayDao(mContext).queryGatewayByUid(mUid);
					if (gateway != null) {
						String type=gateway.getModel();
						int model=AppTool.obtainProduct(type);
						// A model that obtainProduct maps to -1 drops the IR/RF distinction by
						// setting task type -1.
						if (model==-1) {
							mTiming.setTaskType(-1);
						}
					}
					
					// The new number is chosen from the numbers of every stored timing, not only
					// this uid's.
					int timingNo = Tools.getAvailableIndex(mTimingDao
							.queryAllTimingNos());
					mTiming.setTimingNo(timingNo);
					result = 0;
				} else {
					result = 10;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs again on the 253 retry, so the timing number is chosen anew after the table
				// read.
				if (result == 0) {
					try {
						byte[] out = new TableManager().getModifyTableCmd(
								0, mTiming, 
								TableUtil.getTableNameByTableNo(3));
						mBaseControl.control(mContext, mUid, out);
					} catch (UnsupportedEncodingException e) {
						callback(13);
						e.printStackTrace();
					}
				} else {
					callback(result);
				}
			}

		}.execute();
	}

	private boolean isMaxTiming(String uid) {
		return mTimingDao.queryTimingNum(uid) >= 10;
	}

	/**
	 * Called from onPostExecute, so the state below is set on the main thread before the command
	 * goes out.
	 */
	private void initModify(Timing oldTiming) {
		mOldTiming = oldTiming;
		mDeleteTimingNo = oldTiming.getTimingNo();
		timingAction = 1;
		LibLog.d(TAG, "initModify()-oldTiming:" + oldTiming);
		try {
			byte[] out = new TableManager().getModifyTableCmd(1,
					oldTiming, TableUtil.getTableNameByTableNo(3));
			mBaseControl.control(mContext, mUid, out);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback(13);
		}
	}

	private Timing getTiming(int timingNo) {
		return mTimingDao.queryTimingByUidAndTimingNo(mUid, timingNo);
	}
	
	/**
	 * Without a registered listener the result is discarded.
	 */
	private void callback(final int result){
		if (mTimingManageResult != null) {
			mTimingManageResult.onTimingManageResult(mUid, result);
		}
	}
	
	/**
	 * Register before starting an operation, because results are not queued.
	 */
	public void setOnTimingManageResult(TimingManageResult timingManageResult){
		mTimingManageResult = timingManageResult;
	}

}

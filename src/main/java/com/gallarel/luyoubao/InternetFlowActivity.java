/*
 * Shows live router traffic as two HTML charts plus text labels, and lets the user share the
 * screen. When the router type is MATRIX, a background thread polls the router's traffic API every
 * stepSeconds. It turns the cumulative up/down counters into per-second rates and posts
 * updateStatusText to the UI thread. Both WebViews reach back into this activity through the
 * "modouJs" bridge to read the rate history and the totals. onDestroy stops the polling loop.
 */
package com.gallarel.luyoubao;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.TitleView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InternetFlowActivity extends BasicActivity {
	private static final String TAG = InternetFlowActivity.class
			.getSimpleName();
	private Thread statusThread;
	private TitleView title;
	private WebView speedChart;
	private WebView flowChart;
	private TextView uploadSpeed;
	private TextView downloadSpeed;
	private TextView uploadflow;
	private TextView downloadflow;
	private SoundPool soundPool;
	private TextView btnShare;
	private LinearLayout mainLayout;

	// 用于展示线性图表的数据
	private StringBuilder downloadStr = new StringBuilder();
	/**
	 * Each update appends the rate and a comma, so the history grows by one "n," entry per poll
	 * until the chart page calls resetSpeedData.
	 */
	private StringBuilder uploadStr = new StringBuilder();

	// 用于展示饼装图的数据
	private int up = 0;
	/**
	 * up/down hold the latest per-second rates; tmpUp/tmpDown hold the last cumulative counters
	 * read, and stay 0 until the first successful poll.
	 */
	private int down = 0;
	private int tmpUp = 0;
	private int tmpDown = 0;

	/**
	 * The value is in milliseconds: it is passed straight to Thread.sleep, and the rate divisor is
	 * stepSeconds / 1000 = 3.
	 */
	private int stepSeconds = 3000;// 每3秒读取一次网速和流量

	/**
	 * Polling loop flag; stopStatusThread clears it before interrupting the thread so the loop
	 * exits after waking.
	 */
	private boolean needCircle = true;

	/**
	 * Sample ids returned by SoundPool.load and later passed to CommonUtil.playSound.
	 */
	private int successSound = 0;
	private int failureSound = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_flow);
		init();
	}

	private void init() {
		initField();
		initSpeedChart();
		initFlowChart();
		addListener();
		initData();
	}

	private void initSpeedChart() {
		speedChart.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to the page's JavaScript as "modouJs", so the chart can call the
		// @JavascriptInterface getters below.
		speedChart.addJavascriptInterface(this, "modouJs");
		// 以html添加网速线性图
		speedChart.loadUrl(getResources().getString(
				R.string.file_path_line_chart));
	}

	private void initFlowChart() {
		flowChart.getSettings().setJavaScriptEnabled(true);
		flowChart.addJavascriptInterface(this, "modouJs");
		// 以html添加流量饼状图
		flowChart.loadUrl(getResources().getString(R.string.file_path_pie_chart));
	}

	private void addListener() {
		addBtnShareClickListener();
		addBtnShareLongClickListener();
	}

	private void addBtnShareClickListener() {
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWithScreenCapture();
			}

		});
	}

	/**
	 * Opens the share dialog with a null image path, so only the text resource is shared.
	 */
	protected void shareOnlytext() {
		CommonUtil.showShareDialog(context, null, getResources().getString(
				R.string.shart_content_txt));
	}

	private void addBtnShareLongClickListener() {
		btnShare.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				shareOnlytext();
				// Returning true consumes the long click, so no click follows
				// it.
				return true;
			}
		});
	}

	/**
	 * Returns the saved screenshot path, or null. The success sound and toast play only for a
	 * non-null path. An IOException plays the failure feedback and returns null. A null path
	 * without an exception gives no feedback at all.
	 */
	private String doScreenCapture() {
		String path = null;
		try {
			path = CommonUtil.screenCaptrue(mainLayout, context);

			if (path != null) {
				CommonUtil.playSound(soundPool, successSound);
				CommonUtil
						.showCustomToast(
								context,
								true,
								getResources().getString(
										R.string.success_screen_capture));
			}
		} catch (IOException e) {
			CommonUtil.playSound(soundPool, failureSound);
			CommonUtil
					.showCustomToast(
							context,
							false,
							getResources().getString(
									R.string.failure_screen_capture));
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Falls back to a text-only share whenever the capture produced no file.
	 */
	protected void shareWithScreenCapture() {
		String path = doScreenCapture();
		if (path == null) {
			shareOnlytext();
		} else {
			shareWithScreenCapture(path);
		}
	}

	protected void shareWithScreenCapture(final String path) {
		CommonUtil
				.showShareDialog(
						context,
						path,
						getResources().getString(
								R.string.shart_content_with_picture));

	}

	/**
	 * For any other router type no thread starts, so the charts and labels get no data.
	 */
	private void initData() {
		// 如果使用了MATRIX固件，调该统计接口
		if (RouterType.TYPE_MATRIX.equals(CommonUtil.getRouterType(context))) {
			startStatusThread();
		}
	}

	private void initField() {
		title = (TitleView) findViewById(R.id.title);
		speedChart = (WebView) findViewById(R.id.speed_chart);
		flowChart = (WebView) findViewById(R.id.flow_chart);
		uploadSpeed = (TextView) findViewById(R.id.upload_speed);
		downloadSpeed = (TextView) findViewById(R.id.download_speed);
		uploadflow = (TextView) findViewById(R.id.upload_flow);
		downloadflow = (TextView) findViewById(R.id.download_flow);

		// Up to 5 simultaneous streams on the music stream; both samples load with priority 1.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		successSound = soundPool.load(context, R.raw.success, 1);
		failureSound = soundPool.load(context, R.raw.failure, 1);

		btnShare = (TextView) findViewById(R.id.btn_share);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		setTitle();
	}

	/**
	 * Exceptions are caught and logged so a failing SSID lookup cannot stop init.
	 */
	private void setTitle() {
		try {
			title.setTopTitle(getResources().getString(
					R.string.title_internet_flow));
			title.setBottomTitle(CommonUtil.getSsid(context));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}

	public void doBack(View view) {
		LogUtil.debug(TAG, "doBack");
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops polling before the activity is torn down, so no further updates are posted to
		// destroyed views.
		stopStatusThread();
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread via MessageCenter. It records the current rates, for example down=2048
	 * appends "2048,". It then tells the line chart to redraw through showChart, which reads the
	 * history getters. Finally it tells the pie chart to refresh through showData, which reads the
	 * cumulative totals.
	 */
	public void updateStatusText() {
		downloadStr.append(down).append(",");
		uploadStr.append(up).append(",");
		LogUtil.debug(
				TAG,
				String.format("downloadStr:%s,uploadStr:%s",
						downloadStr.toString(), uploadStr.toString()));
		speedChart.loadUrl("javascript:showChart();");
		downloadSpeed
				.setText(String.format("%s/s", CommonUtil.formatInternetFlow(down)));
		uploadSpeed
				.setText(String.format("%s/s", CommonUtil.formatInternetFlow(up)));

		flowChart.loadUrl("javascript:showData();");
		downloadflow.setText(CommonUtil.formatInternetFlow(tmpDown));
		uploadflow.setText(CommonUtil.formatInternetFlow(tmpUp));
	}

	private void startStatusThread() {
		if (statusThread != null && statusThread.isInterrupted()) {
			statusThread.start();
		} else {
			// The worker runs until needCircle is false. Each pass does one request, and any
			// failure is logged and retried after the sleep.
			statusThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (needCircle) {
						// The URL is rebuilt each pass, so it always uses the current router IP
						// from CommonUtil.
						String url = String.format(
								"http://%s/api/wan/get_traffics",
								CommonUtil.getRouterIp(context));

						Map<String, String> headerMap = new HashMap<String, String>();
						// The session cookie authenticates the request; an expired login surfaces
						// as NoneLoginException below.
						headerMap.put("Cookie", CommonUtil.getCookie(context));
						try {
							String res = InternetUtil.doGet(context, url,
									headerMap, null);
							if (res != null) {
								JSONObject data = new JSONObject(res);
								if (data.has("up")) {
									LogUtil.debug(TAG, "tmpUp:" + tmpUp
											+ ",now:" + data.getInt("up"));
									// The first reading only sets the baseline, because the
									// counter is still 0. For example, with a previous value of
									// 30000 and a new one of 36000, up = 6000 / 3 = 2000 per
									// second.
									if (tmpUp != 0) {
										up = (data.getInt("up") - tmpUp)
												/ (stepSeconds / 1000);
									}
									tmpUp = data.getInt("up");
								}

								if (data.has("down")) {
									LogUtil.debug(TAG, "tmpDown:" + tmpDown
											+ ",now:" + data.getInt("down"));
									if (tmpDown != 0) {
										down = (data.getInt("down") - tmpDown)
												/ (stepSeconds / 1000);
									}
									tmpDown = data.getInt("down");
								}
								// 负值按0处理，做容错
								up = up < 0 ? 0 : up;
								down = down < 0 ? 0 : down;

								LogUtil.debug(TAG, "up:" + up + ",down:" + down);
								// The message center's handler runs updateStatusText on the UI thread.
								MessageCenter.getInstance().post(new Runnable() {
									@Override
									public void run() {
										updateStatusText();
									}
								});
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException | NoneWifiErrorException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NoneLoginException e) {
							// 登陆失效的情况下，进行一次静默登陆
							e.printStackTrace();
							// Triggers a silent login; the next pass, after the sleep, retries
							// with the refreshed cookie.
							CommonUtil.doSlenceLogin(context);
						}
						// 两次刷新的时间间隔设置为3秒
						try {
							// The sleep also runs after errors. An interrupt from stopStatusThread
							// cuts it short and is swallowed, and the loop then ends because
							// needCircle is already false.
							Thread.sleep(stepSeconds);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			statusThread.start();
		}
	}

	/**
	 * Setting statusThread to null means a later startStatusThread call builds a fresh thread.
	 */
	private void stopStatusThread() {
		if (statusThread != null) {
			needCircle = false;
			statusThread.interrupt();
			statusThread = null;
		}
	}

	/**
	 * Called from the chart page to clear both histories.
	 */
	@JavascriptInterface
	public void resetSpeedData() {
		downloadStr.setLength(0);
		uploadStr.setLength(0);
	}

	/**
	 * Returns the history without its trailing comma, for example "1024,2048," becomes
	 * "1024,2048", and returns "" when the history is empty.
	 */
	@JavascriptInterface
	public String getDownloadStr() {
		String tmp = "";
		if (downloadStr.length() > 0) {
			tmp = downloadStr.substring(0, downloadStr.length() - 1);
		}
		return tmp;
	}

	@JavascriptInterface
	public String getUploadStr() {
		String tmp = "";
		if (uploadStr.length() > 0) {
			tmp = uploadStr.substring(0, uploadStr.length() - 1);
		}
		return tmp;
	}

	/**
	 * Cumulative download counter from the last poll, used by the pie chart.
	 */
	@JavascriptInterface
	public int getTmpDown() {
		return tmpDown;
	}

	@JavascriptInterface
	public int getTmpUp() {
		return tmpUp;
	}

}

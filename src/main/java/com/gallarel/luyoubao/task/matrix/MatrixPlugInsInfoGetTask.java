/*
 * Loads the router's add-on service list and hands it to the device detail screen. doInBackground
 * first queries the security config endpoint and, when it answers with code 0, adds a built-in
 * entry whose running state mirrors "enabled". It then queries the installed plugins endpoint and
 * appends one PlugInInfo per array element. Both requests carry the stored cookie. The loading
 * dialog is created in onPreExecute only when showDialog is true and dismissed in finally, and the
 * same flag is forwarded to the activity. A network or JSON failure stops the work and returns
 * whatever was collected, and a login failure also starts a silent re-login.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.DeviceDetailActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixPlugInsInfoGetTask extends AsyncTask<Void, Void, List<PlugInInfo>>{
	private static final String TAG = MatrixPlugInsInfoGetTask.class.getSimpleName();
	private Dialog dialog;
	/**
	 * Defaults to true, so a plain execute() shows the spinner; pass false for a quiet refresh.
	 */
	private boolean showDialog = true;
	private Context context;
	
	/**
	 * The context must be a DeviceDetailActivity, because onPostExecute casts it without checking;
	 * it also supplies the router IP, the cookie and the string resources.
	 */
	public MatrixPlugInsInfoGetTask(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Takes effect only if called before execute(), since onPreExecute reads the flag before the
	 * background work starts.
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * 开始任务
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showDialog)
			dialog = CommonUtil.showNormalLoading(context);
	}
	

	@Override
	protected List<PlugInInfo> doInBackground(Void... params) {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		// Built up front and returned on every path, so the caller gets an empty or partial list
		// rather than null.
		List<PlugInInfo> dataList = new ArrayList<PlugInInfo>();
		try {
			String url = String.format("http://%s/api/security/get_config", CommonUtil.getRouterIp(context));
			headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
				JSONObject data = new JSONObject(res);
				// A missing "enabled" key throws JSONException here, which also skips the plugins
				// request below.
				if(data.has("code") && data.getInt("code") == 0){
					boolean state = data.getBoolean("enabled");
					
					// The fixed id and localized texts make this entry look like a plugin, and it
					// always comes first because it is added before the router's plugins.
					PlugInInfo pi = new PlugInInfo();
					pi.setId("security_0000001");
					pi.setName(context.getResources().getString(R.string.service_security));
					pi.setDescription(context.getResources().getString(R.string.security_service_description));
					pi.setRunning(state);
					
					dataList.add(pi);
				}
			}
			
			url = String.format("http://%s/api/plugin/installed_plugins", CommonUtil.getRouterIp(context));
			
			// Reuses the header map built for the security request, so both calls send the same
			// cookie.
			res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
				JSONObject data = new JSONObject(res);
				LogUtil.debug(TAG, "plugins response:" + res);
				// A missing or non-zero code, or an absent or empty "plugins" array, leaves only
				// the security entry if it was added.
				if(data.has("code")){
					if(data.getInt("code") == 0){
						if(data.has("plugins")){
							JSONArray plugins = data.getJSONArray("plugins");
							if(plugins != null && plugins.length() > 0){
								for(int i = 0; i < plugins.length(); i++){
									JSONObject item = plugins.getJSONObject(i);
									// Each field is copied only when its key exists, so absent
									// keys keep the PlugInInfo defaults. A present key with the
									// wrong type, such as a non-numeric install_date, throws
									// JSONException and drops this item and every later one.
									PlugInInfo pi = new PlugInInfo();
									if(item.has("description"))									//介绍
										pi.setDescription(item.getString("description"));
									if(item.has("release_date"))								//发布日期
										pi.setRelease_date(item.getString("release_date"));
									if(item.has("isRunning"))									//是否运行
										pi.setRunning(item.getBoolean("isRunning"));
									if(item.has("id"))											//id
										pi.setId(item.getString("id"));
									if(item.has("display_name"))								//显示名称
										pi.setDisplay_name(item.getString("display_name"));
									if(item.has("author"))										//作者
										pi.setAuthor(item.getString("author"));
									if(item.has("icon"))										//图标
										pi.setIcon(item.getString("icon"));
									if(item.has("name"))										//名称
										pi.setName(item.getString("name"));
									if(item.has("instruction"))									//说明
										pi.setInstruction(item.getString("instruction"));
									if(item.has("location"))									//在路由器上的位置
										pi.setLocation(item.getString("location"));
									if(item.has("version"))										//版本
										pi.setVersion(item.getString("version"));
									if(item.has("homepage"))									//主页
										pi.setHomepage(item.getString("homepage"));
									if(item.has("package_id"))									//包ID
										pi.setPackage_id(item.getString("package_id"));
									if(item.has("install_date"))								//安装日期
										pi.setInstall_date(item.getLong("install_date"));
									if(item.has("author_mail"))									//作者邮箱
										pi.setAuthor_mail(item.getString("author_mail"));
									if(item.has("size"))										//大小
										pi.setSize(item.getString("size"));
									dataList.add(pi);
								}
							}
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// Runs a silent re-login so that a later attempt can succeed; this run still returns
			// the list collected so far.
			CommonUtil.doSlenceLogin(context);
		}finally{
			// In finally, so the dismiss message is sent on success and after every caught
			// exception.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return dataList;
	}
	
	/**
	 * 任务完成
	 */
	@Override
	protected void onPostExecute(List<PlugInInfo> result) {
		((DeviceDetailActivity)context).showPluginsInfo(result, showDialog);
		super.onPostExecute(result);
	}
}

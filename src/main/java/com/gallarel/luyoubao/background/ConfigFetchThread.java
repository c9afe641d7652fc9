/*
 * Fetches a plugin's mobile configuration from the router over HTTP on a background thread. It
 * turns the JSON reply into one flat map of model objects and posts that map to MessageCenter as
 * message 2020. Call setPackageId and setDialog before the thread starts: the id goes into the
 * query string, and the dialog is dismissed in the finally block whatever happens. A parse or
 * network failure ends the run without posting anything. A login failure starts a silent re-login,
 * and a missing wifi connection a notification.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.gallarel.luyoubao.enumeration.DataTypeClass;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DataType;
import com.gallarel.luyoubao.model.MenuItem;
import com.gallarel.luyoubao.model.MenuItemDataItem;
import com.gallarel.luyoubao.model.MenuItemType;
import com.gallarel.luyoubao.model.PluginActionItem;
import com.gallarel.luyoubao.model.PluginConfig;
import com.gallarel.luyoubao.model.PluginDataItem;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.model.PluginViewDataItem;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorIndex;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchThread extends MatrixThread {

	private static final String TAG = "ConfigFetchThread";
	/**
	 * Sent as the id query parameter; if it was never set, String.format writes the text null into
	 * the URL.
	 */
	private String packageId;
	/**
	 * Handed to CommonUtil.sendDismissDialogMessage at the end of every run, on success or
	 * failure.
	 */
	private Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	
	public ConfigFetchThread(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		try {
			String url = String.format(
					"http://%s/api/plugin/config/get?id=%s&type=MOBILE",
					CommonUtil.getRouterIp(context), packageId);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			
			// start and end are inherited from MatrixThread, and only their difference is logged,
			// so it covers the HTTP request alone and not the parsing.
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(this.context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			
			// Stays null when doGet returns null; the 2020 message below is still posted, then
			// with a null config.
			Map<String, Object> dataMap = null;
			if (res != null) {
				dataMap = new HashMap<String, Object>();
				Log.d(TAG, "plugin config:" + res);
				JSONObject data = new JSONObject(res);
				if (data != null) {
					// The whole reply text is kept under rawData next to the parsed pieces.
					dataMap.put("rawData", res);
					if (data.has("code")) {
						dataMap.put("code", data.getInt("code"));
					}
					if (data.has("msg")) {
						dataMap.put("msg", data.getString("msg"));
					}
					// The config block becomes one PluginConfig stored under config. Each entry of
					// configs is copied into its own name-to-value map, so {"a":{"ssid":"x"}}
					// gives configs a -> {ssid -> x}.
					if (data.has("config")) {
						JSONObject config = data.getJSONObject("config");
						if (config != null) {
							PluginConfig pc = new PluginConfig();
							if (config.has("current_config_name")) {
								pc.setCurrent_config_name(config
										.getString("current_config_name"));
							}
							if (config.has("configs")) {
								JSONObject configs = config
										.getJSONObject("configs");
								if (configs != null) {
									Map<String, Map<String, Object>> configMap = new HashMap<String, Map<String, Object>>();
									Iterator<String> keys = configs.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										LogUtil.debug(TAG, "config key item:"
												+ key);
										JSONObject item = configs
												.getJSONObject(key);
										if (item != null) {
											Map<String, Object> itemMap = new HashMap<String, Object>();
											Iterator<String> itemKeys = item
													.keys();
											while (itemKeys.hasNext()) {
												String itemKey = itemKeys.next();
												// Values are stored as org.json returns them
												// (String, Integer, Boolean, nested JSONObject or
												// JSONArray), without conversion.
												itemMap.put(itemKey,
														item.get(itemKey));
											}
											configMap.put(key, itemMap);
										}
									}
									pc.setConfigs(configMap);
								}
							}
							if (config.has("multi_config")) {
								pc.setMulti_config(config
										.getBoolean("multi_config"));
							}
							if (config.has("default_config")) {
								JSONObject defaultConfig = config
										.getJSONObject("default_config");
								if (defaultConfig != null) {
									Map<String, Object> defaultConfigMap = new HashMap<String, Object>();
									Iterator<String> keys = defaultConfig
											.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										defaultConfigMap.put(key,
												defaultConfig.get(key));
									}
									pc.setDefault_config(defaultConfigMap);
								}
							}
							dataMap.put("config", pc);
						}
					}
					// Each data entry becomes a PluginDataItem stored in dataMap under its own id,
					// beside the fixed keys, while the raw data object is also kept as a string
					// under data. A later put with the same key replaces the earlier value, so an
					// id equal to a fixed key, or to a view or action id read further down, is
					// overwritten.
					if (data.has("data")) {
						JSONObject temp = data.getJSONObject("data");
						if (temp != null) {
							dataMap.put("data", temp.toString());
							// names() returns null for an empty object, so an empty data block
							// adds only the string form.
							JSONArray keys = temp.names();
							if (keys != null) {
								for (int i = 0; i < keys.length(); i++) {
									JSONObject item = temp.getJSONObject(keys
											.getString(i));
									if (item != null) {
										PluginDataItem pdi = new PluginDataItem();
										if (item.has("id")) {
											pdi.setId(item.getString("id"));
										}
										if (item.has("name")) {
											pdi.setName(item.getString("name"));
										}
										if (item.has("tips")) {
											pdi.setTips(item.getString("tips"));
										}
										if (item.has("value")) {
											pdi.setValue(item.get("value"));
										}
										if (item.has("group_id")) {
											pdi.setGroup_id(item
													.getString("group_id"));
										}
										if (item.has("type")) {
											DataType dataType = new DataType();
											JSONObject type = item
													.getJSONObject("type");
											// An unknown "class" name makes valueOf throw
											// IllegalArgumentException. That is caught at the end of
											// run, so the thread ends without posting a message.
											if (type.has("class")) {
												dataType.setTypeClass(DataTypeClass
														.valueOf(type
																.getString("class")));
											}
											if (type.has("items")) {
												JSONArray items = type
														.getJSONArray("items");
												if (items != null
														&& items.length() != 0) {
													// Choice items are read as strings; an empty items
													// array leaves the DataType's items unset.
													List<Object> l = new ArrayList<Object>();
													for (int j = 0; j < items
															.length(); j++) {
														l.add(items
																.getString(j));
													}
													dataType.setItems(l);
												}
											}
											if (type.has("min")) {
												dataType.setMin(type
														.getInt("min"));
											}
											if (type.has("max")) {
												dataType.setMax(type
														.getInt("max"));
											}
											if (type.has("multiple")) {
												dataType.setMultiple(type
														.getBoolean("multiple"));
											}
											pdi.setType(dataType);
										}
										dataMap.put(pdi.getId(), pdi);
									}
								}
							}
						}
					}
					// Views are kept three ways: in the views list in the order names() returns
					// them, under their own id, and, for a view of type main, also under mainPage.
					// If several views are main, the last one read wins mainPage.
					if (data.has("views")) {
						JSONObject views = data.getJSONObject("views");
						if (views != null) {
							JSONArray keys = views.names();
							if (keys != null) {
								List<PluginView> l = new ArrayList<PluginView>();
								for (int i = 0; i < keys.length(); i++) {
									JSONObject item = views.getJSONObject(keys
											.getString(i));
									PluginView pv = new PluginView();
									if (item.has("id")) {
										pv.setId(item.getString("id"));
									}
									if (item.has("name")) {
										pv.setName(item.getString("name"));
									}
									if (item.has("type")) {
										pv.setType(item.getString("type"));
									}
									if (item.has("data")) {
										JSONObject temp = item
												.getJSONObject("data");
										if (temp != null) {
											JSONArray itemKeys = temp.names();
											if (itemKeys != null) {
												// Both collections hold the same PluginViewDataItem
												// objects: the list is sorted with ComparatorIndex
												// and the map is keyed by id. Two items with the
												// same id both stay in the list, but only the last
												// one stays in the map.
												List<PluginViewDataItem> pvdiList = new ArrayList<PluginViewDataItem>();
												Map<String, PluginViewDataItem> pvdiMap = new HashMap<String, PluginViewDataItem>();
												for (int j = 0; j < itemKeys
														.length(); j++) {
													JSONObject o = temp
															.getJSONObject(itemKeys
																	.getString(j));
													PluginViewDataItem pvdi = new PluginViewDataItem();
													if (o.has("id")) {
														pvdi.setId(o
																.getString("id"));
													}
													if (o.has("access")) {
														pvdi.setAccess(o
																.getString("access"));
													}
													if (o.has("index")) {
														pvdi.setIndex(o
																.getInt("index"));
													}
													pvdiList.add(pvdi);
													pvdiMap.put(pvdi.getId(),
															pvdi);
												}
												Collections.sort(pvdiList,
														new ComparatorIndex());
												pv.setData(pvdiList);
												pv.setDataMap(pvdiMap);
											}
										}
									}
									// Menu entries, and the items nested under each entry, are
									// each sorted with ComparatorIndex only after all of them are
									// read.
									if (item.has("menu")) {
										JSONObject temp = item
												.getJSONObject("menu");
										if (temp != null) {
											JSONArray itemKeys = temp.names();
											if (itemKeys != null) {
												List<MenuItem> menuItemList = new ArrayList<MenuItem>();
												for (int j = 0; j < itemKeys
														.length(); j++) {
													JSONObject o = temp
															.getJSONObject(itemKeys
																	.getString(j));
													MenuItem mi = new MenuItem();
													if (o.has("index")) {
														mi.setIndex(o
																.getInt("index"));
													}
													if (o.has("text")) {
														mi.setText(o
																.getString("text"));
													}
													// As with the data class, MenuItemType.valueOf
													// throws IllegalArgumentException on an unknown type
													// name, here and for nested items, which ends the
													// whole run without a message.
													if (o.has("type")) {
														mi.setType(MenuItemType
																.valueOf(o
																		.getString("type")));
													}
													if (o.has("action")) {
														mi.setAction(o
																.getString("action"));
													}
													if (o.has("viewid")) {
														mi.setViewid(o
																.getString("viewid"));
													}
													if (o.has("items")) {
														JSONObject items = o
																.getJSONObject("items");
														if (items != null) {
															JSONArray itemsKeys = items
																	.names();
															if (itemsKeys != null) {
																List<MenuItemDataItem> itemsList = new ArrayList<MenuItemDataItem>();
																for (int k = 0; k < itemsKeys
																		.length(); k++) {
																	MenuItemDataItem mdi = new MenuItemDataItem();
																	JSONObject key = items
																			.getJSONObject(itemsKeys
																					.getString(k));
																	if (key.has("index")) {
																		mdi.setIndex(key
																				.getInt("index"));
																	}

																	if (key.has("text")) {
																		mdi.setText(key
																				.getString("text"));
																	}
																	if (key.has("type")) {
																		mdi.setType(MenuItemType
																				.valueOf(key
																						.getString("type")));
																	}
																	if (key.has("action")) {
																		mdi.setAction(key
																				.getString("action"));
																	}
																	if (key.has("input")) {
																		mdi.setInput(key
																				.getString("input"));
																	}
																	if (key.has("viewid")) {
																		mdi.setViewid(key
																				.getString("viewid"));
																	}

																	itemsList
																			.add(mdi);
																}
																Collections
																		.sort(itemsList,
																				new ComparatorIndex());
																mi.setItems(itemsList);
															}
														}
													}
													menuItemList.add(mi);
												}
												Collections.sort(menuItemList,
														new ComparatorIndex());
												pv.setMenu(menuItemList);
											}
										}
									}
									dataMap.put(pv.getId(), pv);
									if ("main".equals(pv.getType())) {
										dataMap.put("mainPage", pv);
									}
									l.add(pv);
								}
								dataMap.put("views", l);
							}
						}
					}
					// Each action is stored under its id and also in the actions list. Because
					// actions are read last, an action id that matches a data item or view id
					// replaces that entry.
					if (data.has("actions")) {
						JSONObject actions = data.getJSONObject("actions");
						if (actions != null) {
							JSONArray keys = actions.names();
							if (keys != null) {
								List<PluginActionItem> l = new ArrayList<PluginActionItem>();
								for (int i = 0; i < keys.length(); i++) {
									JSONObject item = actions
											.getJSONObject(keys.getString(i));
									PluginActionItem pai = new PluginActionItem();
									if (item.has("id")) {
										pai.setId(item.getString("id"));
									}
									if (item.has("is_sync")) {
										pai.setIs_sync(item
												.getBoolean("is_sync"));
									}
									if (item.has("reload")) {
										pai.setReload(item
												.getBoolean("reload"));
									}
									if (item.has("input")) {
										pai.setInput(item.getString("input"));
									}
									if (item.has("cmd")) {
										pai.setCmd(item.getString("cmd"));
									}
									if (item.has("relative")) {
										pai.setRelative(item
												.getBoolean("relative"));
									}
									dataMap.put(pai.getId(), pai);
									l.add(pai);
								}
								dataMap.put("actions", l);
							}
						}
					}
				}
			}
			Log.d(TAG, "dataMap:" + dataMap);
			// The message map carries the context, this thread and the parsed config (null when no
			// reply came), and the message is put at the front of MessageCenter's queue.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2020;
			Map<String, Object> msgMap = new HashMap<String, Object>();
			msgMap.put("context", context);
			msgMap.put("thread", this);
			msgMap.put("config", dataMap);
			msg.obj = msgMap;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// The config is not fetched again here after the silent login.
			CommonUtil.doSlenceLogin(context);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Runs on every path, so the dialog is dismissed whether or not a message was posted.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}

}

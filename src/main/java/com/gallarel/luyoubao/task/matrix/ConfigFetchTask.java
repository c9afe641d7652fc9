/*
 * Fetches a plugin's mobile configuration from the router and flattens it into a single
 * Map<String, Object> for the calling screen. setPackageId must be called before execute, because
 * doInBackground formats the id into the request URL together with the router IP and sends the
 * stored cookie. The JSON response is read in three passes: data items, then views, then actions.
 * Each member becomes a model object that is stored under its own id, and views and actions are
 * also collected into lists. onPostExecute hands whatever map was built to PluginMainActivity or
 * InstalledAppDetailActivity; that map may be null or only partly filled.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gallarel.luyoubao.InstalledAppDetailActivity;
import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DataType;
import com.gallarel.luyoubao.enumeration.DataTypeClass;
import com.gallarel.luyoubao.model.MenuItem;
import com.gallarel.luyoubao.model.MenuItemDataItem;
import com.gallarel.luyoubao.model.MenuItemType;
import com.gallarel.luyoubao.model.PluginActionItem;
import com.gallarel.luyoubao.model.PluginDataItem;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.model.PluginViewDataItem;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorIndex;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取插件配置
 *
 */
public class ConfigFetchTask extends AsyncTask<Void, Void, Map<String, Object>> {

	private static final String TAG = "ConfigFetchTask";

	private Context context;

	/**
	 * Sent as the id query parameter. If it is never set, String.format writes the literal text
	 * null into the URL.
	 */
	private String packageId;

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public ConfigFetchTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);

		// Only these two screens consume the config; with any other context the result is dropped.
		// Either receiver can get null, or a partly filled map when parsing stopped on an
		// exception.
		if (context instanceof PluginMainActivity) {
			((PluginMainActivity) context).renderPage(result);
		} else if (context instanceof InstalledAppDetailActivity) {
			((InstalledAppDetailActivity) context).shouldShowSessionButton(result);
		}

		return;
	}

	@Override
	protected Map<String, Object> doInBackground(Void... params) {
		// Stays null until a response body arrives. The final return hands back this variable, so
		// an exception after it is created returns whatever was filled so far. The early return
		// for a missing data block is the one path that returns null after a body arrived.
		Map<String, Object> dataMap = null;

		try {
			// The query always asks for the MOBILE config type. The router address and cookie are
			// read from CommonUtil on every run.
			String url = String.format(
					"http://%s/api/plugin/config/get?id=%s&type=MOBILE",
					CommonUtil.getRouterIp(context), packageId);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));

			String res = InternetUtil.doGet(context, url, headerMap, null);

			// A null body skips parsing entirely, and the task returns null.
			if (res != null) {
				dataMap = new HashMap<String, Object>();

				Log.d(TAG, "plugin config:" + res);
				// The constructor throws JSONException for a body that is not a JSON object; the
				// catch then returns the empty map created just above, not null.
				JSONObject data = new JSONObject(res);

				if (data != null) {
					// The raw body, plus code and msg when present, let receivers see the server's
					// status alongside the parsed parts.
					dataMap.put("rawData", res);

					if (data.has("code")) {
						dataMap.put("code", data.getInt("code"));
					}

					if (data.has("msg")) {
						dataMap.put("msg", data.getString("msg"));
					}

					if (data.has("data")) {
						JSONObject dataObj = data.getJSONObject("data");

						if (dataObj != null) {
							// The whole data block is also kept as a string, before its members
							// are parsed one by one.
							dataMap.put("data", dataObj.toString());

							JSONObject dataJsonItem;

							// names() returns null for an object with no members, so an empty data
							// block adds only the data string.
							JSONArray nameArr = dataObj.names();
							if (nameArr != null) {
								for (int i = 0; i < nameArr.length(); i++) {
									// Each member must itself be an object; otherwise
									// getJSONObject throws and parsing stops with the items read
									// so far. The member name is used only for lookup, and the
									// item is later keyed by its own id field.
									dataJsonItem = dataObj.getJSONObject(nameArr
											.getString(i));

									if (dataJsonItem != null) {
										PluginDataItem item = new PluginDataItem();

										if (dataJsonItem.has("id")) {
											item.setId(dataJsonItem
													.getString("id"));
										}

										if (dataJsonItem.has("name")) {
											item.setName(dataJsonItem
													.getString("name"));
										}

										if (dataJsonItem.has("tips")) {
											item.setTips(dataJsonItem
													.getString("tips"));
										}

										// get keeps the raw JSON type, so value can be a String,
										// number, boolean, JSONObject or JSONArray, unlike the
										// other fields, which are read as strings.
										if (dataJsonItem.has("value")) {
											item.setValue(dataJsonItem
													.get("value"));
										}

										if (dataJsonItem.has("group_id")) {
											item.setGroup_id(dataJsonItem
													.getString("group_id"));
										}

										if (dataJsonItem.has("type")) {
											// A present type member must be an object, or
											// getJSONObject throws and ends parsing.
											DataType type = new DataType();
											JSONObject dataType = dataJsonItem
													.getJSONObject("type");

											if (dataType.has("class")) {
												// valueOf throws IllegalArgumentException for an
												// unknown class name; it is caught at the end of
												// doInBackground.
												type.setTypeClass(DataTypeClass
														.valueOf(dataType
																.getString("class")));
											}

											// An empty items array leaves the type's items unset.
											// Non-empty arrays are copied entry by entry with
											// getString into a List<Object>.
											if (dataType.has("items")) {
												JSONArray items = dataType
														.getJSONArray("items");

												if (items != null
														&& items.length() != 0) {
													List<Object> itemList = new ArrayList<Object>();
													for (int j = 0; j < items
															.length(); j++) {
														itemList.add(items
																.getString(j));
													}

													type.setItems(itemList);
												}
											}

											// min, max and multiple are set only when present;
											// otherwise the DataType is left untouched.
											if (dataType.has("min")) {
												type.setMin(dataType
														.getInt("min"));
											}

											if (dataType.has("max")) {
												type.setMax(dataType
														.getInt("max"));
											}

											if (dataType.has("multiple")) {
												type.setMultiple(dataType
														.getBoolean("multiple"));
											}

											// The DataType is attached only when a type object
											// exists; items without one never get setType.
											item.setType(type);
										}

										// Items share one map with rawData, code, msg and data. A
										// data item whose id equals one of those keys, or an
										// earlier item's id, replaces that entry.
										dataMap.put(item.getId(), item);
									}
								}
							}
						}
					} else {
						// Without "data" the map is dropped and the "views" and "actions" blocks
						// below are not read.
						dataMap = null;
						return null;
					}

					// Views pass: each view becomes a PluginView carrying its data-access entries
					// and a sorted menu. Views are parsed after data items, so a view id equal to
					// a data item id replaces that item in the map.
					if (data.has("views")) {
						JSONObject viewJson = data.getJSONObject("views");

						if (viewJson != null) {
							JSONArray viewsNameArr = viewJson.names();

							if (viewsNameArr != null) {
								List<PluginView> viewList = new ArrayList<PluginView>();
								JSONObject viewItem;

								for (int i = 0; i < viewsNameArr.length(); i++) {
									viewItem = viewJson.getJSONObject(viewsNameArr
											.getString(i));

									PluginView view = new PluginView();

									if (viewItem.has("id")) {
										view.setId(viewItem.getString("id"));
									}

									if (viewItem.has("name")) {
										view.setName(viewItem.getString("name"));
									}

									if (viewItem.has("type")) {
										view.setType(viewItem.getString("type"));
									}

									if (viewItem.has("data")) {
										JSONObject viewDataJson = viewItem
												.getJSONObject("data");

										if (viewDataJson != null) {
											JSONArray viewDataNameArr = viewDataJson
													.names();

											if (viewDataNameArr != null) {
												List<PluginViewDataItem> itemList = new ArrayList<PluginViewDataItem>();
												JSONObject item;
												PluginViewDataItem dataItem;

												for (int j = 0; j < viewDataNameArr
														.length(); j++) {
													item = viewDataJson
															.getJSONObject(viewDataNameArr
																	.getString(j));

													// Only id and access are copied from each view data
													// entry; any other fields are ignored.
													dataItem = new PluginViewDataItem();

													if (item.has("id")) {
														dataItem.setId(item
																.getString("id"));
													}

													if (item.has("access")) {
														dataItem.setAccess(item
																.getString("access"));
													}

													itemList.add(dataItem);
												}

												view.setData(itemList);
											}
										}
									}

									// The menu is a JSON object whose members are menu entries;
									// their member names are used only for lookup.
									if (viewItem.has("menu")) {
										JSONObject menuJson = viewItem
												.getJSONObject("menu");

										if (menuJson != null) {
											JSONArray menuNameArr = menuJson
													.names();

											if (menuNameArr != null) {
												List<MenuItem> menuList = new ArrayList<MenuItem>();
												JSONObject menuItem;

												MenuItem item;

												for (int j = 0; j < menuNameArr
														.length(); j++) {
													menuItem = menuJson
															.getJSONObject(menuNameArr
																	.getString(j));

													item = new MenuItem();

													if (menuItem.has("index")) {
														item.setIndex(menuItem
																.getInt("index"));
													}

													if (menuItem.has("text")) {
														item.setText(menuItem
																.getString("text"));
													}

													// The enum name must match the JSON text exactly,
													// because valueOf is case-sensitive.
													if (menuItem.has("type")) {
														// Same valueOf as the data type class; an unknown
														// menu type string is caught at the end.
														item.setType(MenuItemType
																.valueOf(menuItem
																		.getString("type")));
													}

													if (menuItem.has("action")) {
														item.setAction(menuItem
																.getString("action"));
													}

													if (menuItem
															.has("viewid")) {
														item.setViewid(menuItem
																.getString("viewid"));
													}

													// Nested items form a second menu level, read like
													// the top level plus an input field.
													if (menuItem.has("items")) {
														JSONObject menuItemJson = menuItem
																.getJSONObject("items");

														if (menuItemJson != null) {
															JSONArray menuItemNameArr = menuItemJson
																	.names();

															if (menuItemNameArr != null) {
																List<MenuItemDataItem> itemList = new ArrayList<MenuItemDataItem>();
																MenuItemDataItem dataItem;
																JSONObject jsonDataItem;

																for (int k = 0; k < menuItemNameArr
																		.length(); k++) {
																	dataItem = new MenuItemDataItem();

																	jsonDataItem = menuItemJson
																			.getJSONObject(menuItemNameArr
																					.getString(k));

																	if (jsonDataItem
																			.has("index")) {
																		dataItem.setIndex(jsonDataItem
																				.getInt("index"));
																	}

																	if (jsonDataItem
																			.has("text")) {
																		dataItem.setText(jsonDataItem
																				.getString("text"));
																	}

																	if (jsonDataItem
																			.has("type")) {
																		dataItem.setType(MenuItemType
																				.valueOf(jsonDataItem
																						.getString("type")));
																	}

																	if (jsonDataItem
																			.has("action")) {
																		dataItem.setAction(jsonDataItem
																				.getString("action"));
																	}

																	if (jsonDataItem
																			.has("input")) {
																		dataItem.setInput(jsonDataItem
																				.getString("input"));
																	}

																	if (jsonDataItem
																			.has("viewid")) {
																		dataItem.setViewid(jsonDataItem
																				.getString("viewid"));
																	}

																	itemList.add(dataItem);
																}

																// Sub-items are reordered with ComparatorIndex once
																// all are read. Collections.sort is stable, so
																// entries the comparator treats as equal keep their
																// read order.
																Collections
																		.sort(itemList,
																				new ComparatorIndex());

																item.setItems(itemList);
															}
														}
													}

													menuList.add(item);
												}

												// Top-level entries are sorted the same way, after
												// each entry's sub-items have already been sorted.
												Collections.sort(menuList,
														new ComparatorIndex());

												view.setMenu(menuList);
											}
										}
									}

									// Each view is stored under its id and, when its type is
									// exactly main, also under mainPage. With several main views,
									// the last one read stays under mainPage.
									dataMap.put(view.getId(), view);

									if ("main".equals(view.getType())) {
										dataMap.put("mainPage", view);
									}

									viewList.add(view);
								}

								// The list holds every parsed view in read order, including the
								// main one.
								dataMap.put("views", viewList);
							}
						}
					}

					// Actions pass. is_sync, reload and relative use getBoolean, which throws
					// JSONException when a value can't be read as a boolean and so ends parsing.
					if (data.has("actions")) {
						JSONObject actionJson = data.getJSONObject("actions");

						if (actionJson != null) {
							JSONArray actionNameArr = actionJson.names();

							if (actionNameArr != null) {
								List<PluginActionItem> actionList = new ArrayList<PluginActionItem>();
								JSONObject actionItem;
								PluginActionItem item;

								for (int i = 0; i < actionNameArr.length(); i++) {
									actionItem = actionJson
											.getJSONObject(actionNameArr
													.getString(i));

									item = new PluginActionItem();

									if (actionItem.has("id")) {
										item.setId(actionItem.getString("id"));
									}

									if (actionItem.has("is_sync")) {
										item.setIs_sync(actionItem
												.getBoolean("is_sync"));
									}

									if (actionItem.has("reload")) {
										item.setReload(actionItem
												.getBoolean("reload"));
									}

									if (actionItem.has("input")) {
										item.setInput(actionItem
												.getString("input"));
									}

									if (actionItem.has("cmd")) {
										item.setCmd(actionItem.getString("cmd"));
									}

									if (actionItem.has("relative")) {
										item.setRelative(actionItem
												.getBoolean("relative"));
									}

									// Actions are stored last, so an action id equal to a data
									// item or view id replaces that entry in the map; the actions
									// list still contains the action.
									dataMap.put(item.getId(), item);

									actionList.add(item);
								}

								dataMap.put("actions", actionList);
							}
						}
					}
				}
			}

			// Skipped by the early null return and by any exception.
			Log.d(TAG, "dataMap:" + dataMap);
		} catch (JSONException e) {
			// Any parse error ends all remaining passes at once. dataMap is returned as filled up
			// to the failing entry, for example with data items parsed but no views.
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// A login failure calls CommonUtil.doSlenceLogin from the background thread, but this
			// run still returns null and does not retry the fetch.
			CommonUtil.doSlenceLogin(context);
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return dataMap;
	}
}

/*
 * Shows and edits one named configuration of a plugin package, then saves it, saves and executes
 * it, or deletes it. After the views bind, init clears local state, reads the package id, config
 * name, field metadata and sub-view layout from the launching Intent, and starts a background
 * fetch. renderPage takes a JSON response, copies every entry of its "config" object into
 * configMap and builds one row per field that the sub-view lists. Saving reads each editable row
 * back into configMap, validates it and sends the whole map. afterConfigSet and afterConfigDel
 * take the server replies and set configUpdated, which finish reports to the caller as RESULT_OK.
 */
package com.gallarel.luyoubao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixConfigInstanceDelThread;
import com.gallarel.luyoubao.background.MatrixConfigInstanceGetThread;
import com.gallarel.luyoubao.background.PluginConfigInstanceSetThread;
import com.gallarel.luyoubao.enumeration.DataTypeClass;
import com.gallarel.luyoubao.model.DataType;
import com.gallarel.luyoubao.model.PluginDataItem;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.model.PluginViewDataItem;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.SubPopDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_plugin_multi_config_sub_page)
public class PluginMultiConfigSubPageActivity extends BasicActivity{
    private static final String TAG="PluginMultiConfigSubPageActivity";
    /**
     * Layout metadata from the Intent; its getDataMap maps a config key to a PluginViewDataItem
     * whose access is "RO" or "RW". Keys it lacks get no row.
     */
    private PluginView subView;
    private String packageId;
    private String configName;
    /**
     * Every key/value from the fetched "config" object, including read-only ones and keys with no
     * row, plus values read back from the widgets. The whole map is sent on save, so keys without
     * a widget go back unchanged.
     */
    private Map<String,Object> configMap;
    /**
     * Field definitions from the Intent, keyed by item id; each value is cast to PluginDataItem
     * for its name, tips and type.
     */
    private Map<String,Object> dataMap;
    private LinearLayout viewContainer;
    /**
     * Set only by a successful save or delete, and turned into RESULT_OK by finish.
     */
    private boolean configUpdated=false;
    /**
     * One entry per editable row, in render order; the save loop walks it to read values back.
     * Read-only rows are never added.
     */
    private List<SubPageView> viewArr=new ArrayList<SubPageView>();
    /**
     * Values returned by the multi-setting page, keyed by data id. They take priority over
     * configMap both when that page is reopened and when saving.
     */
    private Map<String,String> multiSettingMap=new HashMap<String, String>();
    /**
     * Request code that onActivityResult matches to recognise the multi-setting page's reply.
     */
    private static int CALL_BACK_WHNE_FROM_MULTISETTING_PAGE=5000;
    @ViewById(R.id.btn_config_remove)
    LinearLayout btnConfigRemove;
    @ViewById(R.id.btn_config_save)
    LinearLayout btnConfigSave;
    @ViewById(R.id.btn_config_save_and_execute)
    LinearLayout btnConfigSaveAndExecute;
    @ViewById(R.id.title)
    TextView title;
    @Click(R.id.back)
    void doBack(){
        finish();
    }
    @Click(R.id.btn_config_save)
    void doConfigSave(){
        btnPluginSettingSave(false);
    }
    @Click(R.id.btn_config_save_and_execute)
    void doConfigSaveAndExecute(){
        btnPluginSettingSave(true);
    }
    @Click(R.id.btn_config_remove)
    void doConfigRemove(){
        // Two-button confirmation; the second button starts the delete and its reply arrives
        // through afterConfigDel.
        final CustomDialog dialog=new CustomDialog(context,R.style.CustomDialog);
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        dialog.setTitle("删除配置");
        dialog.setMessage(String.format("确定要删除配置[%s]吗？",configName));
        dialog.setBtn1Label(getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label("删除");
        dialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request identifies the config by the same package_id and name pair used for
                // fetching.
                MatrixConfigInstanceDelThread task=new MatrixConfigInstanceDelThread(context);
                Map<String,Object> post=new HashMap<String,Object>();
                post.put("package_id", packageId);
                post.put("name", configName);
                task.setDialog(CommonUtil.showNormalLoading(context,"删除中"));
                task.setPost(post);
                task.start();
                // The confirmation closes at once; the loading dialog handed to the task stays up
                // for the request.
                dialog.dismiss();
            }
        });
        dialog.setBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        CommonUtil.showTopDialog(context, dialog, true);
    }
    @Override
    public void finish() {
        // The flag is cleared before the result is set, so the RESULT_OK report happens once per
        // update.
        if(configUpdated){
            configUpdated=false;
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }
    @AfterViews
    void init(){
        CommonUtil.setStatusBarTintColor(this);
        // initField must run before initData, because the fetch it starts can lead to rendering
        // into configMap and viewContainer.
        initField();
        initData();
    }
    private void initView(){
        try {
            // All buttons are hidden first. If configName is null, equals throws, the catch
            // swallows it and all three stay hidden.
            btnConfigSave.setVisibility(View.GONE);
            btnConfigSaveAndExecute.setVisibility(View.GONE);
            btnConfigRemove.setVisibility(View.GONE);
            // The config named "默认" offers save and save-and-execute but no delete; every other
            // name also shows delete.
            if(configName.equals("默认")){
                btnConfigSave.setVisibility(View.VISIBLE);
                btnConfigSaveAndExecute.setVisibility(View.VISIBLE);
            }
            else{
                btnConfigSave.setVisibility(View.VISIBLE);
                btnConfigSaveAndExecute.setVisibility(View.VISIBLE);
                btnConfigRemove.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void btnPluginSettingSave(boolean apply){
        try {
            if(viewArr!=null){
                boolean validate=true;
                // Rows are read in render order and the loop stops at the first invalid input, so
                // later rows are not read on that attempt.
                for(SubPageView item : viewArr){
                    // Container rows have no widget of their own; their value is whatever the
                    // multi-setting page returned into multiSettingMap, or the server value if that
                    // page was never opened or not confirmed during this visit.
                    if(item.isContainerView()){
                        LogUtil.debug(TAG, String.format("dataId:%s,dataValue:%s", item.getDataId(),multiSettingMap.get(item.getDataId())));
                        if(multiSettingMap.containsKey(item.getDataId())){
                            configMap.put(item.getDataId(),multiSettingMap.get(item.getDataId()));
                        }
                    }
                    else{
                        // Switch rows store a boolean rather than a string.
                        if(item.getObj() instanceof SwitchView){
                            SwitchView sv=(SwitchView) item.getObj();
                            configMap.put(item.getDataId(), sv.isChecked());
                        }
                        else if(item.getObj() instanceof TextView && !(item.getObj() instanceof EditText)){
                            TextView tv=(TextView) item.getObj();
                            configMap.put(item.getDataId(), tv.getText().toString());
                        }
                        else if(item.getObj() instanceof EditText){
                            EditText et = (EditText) item.getObj();
                            // An empty field always fails, whatever its type. Fields shown empty
                            // because the server sent a placeholder therefore need a value before
                            // the config can be saved.
                            if(TextUtils.isEmpty(et.getText())){
                                validate&=false;
                                CommonUtil.setError(et, String.format("%s不可为空", item.getName()));
                                break;
                            }
                            else{
                                //校验数据
                                PluginDataItem di = (PluginDataItem) dataMap.get(item.getDataId());
                                if(di.getType().getTypeClass().equals(DataTypeClass.INT)){
                                    // Bounds are inclusive. With min 1 and max 65535, "80" passes
                                    // and "70000" fails. Text that does not parse, such as a lone
                                    // "-", throws here; the outer catch swallows it, so no toast
                                    // appears and nothing is sent.
                                    int tmpInt=Integer.valueOf(et.getText().toString().trim());
                                    if(tmpInt<item.getMin()||tmpInt>item.getMax()){
                                        CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
                                        validate&=false;
                                        break;
                                    }
                                }
                                else if(di.getType().getTypeClass().equals(DataTypeClass.FLOAT)){
                                    // Float input is compared against the same int bounds, so with
                                    // min 0 and max 10, "10.5" fails.
                                    float tmpFloat=Float.valueOf(et.getText().toString().trim());
                                    if(tmpFloat<item.getMin()||tmpFloat>item.getMax()){
                                        CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
                                        validate&=false;
                                        break;
                                    }
                                }
                                else if(di.getType().getTypeClass().equals(DataTypeClass.STRING)){
                                    // For strings the bounds are length limits on the trimmed
                                    // text. With min 8 and max 63, "abc" fails at length 3.
                                    String str=et.getText().toString().trim();
                                    if(str.length()<item.getMin()||str.length()>item.getMax()){
                                        CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
                                        validate&=false;
                                        break;
                                    }
                                }
                            }
                            // The check used the trimmed text, but the text is stored untrimmed.
                            configMap.put(item.getDataId(), et.getText().toString());
                        }
                    }
                }
                // Any failed row blocks the whole save and no request is sent.
                if(!validate){
                    CommonUtil.showToast(context, "数据不合法");
                    return ;
                }
                Log.d(TAG, "configMap keys:"+configMap.keySet());
                //发送请求至后台
                PluginConfigInstanceSetThread task=new PluginConfigInstanceSetThread(context);
                task.setDialog(CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute)));
                // apply selects save-and-execute over save only; the reply comes back through
                // afterConfigSet.
                task.setApply(apply);
                task.setConfigName(configName);
                task.setPackageId(packageId);
                task.setConfigMap(configMap);
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void renderPage(String res){
        try {
            title.setText(configName);
            // The buttons depend on configName, so they are set up only once a response arrives.
            initView();
            if(res!=null){
                JSONObject configJson=new JSONObject(res);
                configJson=configJson.getJSONObject("config");
                // Rows are appended in the order the JSON object yields its keys. An exception on
                // any key stops rendering of the keys after it.
                Iterator<String> it=configJson.keys();
                while(it.hasNext()){
                    String key = it.next();
                    // Every key is stored, even one with no row, so it is sent back unchanged on
                    // save.
                    configMap.put(key, configJson.get(key));
                    //对应UI
                    PluginViewDataItem item=(PluginViewDataItem) subView.getDataMap().get(key);
                    if(item!=null){
                        PluginDataItem dataItem=(PluginDataItem) dataMap.get(item.getId());
                        // "RO" rows are display only and are not added to viewArr, so save never
                        // reads them. Access values other than "RO" or "RW" get no row.
                        if(item.getAccess().equals("RO")){
                            //轻量显示控件
                            renderInfoDisplay(dataItem);
                        }
                        if(item.getAccess().equals("RW")){
                            DataType dataType=dataItem.getType();
                            // Type classes not listed, and PASSWORD when access is "RO", get no
                            // editable row.
                            switch (dataType.getTypeClass()) {
                                case INT:
                                case STRING:
                                case FLOAT:
                                    renderEditLayout(dataItem,dataType);
                                    break;
                                case BOOL:
                                    renderSwitchLayout(dataItem);
                                    break;
                                case ENUM:
                                    renderSingleSelectPopLayout(dataItem);
                                    break;
                                case PASSWORD:
                                    renderPasswordLayout(dataItem);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void renderInfoDisplay(PluginDataItem dataItem){
        View infoDisplayLayout;
        // Multiple-value fields use a different display layout, but both layouts are read through
        // the same label and input ids.
        if (dataItem.getType().isMultiple()) {
            infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_multiple_display_widget, null);
        } else {
            infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_display_widget, null);
        }
        TextView label = (TextView) infoDisplayLayout.findViewById(R.id.item_label);
        TextView content = (TextView) infoDisplayLayout.findViewById(R.id.item_input);
        label.setText(dataItem.getName());
        if (dataItem.getType().getTypeClass().equals(DataTypeClass.BOOL)) {
            // The string form goes through Boolean.valueOf, so only a case-insensitive "true"
            // shows "是". A value such as "1" shows "否".
            content.setText(Boolean.valueOf(configMap.get(dataItem.getId()).toString())?"是":"否");
        } else {
            // Non-boolean values go through Html.fromHtml, so markup in the value is rendered
            // instead of shown as text.
            content.setText(Html.fromHtml(configMap.get(dataItem.getId()).toString()));
        }
        viewContainer.addView(infoDisplayLayout);
    }
    private void renderPasswordLayout(PluginDataItem dataItem){
        View passwordLayout=LayoutInflater.from(context).inflate(R.layout.plugin_page_item_password,null);
        TextView label=(TextView) passwordLayout.findViewById(R.id.item_label);
        TextView tips=(TextView) passwordLayout.findViewById(R.id.tips);
        checkIfHasTips(dataItem, label, tips);
        CustomPasswordWidget password=(CustomPasswordWidget) passwordLayout.findViewById(R.id.item_info);
        // The gate checks the field definition's value, but the text shown comes from configMap.
        if(dataItem.getValue()!=null){
            String value=configMap.get(dataItem.getId()).toString();
            if(!TextUtils.isEmpty(value)){
                // The placeholder "未设置" is cleared so the field starts empty.
                if("未设置".equals(value)){value="";}
                password.setText(value);
                // The cursor moves to the end of any pre-filled text.
                password.getPasswordInput().setSelection(password.getText().toString().length());
            }
        }
        password.getPasswordInput().setHint(String.format("请输入%s", dataItem.getName()));
        // No min or max is set, so both keep the default of zero.
        SubPageView view=new SubPageView();
        view.setObj(password.getPasswordInput());
        view.setDataId(dataItem.getId());
        view.setName(dataItem.getName());
        viewArr.add(view);
        viewContainer.addView(passwordLayout);
    }
    private void renderSingleSelectPopLayout(final PluginDataItem dataItem){
        View popLayout=LayoutInflater.from(context).inflate(R.layout.plugin_page_item_pop_widget, null);
        TextView tips=(TextView) popLayout.findViewById(R.id.tips);
        TextView label=(TextView) popLayout.findViewById(R.id.item_label);
        checkIfHasTips(dataItem, label, tips);
        final TextView popTip=(TextView) popLayout.findViewById(R.id.item_pop_tip);
        // The current value fills the tip; the save loop reads this TextView's text back, so a
        // choice reaches configMap only through what SubPopDialog writes into it.
        popTip.setText(configMap.get(dataItem.getId()).toString());
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final SubPopDialog dialog=new SubPopDialog(context,R.style.CustomDialog_CustomPop);
                dialog.setItemList(dataItem.getType().getItems());
                dialog.setTip(popTip);
                dialog.show();
                // The height is adjusted after show(), using the window's attributes at that
                // point.
                WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
                int maxHeight=(int)((CommonUtil.getScreenHeight((Activity) context))*0.618);
                // Each option gets 48 dp. Example: 10 items at density 3 give 1440 px; on a 1920
                // px screen the cap is (int)(1920*0.618)=1186, so 1186 is used.
                float dpHeight=dataItem.getType().getItems().size()*48;
                int height = (int) (dpHeight*CommonUtil.getScreenDensity((Activity) context));
                LogUtil.debug(TAG, "real height:"+height);
                if(height>maxHeight){
                    height = maxHeight;
                }
                LogUtil.debug(TAG, "display height:"+height);
                params.height=height;
                dialog.getWindow().setAttributes(params);
            }
        });
        SubPageView view=new SubPageView();
        view.setObj(popTip);
        view.setDataId(dataItem.getId());
        view.setName(dataItem.getName());
        viewArr.add(view);
        viewContainer.addView(popLayout);
    }
    private void renderSwitchLayout(PluginDataItem dataItem){
        View switchLayout=LayoutInflater.from(context).inflate(R.layout.plugin_page_item_switch_widget, null);
        TextView label=(TextView) switchLayout.findViewById(R.id.item_label);
        TextView tips=(TextView) switchLayout.findViewById(R.id.tips);
        checkIfHasTips(dataItem, label, tips);
        SwitchView switchBtn=(SwitchView) switchLayout.findViewById(R.id.item_switch);
        switchBtn.setChecked(Boolean.valueOf(configMap.get(dataItem.getId()).toString()));
        SubPageView view=new SubPageView();
        view.setDataId(dataItem.getId());
        view.setName(dataItem.getName());
        view.setObj(switchBtn);
        viewArr.add(view);
        viewContainer.addView(switchLayout);
    }
    private void renderEditLayout(PluginDataItem dataItem, DataType dataType){
        if(dataType.isMultiple()){
            //多项设置，点击进入设置页面
            renderEditLayoutWithOperation(dataItem, dataType);
        }
        else{
            //单项输入
            renderNormalEditLayout(dataItem, dataType);
        }
    }
    private void renderEditLayoutWithOperation(final PluginDataItem dataItem, DataType dataType){
        View multiSettingLayout=LayoutInflater.from(context).inflate(R.layout.plugin_page_item_multisetting_widget, null);
        TextView label=(TextView) multiSettingLayout.findViewById(R.id.item_label);
        TextView tips=(TextView) multiSettingLayout.findViewById(R.id.tips);
        label.setText(dataItem.getName());
        multiSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PluginMutiSettingActivity_.class);
                Bundle data=new Bundle();
                data.putString("dataId", dataItem.getId());
                data.putString("titleContent", dataItem.getName());
                data.putString("tipsContent", dataItem.getTips());
                // The value shown is the one last returned from the multi-setting page if it is
                // non-empty, otherwise the server value, otherwise "". Example: after a first edit
                // returns "a,b", reopening passes "a,b" rather than the original.
                data.putString("originalSetting",
                        !TextUtils.isEmpty(multiSettingMap.get(dataItem.getId()))?multiSettingMap.get(dataItem.getId()):configMap.get(dataItem.getId())==null?"":configMap.get(dataItem.getId()).toString());
                intent.putExtras(data);
                startActivityForResult(intent, CALL_BACK_WHNE_FROM_MULTISETTING_PAGE);
            }
        });
        // Container rows hold no widget; the save loop takes their value from multiSettingMap
        // instead.
        SubPageView view=new SubPageView();
        view.setMax(dataType.getMax());
        view.setMin(dataType.getMin());
        view.setDataId(dataItem.getId());
        view.setName(dataItem.getName());
        view.setContainerView(true);
        viewArr.add(view);
        viewContainer.addView(multiSettingLayout);
    }
    private void renderNormalEditLayout(final PluginDataItem dataItem, DataType dataType){
        View editLayout=LayoutInflater.from(context).inflate(R.layout.plugin_page_item_edittext_widget, null);
        TextView tips=(TextView) editLayout.findViewById(R.id.tips);
        TextView label=(TextView) editLayout.findViewById(R.id.item_label);
        checkIfHasTips(dataItem, label, tips);
        EditText input=(EditText) editLayout.findViewById(R.id.item_input);
        // A missing key leaves the input empty so only the hint shows.
        if(configMap.get(dataItem.getId())!=null){
            boolean flag=configMap.get(dataItem.getId()).toString().equals("未设置")||
                    configMap.get(dataItem.getId()).toString().equals("0")||
                    configMap.get(dataItem.getId()).toString().equals("0.0.0.0");
            input.setText(flag?"":configMap.get(dataItem.getId()).toString());
        }
        input.setLayoutParams(configInputLayoutParams(label, input));
        input.setHint(String.format("请输入%s", dataItem.getName()));
        input.setHintTextColor(context.getResources().getColor(R.color.common_gray));
        // The cursor is placed after any pre-filled text.
        input.setSelection(input.getText().toString().length());
        // Numeric types get a signed number keyboard, and FLOAT also allows a decimal point.
        // Strings keep the layout's input type.
        if(dataType.getTypeClass().equals(DataTypeClass.INT)||dataType.getTypeClass().equals(DataTypeClass.FLOAT)){
            input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|(dataType.getTypeClass().equals(DataTypeClass.FLOAT)?InputType.TYPE_NUMBER_FLAG_DECIMAL:0));
        }
        InputFilter[] filters=new InputFilter[1];
        filters[0]=new InputFilter.LengthFilter(dataType.getMax());
        SubPageView view=new SubPageView();
        // The bounds copied here are what the save loop checks: value range for INT and FLOAT,
        // trimmed length for STRING.
        view.setMax(dataType.getMax());
        view.setMin(dataType.getMin());
        view.setDataId(dataItem.getId());
        view.setName(dataItem.getName());
        view.setObj(input);
        viewArr.add(view);
        viewContainer.addView(editLayout);
    }
    private void checkIfHasTips(PluginDataItem dataItem,TextView label,TextView tips){
        if(!TextUtils.isEmpty(dataItem.getTips())){
            // Tips longer than five characters go on the separate tips line. Shorter ones are
            // appended to the label, e.g. name "端口" with tips "秒" gives "端口(秒)".
            if(dataItem.getTips().length()>5){
                tips.setText(dataItem.getTips());
                tips.setVisibility(View.VISIBLE);
                label.setText(dataItem.getName());
            }
            else{
                label.setText(String.format("%s(%s)", dataItem.getName(),dataItem.getTips()));
            }
        }
        else{
            // With no tips, the tips view keeps its layout visibility.
            label.setText(dataItem.getName());
        }
    }
    private ViewGroup.LayoutParams configInputLayoutParams(TextView label,EditText input){
        int tmpWidth=0;
        ViewGroup.LayoutParams lp;
        // The inflated layout's params are reused when present, so only the width changes; fresh
        // wrap-content params are made otherwise.
        if(input.getLayoutParams()!=null){
            lp=input.getLayoutParams();
        }
        else{
            lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Width is the screen width minus the label's reported width minus 8/3 of 15 dp (40 dp).
        // Example: a 1080 px screen at density 3 with a 300 px label gives 1080-300-120=660.
        tmpWidth=CommonUtil.getScreenWidth(this)-CommonUtil.getViewWidth(label)-(int)(8.0/3*CommonUtil.dp2px(context, 15));
        lp.width=tmpWidth;
        return lp;
    }
    private void initData(){
        initIntentData();
        // The fetch needs the package id and config name, so the Intent must be read first.
        initConfigData();
    }
    private void initConfigData(){
        // The request carries package_id and name; the loading dialog is handed to the task.
        MatrixConfigInstanceGetThread task=new MatrixConfigInstanceGetThread(context);
        task.setDialog(CommonUtil.showNormalLoading(context, "获取配置中"));
        Map<String,Object> post=new HashMap<String,Object>();
        post.put("package_id", packageId);
        post.put("name", configName);
        task.setPost(post);
        task.start();
    }
    private void initIntentData(){
        Intent intent=getIntent();
        // Each extra is optional; a missing one leaves its field as it was, null on a fresh start.
        if(intent.hasExtra("subView")){
            subView=(PluginView) intent.getSerializableExtra("subView");
        }
        if(intent.hasExtra("config_name")){
            configName=intent.getStringExtra("config_name");
        }
        if(intent.hasExtra("dataMap")){
            // Unchecked cast: the extra is assumed to be a Map from id to PluginDataItem.
            dataMap=(Map<String, Object>) intent.getSerializableExtra("dataMap");
            Log.d(TAG, "dataMap:"+dataMap);
        }
        if(intent.hasExtra("package_id")){
            packageId=intent.getStringExtra("package_id");
            Log.d(TAG, "packageId:"+packageId);
        }
    }
    private void initField(){
        // configMap and multiSettingMap start empty, and any rows already in the container are
        // removed, so a re-run of init does not duplicate rows.
        configMap=new HashMap<String, Object>();
        multiSettingMap.clear();
        viewContainer=(LinearLayout) findViewById(R.id.view_container);
        if(viewContainer.getChildCount()>0){
            viewContainer.removeAllViews();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves any earlier value in multiSettingMap as it was.
        if(resultCode==RESULT_OK){
            if(requestCode==CALL_BACK_WHNE_FROM_MULTISETTING_PAGE){
                //多条配置信息时，返回数据至此处
                try {
                    LogUtil.debug(TAG, String.format("dataId:%s,dataValue:%s", data.getStringExtra("dataId"),data.getStringExtra("dataValue")));
                    // A later return for the same data id replaces the earlier value. A null data
                    // Intent throws here and the catch swallows it.
                    multiSettingMap.put(data.getStringExtra("dataId"), data.getStringExtra("dataValue"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Links one rendered row to its config key, display name and bounds. obj holds the widget to
     * read back; containerView marks multi-setting rows that have no widget.
     */
    class SubPageView{
        private String name;
        private int max;
        private int min;
        private String dataId;
        private boolean containerView;
        private Object obj;
        public Object getObj() {
            return obj;
        }
        public void setObj(Object obj) {
            this.obj = obj;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getMax() {
            return max;
        }
        public void setMax(int max) {
            this.max = max;
        }
        public int getMin() {
            return min;
        }
        public void setMin(int min) {
            this.min = min;
        }
        public String getDataId() {
            return dataId;
        }
        public void setDataId(String dataId) {
            this.dataId = dataId;
        }
        public boolean isContainerView() {
            return containerView;
        }
        public void setContainerView(boolean containerView) {
            this.containerView = containerView;
        }
    }
    public void afterConfigSet(String configSetRes){
        try {
            // An empty reply is ignored with no message and the page state is unchanged.
            if(!TextUtils.isEmpty(configSetRes)){
                JSONObject res=new JSONObject(configSetRes);
                // Code 0 means success; any other code shows the server's "msg" for 1500 ms. A
                // reply without "code" throws and is swallowed.
                if(res.getInt("code")==0){
                    CommonUtil.showCustomToast(context, true, "配置成功");
                    // Set only here and in afterConfigDel, so leaving the page after a successful
                    // save reports RESULT_OK.
                    configUpdated=true;
                }
                else{
                    CommonUtil.showCustomToast(context, false, String.format("配置失败:%s", res.getString("msg")), 1500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void afterConfigDel(String delRes){
        try {
            if(!TextUtils.isEmpty(delRes)){
                JSONObject res=new JSONObject(delRes);
                if(res.getInt("code")==0){
                    // The flag is set before the page closes, so the finish triggered by doBack
                    // reports RESULT_OK.
                    configUpdated=true;
                    Dialog dialog=CommonUtil.showCustomToast(context, true, "删除成功");
                    // The page closes only when the success toast dismisses, so the toast is seen
                    // first.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            doBack();
                        }
                    });
                }
                else{
                    // On failure the page stays open, showing the server's "msg" for 1500 ms.
                    CommonUtil.showCustomToast(context, false, String.format("删除失败:%s", res.getString("msg")), 1500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

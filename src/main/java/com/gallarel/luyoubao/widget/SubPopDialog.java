/*
 * A second-level picker dialog. The caller supplies the item list and the TextView to update.
 * Tapping an item writes it into that TextView and closes the dialog. onCreate inflates the
 * layout, builds a SubPopAdapter over itemList and installs the click handler, so both values are
 * read there and must be set before the first show.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.adapter.SubPopAdapter;

import java.util.List;

/**
 * 二级界面
 */
public class SubPopDialog extends Dialog {

    private final static String TAG = "SubPopDialog";
    private Context context;
    private List<Object> itemList;
    private ListView subPopItems;

    /**
     * The caller's view that receives the chosen item; this dialog only writes its text.
     */
    private TextView tip;

    public TextView getTip() {
        return tip;
    }

    public void setTip(TextView tip) {
        this.tip = tip;
    }

    /**
     * Read once in onCreate when the adapter is built; a later call does not refresh the rows.
     */
    public void setItemList(List<Object> itemList) {
        this.itemList = itemList;
    }

    public SubPopDialog(Context context) {
        super(context);
    }

    private void init() {
        initField();
        addListener();
    }

    private void addListener() {
        /*
            给 ListView 增加点击事件
         */
        listMenuItemClick();
    }

    private void listMenuItemClick() {

        subPopItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Each item is cast to String, so a non-String entry throws
                    // ClassCastException, which is caught below.
                    String item = (String) itemList.get(position);
                    tip.setText(item);
                    SubPopDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the dialog also closes when the cast or setText fails.
                    SubPopDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plugin_sub_pop);
        // init must follow setContentView, because initField finds the ListView in the inflated
        // layout.
        init();
    }

    private void initField() {
        /*
           初始化 ListView
         */
        subPopItems = (ListView) findViewById(R.id.sub_pop_items);

        /*
         初始化数据
         */
        SubPopAdapter adapter = new SubPopAdapter(context, itemList);
        subPopItems.setAdapter(adapter);
    }

    public SubPopDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected SubPopDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}

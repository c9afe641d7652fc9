/*
 * A custom on/off switch that inflates a layout holding one image and adds it to this
 * LinearLayout. A tap on the image flips the checked flag, shows the new state through the image
 * drawable's level and reports it to the registered listener.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;

public class SwitchView extends LinearLayout {

    private static final String TAG = "SwitchView";

    private Context context;
    private View view;
    private ImageView switchView;
    private boolean checked;
    private OnStateChangeListener stateChangeListener;

    /**
     * Only onStateChangeListener is called by this class, so implementers must also supply the
     * inherited onCheckedChanged, though it is never invoked here.
     */
    public interface OnStateChangeListener extends CompoundButton.OnCheckedChangeListener {
        void onStateChangeListener(boolean isChecked);
    }

    public void setStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Needs switchView to exist, which is set only through init(), so this works only on a view
     * built by the two-argument constructor.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The drawable shows the state through its level: 1 when checked, 0 when not.
        this.switchView.getDrawable().setLevel(checked ? 1 : 0);
    }

    public SwitchView(Context context) {
        super(context);
        this.context = context;
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The order matters: initField looks the image up in the inflated view, and addListener
     * attaches to that image.
     */
    private void init() {
        initView();

        initField();

        addListener();
    }

    private void addListener() {
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so setChecked redraws and the listener receives the
                // new state rather than the old one.
                checked = !checked;
                setChecked(checked);

                if (stateChangeListener != null) {
                    stateChangeListener.onStateChangeListener(checked);
                }
            }
        });
    }

    private void initField() {
        switchView = (ImageView) view.findViewById(R.id.switch_img);
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.widget_switch, null);
        addView(view);
    }
}

/*
 * Builds a row of action tabs from a map of string-resource keys to lists of menu string
 * resources, with a list view below that shows the selected tab's menu. Construction inflates the
 * layout, finds its views and installs a window-wide touch listener, so the context must be an
 * Activity; setData then fills the tab row. Tapping a tab toggles or swaps the list with fade and
 * slide animations, keeping currentPage, the tab highlight and a host StateServiceActivity's
 * center panel in step. Choosing a menu item hides the list at once and passes the item's resolved
 * string to the host activity's doAction.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.adapter.ActionMenusAdapter;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CustomPopMenu extends LinearLayout {

	private static final int ANIMATION_DURATION = 300;
	
	private static final String TAG = CustomPopMenu.class.getSimpleName();
	
	/**
	 * Keys are string resource ids for the tabs, in insertion order; each value lists string
	 * resource ids for that tab's menu, or is null for a tab without one.
	 */
	private LinkedHashMap<Integer, List<Integer>> data;
	private LinearLayout actionsContainer;
	private Context context;
	private ListView menuItems;
	private View view;
	private ProgressBar executeLoading;
	/**
	 * Index of the selected tab into tmp; showMenuItems sets it before highlighting so the right
	 * tab is marked.
	 */
	private int currentPage = 0;
	/**
	 * Map keys copied into a list so a tab index can find its menu: index i maps to
	 * data.get(tmp.get(i)).
	 */
	private List<Integer> tmp;
	/**
	 * Set through setDismissClickOutofSide; while it is false, touches on the window never close
	 * the list.
	 */
	private boolean dismiss_click_out_of_side=false;
	
	public ProgressBar getExecuteLoading() {
		return executeLoading;
	};

	public CustomPopMenu(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CustomPopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Every constructor sets context and builds the layout.
		init();
	}

	@TargetApi(11)
	public CustomPopMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public ListView getMenuItems() {
		return menuItems;
	}
	
	public LinearLayout getActionsContainer() {
		return actionsContainer;
	}
	
	/**
	 * May be called again, because the tab row is rebuilt from scratch each time.
	 */
	public void setData(LinkedHashMap<Integer, List<Integer>> data){
		this.data = data;
		initActionsContainer();
	}
	
	private void init() {
		initLayout();
		initField();
		addListener();
	}

	/**
	 * The listener sits on the window's decor view, so it needs an Activity context, and returning
	 * false leaves the touch to other handlers.
	 */
	private void addListener() {
		((Activity)context).getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				hideWhenClickOutOfSide();
				return false;
			}
		});
	}
	
	public void hideWhenClickOutOfSide(){
		if(dismiss_click_out_of_side){
			if(menuItems.getVisibility() == View.VISIBLE){
				hideMenuItems();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initActionsContainer() {
		// Clears the tabs from an earlier setData so they are not duplicated.
		if(actionsContainer.getChildCount() > 0){
			actionsContainer.removeAllViews();
		}
		tmp = new ArrayList<Integer>();
		Set<Integer> keySet = data.keySet();
		for(Integer key:keySet){
			tmp.add(key);
		}
		for(int i = 0 ;i < tmp.size();i++){
			final int index = i;
			
			ViewGroup containerItem = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.action_grid_item, null);
			ImageView menu = (ImageView)containerItem.findViewById(R.id.type_menu);
			TextView item = (TextView)containerItem.findViewById(R.id.item);
			item.setText(context.getResources().getString(tmp.get(i)).toString());
			
			// The type_menu icon shows only for keys whose menu list is not null.
			boolean hasMenus = data.get(tmp.get(i)) != null;
			menu.setVisibility(hasMenus ? View.VISIBLE : View.GONE); 
			
			containerItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					// Tapping the open tab toggles its list; tapping another tab while the list is
					// open fades the list out first and then shows the new menu.
					if(currentPage == index){
						if(View.VISIBLE == menuItems.getVisibility()){
							hideMenuItems();
						}else{
							showMenuItems(currentPage);
						}
					}else{
						currentPage = index;
						if(View.VISIBLE == menuItems.getVisibility()){
							hideMenuItems(currentPage);
						}else{
							showMenuItems(currentPage);
						}
					}
				}
			});
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f);
			// Tabs split the screen width evenly, e.g. 1080 px over 4 tabs gives each 270 px.
			params.width = CommonUtil.getScreenWidth((Activity)context) /tmp.size();
			containerItem.setLayoutParams(params);
			actionsContainer.addView(containerItem);
		}
	}

	private void hideMenuItems() {
		removeActiosItemBg();
		if(context instanceof StateServiceActivity){
			((StateServiceActivity)context).getCenterPanel().setVisibility(View.GONE);
		}
		// The list stays VISIBLE during the fade and becomes GONE only when the animation ends.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.setDuration(ANIMATION_DURATION);
		as.setInterpolator(new DecelerateInterpolator(2));
		as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuItems.setVisibility(View.GONE);
			}
		});
		menuItems.startAnimation(as);
		
	}

	/**
	 * 隐藏，显示新点击的
	 */
	private void hideMenuItems(final int showIndex) {
		// The tab highlight is left alone here because showMenuItems redraws it for the new tab.
		if(context instanceof StateServiceActivity){
			((StateServiceActivity)context).getCenterPanel().setVisibility(View.GONE);
		}
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.setDuration(ANIMATION_DURATION);
		as.setInterpolator(new DecelerateInterpolator(2));
		as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuItems.setVisibility(View.GONE);
				showMenuItems(showIndex);
			}
		});
		menuItems.startAnimation(as);
	}

	private void showMenuItems(int position) {
		currentPage = position;
		menuItems.setVisibility(View.VISIBLE);
		addActiosItemBg();
		if(context instanceof StateServiceActivity){
			((StateServiceActivity)context).getCenterPanel().setVisibility(View.VISIBLE);
		}
		
		final ActionMenusAdapter adapter = new ActionMenusAdapter(context);
		// A fresh adapter is built for the chosen tab's menu list on every show.
		adapter.setActionsSet(data.get(tmp.get(position)));
		menuItems.setAdapter(adapter);
		menuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// The list is hidden without animation before the host handles the action; the
				// item's resource id is resolved to its string for doAction.
				hideMenuItemsWithOutAnimation();
				if(context instanceof StateServiceActivity){
					((StateServiceActivity)context).doAction(getResources().getString(adapter.getItem(paramInt)).toString());
				}else if(context instanceof SecurityServiceActivity){
					((SecurityServiceActivity)context).doAction(getResources().getString(adapter.getItem(paramInt)).toString());
				}
			}
		});
		
		// Slides in from the actions row's bottom edge while fading in over 300 ms.
		TranslateAnimation ta = new TranslateAnimation(0,0, actionsContainer.getBottom() , 0);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(ta);
		as.addAnimation(aa);
		as.setDuration(ANIMATION_DURATION);
		as.setInterpolator(new DecelerateInterpolator(2));
		menuItems.startAnimation(as);
		
	}

	private void addActiosItemBg() {
		// Highlights the tab at currentPage and restores the plain style on every other tab.
		for(int i = 0 ;i < actionsContainer.getChildCount();i++){
			TextView item = (TextView)actionsContainer.getChildAt(i).findViewById(R.id.item);
			if(i == currentPage){
				item.setBackgroundResource(R.drawable.action_rect_shape_background_normal);
				item.setTextColor(context.getResources().getColor(R.color.common_gray));
			}else{
				item.setBackgroundResource(0);
				item.setTextColor(context.getResources().getColor(R.color.service_action_color));
			}
		}
	}

	private void removeActiosItemBg() {
		for(int i = 0 ;i < actionsContainer.getChildCount();i++){
			TextView item = (TextView)actionsContainer.getChildAt(i).findViewById(R.id.item);
			item.setBackgroundResource(0);
			item.setTextColor(context.getResources().getColor(R.color.service_action_color));
				
		}
	}

	private void hideMenuItemsWithOutAnimation() {
		// Used after a menu choice, skipping the fade so the list closes at once.
		menuItems.setVisibility(View.GONE);
		removeActiosItemBg();
	}

	private void initField() {
		actionsContainer = (LinearLayout)view.findViewById(R.id.actions_container);
		executeLoading = (ProgressBar)view.findViewById(R.id.execute_loading);
		menuItems = (ListView) view.findViewById(R.id.menu_items);
	}

	private void initLayout() {
		// Inflated without a parent and then added, so the layout becomes this view's only child.
		view = LayoutInflater.from(context).inflate(R.layout.widget_custom_pop_menu, null);
		addView(view);
	}

	public void setDismissClickOutofSide(boolean flag) {
		dismiss_click_out_of_side = flag;
	}

}

/*
 * Lays out ServiceAction entries as pages of four grid cells in a NonSwipeableViewPager, with a
 * row of dot indicators for the current page. The one- and two-argument constructors inflate
 * widget_service_actions, find the pager and dot layout, and attach the page-change listener.
 * setSaList relies on those views and rebuilds every page and dot from the new list. The selected
 * page is saved through CommonUtil on each change and restored when pages are rebuilt;
 * refreshDotLayout marks the dot at that index active.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.adapter.ServiceActionsAdapter;
import com.gallarel.luyoubao.adapter.ServiceActionsPagerAdapter;
import com.gallarel.luyoubao.model.ServiceAction;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ServiceActionsView extends LinearLayout {
	private static final String TAG = "ServiceActionsView";
	
	private Context context;
	
	private LinearLayout main;
	private NonSwipeableViewPager serviceActionsPager;
	private LinearLayout pagerLayout;
	private LinearLayout dotLayout;
	
	private List<ServiceAction> saList;
	/**
	 * One GridView per page, replaced by a new list on each rebuild; setPagers alone does not
	 * update the pager's adapter.
	 */
	private List<GridView> pagers;
	
	public List<GridView> getPagers() {
		return pagers;
	}

	public void setPagers(List<GridView> pagers) {
		this.pagers = pagers;
	}

	public LinearLayout getDotLayout() {
		return dotLayout;
	}

	public void setDotLayout(LinearLayout dotLayout) {
		this.dotLayout = dotLayout;
	}

	
	public List<ServiceAction> getSaList() {
		return saList;
	}

	/**
	 * Setting the list rebuilds the pages at once; a null or empty list is ignored and leaves the
	 * previous pages in place.
	 */
	public void setSaList(List<ServiceAction> saList) {
		this.saList = saList;
		this.initServiceActionsPager();
	}

	/**
	 * 
	 * @return the pagerLayout
	 * @see ServiceActionsView#pagerLayout
	 */
	public LinearLayout getPagerLayout() {
		return pagerLayout;
	}

	/**
	 * @param pagerLayout the pagerLayout to set
	 * @see ServiceActionsView#pagerLayout
	 */
	public void setPagerLayout(LinearLayout pagerLayout) {
		this.pagerLayout = pagerLayout;
	}

	/**
	 * 
	 * @return the serviceActionsPager
	 * @see ServiceActionsView#serviceActionsPager
	 */
	public NonSwipeableViewPager getServiceActionsPager() {
		return serviceActionsPager;
	}

	/**
	 * @param serviceActionsPager the serviceActionsPager to set
	 * @see ServiceActionsView#serviceActionsPager
	 */
	public void setServiceActionsPager(
			NonSwipeableViewPager serviceActionsPager) {
		this.serviceActionsPager = serviceActionsPager;
	}

	private void initServiceActionsPager() {
		// Returns before the dots are cleared, so an empty list keeps the old pages and dots.
		if (this.saList == null || this.saList.isEmpty())
			return;
		if (dotLayout.getChildCount() > 0)
			dotLayout.removeAllViews();
		
		// Dots are made visible only when there are more than four actions, which means more than
		// one page. Nothing here hides them again.
		if (this.saList.size() > 4) {
			this.dotLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		int perPage = 4;
		// The page count is the ceiling of size/4; for example, 9 actions give ceil(2.25) = 3
		// pages.
		int count = (int) Math.ceil(this.saList.size() * 1.0 / perPage);
		int start, end;
		List<List<ServiceAction>> pagerDataList = new ArrayList<List<ServiceAction>>();
		pagers = new ArrayList<GridView>();
		for (int i = 0; i < count; i++) {
			start = i * perPage;
			// The last page is clamped to the list size. With 9 actions, page 2 gets start 8 and
			// end min(12, 9) = 9, holding one item.
			end = (i + 1) * perPage >= this.saList.size() ?
					this.saList.size() : (i + 1) * perPage;
			LogUtil.debug(TAG, "start:" + start + ",end:" + end);
			// subList returns views over saList rather than copies, so every page shares elements
			// with the list passed in.
			pagerDataList.add(this.saList.subList(start, end));
		}
		
		GridView gv;
		ServiceActionsAdapter gvAdapter;
		ImageView dot;
		for (List<ServiceAction> saList : pagerDataList) {
			LogUtil.debug(TAG, "saList.size:" + saList.size() + 
					", saList:" + saList);
			// Each page is its own GridView whose adapter covers only that page's slice, and each
			// page adds exactly one dot.
			gv = (GridView) LayoutInflater.from(this.context).inflate(
					R.layout.service_actions_pager_item, null);
			gvAdapter = new ServiceActionsAdapter(this.context, saList) ;
			gv.setAdapter(gvAdapter);
			pagers.add(gv);
			
			dot = new ImageView(context);
			dot.setBackgroundResource(R.drawable.dot_normal);
			dot.setPadding(10, 10, 10, 10);
			dotLayout.addView(dot);
		}
		
		
		ServiceActionsPagerAdapter adapter = new ServiceActionsPagerAdapter(pagers);
		serviceActionsPager.setAdapter(adapter);
		// The stored page index is restored for every host. The dot highlight uses that index only
		// for StateServiceActivity; other hosts highlight dot 0.
		serviceActionsPager.setCurrentItem(CommonUtil.getCurrentActionsPage(context));
		
		if (context instanceof StateServiceActivity) {
			this.refreshDotLayout(CommonUtil.getCurrentActionsPage(context));
		} else {
			this.refreshDotLayout(0);
		}
	}

	public ServiceActionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ServiceActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	public ServiceActionsView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}
	
	private void init() {
		this.initView();
		this.initField();
		this.addListener();
	}

	private void addListener() {
		this.addPagerPageChangeListener();
	}

	/**
	 * Each page selection saves the index through CommonUtil, so a later rebuild reopens that
	 * page, and moves the active dot.
	 */
	private void addPagerPageChangeListener() {
		this.serviceActionsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				CommonUtil.setCurrentActionsPage(ServiceActionsView.this.context, position);
				ServiceActionsView.this.refreshDotLayout(position);
			}
		});
	}
	
	/**
	 * On every call, each dot is reset to 12×12 pixels with a 15-pixel right margin. The dot at
	 * index page gets the active drawable and the others the normal one. A page outside 0..count-1
	 * leaves every dot normal.
	 */
	protected void refreshDotLayout(int page) {
		for (int i = 0; i < this.dotLayout.getChildCount(); i++) {
			LogUtil.debug(TAG, "page selected : " + page);
			ImageView iv = (ImageView) this.dotLayout.getChildAt(i);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.height = 12;
			lp.width = 12;
			lp.rightMargin = 15;
			iv.setLayoutParams(lp);
			if (i == page) {
				iv.setBackgroundResource(R.drawable.dot_active);
			} else {
				iv.setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	/**
	 * findViewById searches this view's children, so it works only after initView has added main.
	 */
	private void initField() {
		this.serviceActionsPager = (NonSwipeableViewPager) findViewById(R.id.service_actions_pager);
		this.dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		this.pagerLayout = (LinearLayout) findViewById(R.id.pager_layout);
	}

	/**
	 * Inflated with a null parent and then attached as this layout's child, so initField can find
	 * the pager and dot views inside it.
	 */
	private void initView() {
		main = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.widget_service_actions, null);
		this.addView(main);
	}

}

/*
 * Shows a filter screen with three grids of options (app types, technical languages and a single
 * city) and, on confirm, closes itself and posts the current choice on the default EventBus as a
 * FilterChosedFinishEvent. launch passes any earlier choice in the arguments, and afterViews reads
 * it. getFilters then loads the option lists from the cache off the UI thread, pre-selects the
 * earlier choice into mFilterChoseBean and hands the lists to showFilters on the UI thread. From
 * then on the grid listeners edit mFilterChoseBean on each tap, so the object posted on confirm is
 * whatever they last left there.
 */
package cn.lornevan.geek.appui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.GridViewAdapter;
import cn.lornevan.geek.appui.base.BaseFragment;
import cn.lornevan.geek.appui.view.InScrollViewGridView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.FilterChosedBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.event.FilterChosedFinishEvent;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.FragmentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.filter_fragment)
public class FilterFragment extends BaseFragment{
	@ViewById
	TopBar topBar;
	@ViewById
	ScrollView scrollView;
	@ViewById
	InScrollViewGridView appTypeGv, tecGv, cityGv;
	/**
	 * Earlier choice passed in through the arguments; null when none was given, and only read to
	 * pre-select options.
	 */
	private FilterChosedBean mDefaultFilterChoseBean;
	/**
	 * Choice being built on this screen and the exact object posted on confirm, so every listener
	 * edits it in place.
	 */
	private FilterChosedBean mFilterChoseBean = new FilterChosedBean();
	@AfterViews
	void afterViews() {
		topBar.setTitle("筛选");
		topBar.setLeftTextBtn("取消");
		topBar.showLeftTextBtn(true);
		topBar.setRightTextBtn("确定");
		topBar.showRightTextBtn(true);
		topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
			
			@Override
			public void onClickRightTextBtn(View v) {
				getActivity().onBackPressed();
				EventBus.getDefault().post(new FilterChosedFinishEvent(mFilterChoseBean));
			}
			
			@Override
			public void onClickLeftTextBtn(View v) {
				// Cancel closes the screen without posting anything, so the caller's earlier
				// filter stays in effect.
				getActivity().onBackPressed();
			}
		});
		Bundle extraBundle = getArguments();
		if(extraBundle != null) {
			FilterChosedBean filterChoseBean = (FilterChosedBean)extraBundle.getSerializable("filterChoseBean");
			if(filterChoseBean != null) {
				mDefaultFilterChoseBean = filterChoseBean;
			}
		}
		getFilters();
	}
	/**
	 * For each non-null entry in defaultChosedBeans, marks the option at that entry's getIndex()
	 * position in beans as selected and appends that same option object to choseList. Returns at
	 * once when either list is null or empty. A null entry is skipped, which is how an earlier
	 * choice with no city adds nothing.
	 */
	private void setDefaultSelected(List<KVBean> beans, List<KVBean> choseList, List<KVBean> defaultChosedBeans) {
		if(defaultChosedBeans == null || defaultChosedBeans.isEmpty() || beans == null || beans.isEmpty())
			return;
		for(KVBean defaultBean : defaultChosedBeans) {
			if(defaultBean != null) {
				beans.get(defaultBean.getIndex()).setSelected(true);
				choseList.add(beans.get(defaultBean.getIndex()));
			}
		}
	}
	/**
	 * Runs off the UI thread; without a cached AllBean nothing is pre-selected and showFilters is
	 * never called.
	 */
	@Background
	void getFilters() {
		final AllBean allBean= (AllBean) Cache.getAsObject("allbean.cache");
		if(allBean != null) {
			if(mDefaultFilterChoseBean != null) {
				setDefaultSelected(allBean.getFocus_on(), mFilterChoseBean.getAppTypeList(), mDefaultFilterChoseBean.getAppTypeList());
				setDefaultSelected(allBean.getTechnical_language(), mFilterChoseBean.getTecList(), mDefaultFilterChoseBean.getTecList());
				// City holds one value, so it is wrapped in a one-element list to reuse
				// setDefaultSelected, and the first pre-selected match, if any, becomes the city.
				List<KVBean> choseList = new ArrayList<KVBean>();
				List<KVBean> defaultChosedBeans = new ArrayList<KVBean>();
				defaultChosedBeans.add(mDefaultFilterChoseBean.getCity());
				setDefaultSelected(allBean.getWorking_city(), choseList, defaultChosedBeans);
				if(!choseList.isEmpty()) {
					mFilterChoseBean.setCity(choseList.get(0));
				}
			}
			showFilters(allBean);
		}
	}
	/**
	 * Builds one GridViewAdapter per option list. The app-type and language listeners add an
	 * option when it becomes selected and remove it when it is deselected; the city listener keeps
	 * only the last selected option, or null after deselection.
	 */
	@UiThread
	void showFilters(AllBean allBean) {
		
		GridViewAdapter appTypeAdapter = new GridViewAdapter(getActivity(), allBean.getFocus_on());
		appTypeAdapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
			
			@Override
			public void onClickAdapter(View v, KVBean bean) {
				if(bean.isSelected()) {
					mFilterChoseBean.getAppTypeList().add(bean);
				} else {
					mFilterChoseBean.getAppTypeList().remove(bean);
				}
			}
		});
		appTypeGv.setAdapter(appTypeAdapter);
		
		GridViewAdapter tecAdapter = new GridViewAdapter(getActivity(), allBean.getTechnical_language());
		tecAdapter.setOnClickAdapterListener(new GridViewAdapter.OnClickAdapterListener() {
			
			@Override
			public void onClickAdapter(View v, KVBean bean) {
				if(bean.isSelected()) {
					mFilterChoseBean.getTecList().add(bean);
				} else {
					mFilterChoseBean.getTecList().remove(bean);
				}
			}
		});
		tecGv.setAdapter(tecAdapter);
		
		GridViewAdapter cityAdapter = new GridViewAdapter(getActivity(), allBean.getWorking_city());
		cityAdapter.setOnClickAdapterListener(new GridViewAdapter.OnClickSingleListener() {
			
			@Override
			public boolean onUnChecked(View v) {
				return true;
			}
			
			@Override
			public void onClickAdapter(View v, KVBean bean) {
				if(bean.isSelected()) {
					mFilterChoseBean.setCity(bean);
				} else {
					mFilterChoseBean.setCity(null);
				}
			}
		});
		cityGv.setAdapter(cityAdapter);
	}
	/**
	 * Gets the fragment from FragmentUtil with top slide animations, attaches filterChoseBean
	 * under the key afterViews reads only when it is non-null, and shows it in containerResId.
	 */
	public static void launch(FragmentActivity fragmentActivity, int containerResId, FilterChosedBean filterChoseBean) {
		FilterFragment fragment = FragmentUtil.getInstance(FilterFragment.class);
		fragment.setCustomAnimations(R.anim.from_top_in, R.anim.from_top_out);
		if(filterChoseBean != null) {
			Bundle extraBundle = new Bundle();
			extraBundle.putSerializable("filterChoseBean", filterChoseBean);
			fragment.setArguments(extraBundle);
		}
		FragmentUtil.showFragment(fragmentActivity, containerResId, fragment);
	}
}

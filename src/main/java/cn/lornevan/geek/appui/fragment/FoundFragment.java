/*
 * Shows a paged list of geeks whose source depends on login state. When logged in, it loads
 * geek/list with the filter keys, sort order and search keyword held in fields; when logged out,
 * it loads geek/random_list plus a strip of notices. The filter and search screens report back
 * through EventBus events, whose handlers rewrite those fields and reload from page 0.
 * Pull-to-refresh resets mNextPage to 0 and pull-up raises it; showList replaces the list for page
 * 0 and appends otherwise. The first page of each feed is cached and shown at request start,
 * before the network answer arrives.
 */
package cn.lornevan.geek.appui.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.LoginActivity;
import cn.lornevan.geek.appui.activity.MainActivity;
import cn.lornevan.geek.appui.activity.MyDemandActivity;
import cn.lornevan.geek.appui.activity.PublishDemandActivity;
import cn.lornevan.geek.appui.activity.RegisterActivity;
import cn.lornevan.geek.appui.adapter.FoundAdapter;
import cn.lornevan.geek.appui.base.BaseFragment;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.FilterChosedBean;
import cn.lornevan.geek.bean.GeekBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.NotablenessBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.event.FilterChosedFinishEvent;
import cn.lornevan.geek.event.FoundSearchEvent;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.RequestException;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.PersonalUtil;
import cn.lornevan.geek.util.UserUtil;

import com.umeng.analytics.MobclickAgent;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.found_fragment)
public class FoundFragment extends BaseFragment{
	@ViewById
	PullableListView listView;
	@ViewById
	BaseHeaderView pullHeader;
	@ViewById
	BaseFooterView pullFooter;
	@ViewById
	TextView emptyTv, notablenessTv, titleTv, searchTv;
	@ViewById
	LinearLayout bottomBtnLayout, sortLayout;
	@ViewById
	View statusBar, line;
	@ViewById
	ImageView byPriceIcon, byTecIcon;
	/**
	 * Created on the first showList call around mList and reused afterwards, so mList must stay
	 * the same list object and only be cleared or appended to.
	 */
	private FoundAdapter adapter;
	private List<GeekBean> mList = new ArrayList<GeekBean>();
	private List<NotablenessBean> mNotablenessList = new ArrayList<NotablenessBean>();

	
	/**
	 * Zero-based page sent as page_index; when it is 0 the next result replaces the list, and any
	 * higher value appends.
	 */
	private int mNextPage;
	/**
	 * These three hold the keys of the last filter choice, with lists comma-joined (keys "3" and
	 * "7" become "3,7"). The filter event resets each to an empty string before filling it, and
	 * each is null before the first filter.
	 */
	private String mTecLanguage;
	private String mCity;
	private String mFoucsOn;
	private String mKeyWord;
	
	/**
	 * Each sort button flips its own flag; true sends order_sort "1" and false sends "0". Both
	 * start true, so the first tap on either button sends "0" and shows the down arrow.
	 */
	private boolean sortByPriceASC = true;
	private boolean sortByTecASC = true;
	private String mOrderSort = "0";
	/**
	 * Only one sort key is sent at a time: the last tapped button sets "price" or "experience". It
	 * is null until a button is tapped.
	 */
	private String mOrderTag;
	private static final String CHAE_KEY_RANDOM_LIST = "random_list.cache";
	private static final String CAHE_KEY_GEEK_LIST = "geek_list.cache";
	/**
	 * True after the random feed last loaded and false after geek/list last loaded; setLoginState
	 * compares it with the login state to decide whether the shown feed must be swapped.
	 */
	private boolean isRandomList;
	private AllBean mAllBean;
	/**
	 * Last choice from the filter screen, handed back to it so it opens with those options already
	 * selected.
	 */
	private FilterChosedBean mFilterChoseBean;
	@Click
	void filterBtn() {
		FilterFragment.launch(getActivity(), R.id.filterAndSearchContainer, mFilterChoseBean);
	}
	@Click
	void searchLayout() {
		SearchFragment.launch(getActivity(), R.id.filterAndSearchContainer);
	}
	@Click
	void publishBtn() {
		// Does nothing when no user info is stored. A user whose has_demand is zero or less goes
		// to publish a demand; any other user goes to their existing demands.
		MeResponse userInfo = UserUtil.getUserInfo();
		if(userInfo != null) {
			if(userInfo.getHas_demand() <= 0) {
				PublishDemandActivity.launch(getActivity(), null);
			} else {
				MyDemandActivity.launch(getActivity());
			}
		}
	}
	@Click
	void sortByTecBtn() {
		// Flip the direction, update the arrow, then reload from page 0 so the new order replaces
		// the list instead of being appended.
		sortByTecASC = !sortByTecASC;
		byTecIcon.setImageResource(sortByTecASC?R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
		mOrderTag = "experience";
		mOrderSort = sortByTecASC ? "1" : "0";
		mNextPage = 0;
		requestGeekList();
	}
	@Click
	void sortByPriceBtn() {
		sortByPriceASC = !sortByPriceASC;
		byPriceIcon.setImageResource(sortByPriceASC?R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
		mOrderTag = "price";
		mOrderSort = sortByPriceASC ? "1" : "0";
		mNextPage = 0;
		requestGeekList();
	}
	@Click
	void registerBtn() {
		RegisterActivity.launch(getActivity(), "register");
	}
	@Click
	void loginBtn() {
		LoginActivity.launch(getActivity());
	}
	@AfterViews
	void afterViews() {
		setImmStatusBar();
		setLoginState(UserUtil.isLogin());
		// Registered here and unregistered in onDestroyView, so the event handlers run only while
		// the view exists.
		EventBus.getDefault().register(this);
		pullHeader.setOnRefreshListener(new BaseHeaderView.OnRefreshListener() {
			
			@Override
			public void onRefresh(BaseHeaderView view) {
				// Refresh restarts from page 0 of whichever feed matches the current login state.
				mNextPage = 0;
				if(UserUtil.isLogin()) {
					requestGeekList();
				} else {
					requestGeekRandomList();
				}
			}
		});
		pullFooter.setOnLoadListener(new BaseFooterView.OnLoadListener() {
			
			@Override
			public void onLoad(BaseFooterView loader) {
				// Incremented before the request, so showList sees a non-zero page and appends. A
				// failed load takes it back (onLoadFailed), so the next load asks for that page again.
				mNextPage++;
				if(UserUtil.isLogin()) {
					requestGeekList();
				} else {
					requestGeekRandomList();
				}
			}
		});
		if(UserUtil.isLogin()) {
			requestGeekList();
		} else {
			requestNotablenessList();
			requestGeekRandomList();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setLoginState(UserUtil.isLogin());
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	/**
	 * Logged in while the random feed is showing reloads geek/list from page 0. Logged out while
	 * the random feed is not showing loads notices and the random feed from page 0.
	 */
	private void setLoginState(boolean logined) {
		// Logging in hides the title, notice strip and login/register buttons, and shows the sort
		// bar, the divider and the activity's bottom bar; logging out reverses each. The cast
		// requires the host activity to be a MainActivity.
		titleTv.setVisibility(logined ? View.GONE : View.VISIBLE);
		sortLayout.setVisibility(logined? View.VISIBLE : View.GONE);
		line.setVisibility(logined? View.VISIBLE : View.GONE);
		notablenessTv.setVisibility(logined ? View.GONE : View.VISIBLE);
		bottomBtnLayout.setVisibility(logined ? View.GONE : View.VISIBLE);
		((MainActivity)getActivity()).setBottomBarVisiable(logined);
		if(logined) {
			if(isRandomList) {
				mNextPage = 0;
				requestGeekList();
			}
			// User info is requested only when none is stored.
			MeResponse myInfo = UserUtil.getUserInfo();
			if(myInfo == null) {
				PersonalUtil.requestUserInfo(null);
			}
		} else {
			if(!isRandomList) {
				mNextPage = 0;
				requestNotablenessList();
				requestGeekRandomList();
			}
		}
	}
	private void setImmStatusBar() {
		// The spacer gets the real status bar height from KitKat on, and zero height on older
		// versions.
		int height = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			height = DM.getStatusBarHeight();
		}
		statusBar.getLayoutParams().height = height;
	}
	/**
	 * Rebuilds the three filter strings from the event's choice and replaces any earlier filter; a
	 * choice with no city sends an empty city. The keyword and sort order are kept, and the list
	 * reloads from page 0.
	 */
	public void onEventMainThread(FilterChosedFinishEvent event) {
		mFoucsOn = "";
		mTecLanguage = "";
		mCity = "";
		mFilterChoseBean = event.getChosedFilter();
		List<KVBean> appTypeList = mFilterChoseBean.getAppTypeList();
		if(appTypeList != null && !appTypeList.isEmpty()) {
			int i = 0;
			for(KVBean bean : appTypeList) {
				if(i>0) {
					mFoucsOn += ",";
				}
				mFoucsOn += bean.getKey();
				i++;
			}
		}
		List<KVBean> tecList = mFilterChoseBean.getTecList();
		if(tecList != null && !tecList.isEmpty()) {
			int i = 0;
			for(KVBean bean : tecList) {
				if(i>0) {
					mTecLanguage += ",";
				}
				mTecLanguage += bean.getKey();
				i++;
			}
		}
		KVBean city = mFilterChoseBean.getCity();
		if(city != null) {
			mCity = city.getKey();
		}
		
		mNextPage = 0;
		requestGeekList();
	}
	/**
	 * Replaces only the keyword, keeping the filter and sort fields, then reloads page 0.
	 */
	public void onEventMainThread(FoundSearchEvent event) {
		mKeyWord = event.getKeyWord();
		mNextPage = 0;
		requestGeekList();
	}
	@Override
	public boolean addToBackStack() {
		return false;
	}
	/**
	 * Page 0 clears mList first, so the cached first page shown at request start is replaced, not
	 * doubled, when the network page arrives. Names are filled in before the items are added. The
	 * empty text shows only when nothing is listed, and page 0 scrolls back to the top.
	 */
	private void showList(List<GeekBean> list) {
		if(mNextPage == 0) {
			mList.clear();
		}
		if(list != null && !list.isEmpty()) {
			setFocusOnAndTecName(list);
			mList.addAll(list);
		}
		emptyTv.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		if(adapter == null) {
			adapter = new FoundAdapter(getActivity(), mList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if(mNextPage == 0 && !mList.isEmpty()) {
			listView.setSelection(0);
		}
	}
	/**
	 * Adds display names to each geek by matching its comma-separated focus_on ids and its getTecs
	 * ids against the keys in the cached AllBean, so focus_on "2,5" adds the names of options "2"
	 * and "5". An id with no matching key adds nothing, and with no AllBean the list is left as it
	 * is.
	 */
	private void setFocusOnAndTecName(List<GeekBean> list) {
		// Read when first needed and again while it is null: App's param/all may not have answered yet.
		if(mAllBean == null) {
			mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
		}
		if(mAllBean != null) {
			for(GeekBean bean : list) {
				if(!TextUtils.isEmpty(bean.getFocus_on())) {
					String[] focusOnArr = bean.getFocus_on().split(",");
					if(focusOnArr != null) {
						for(String focusOnId : focusOnArr) {
							for(KVBean kv : mAllBean.getFocus_on()) {
								if(TextUtils.equals(focusOnId, kv.getKey())) {
									bean.addJiNeng(kv.getValue());
								}
							}
						}
					}
				}
				String[] tecId = bean.getTecs();
				if(tecId != null) {
					for(String id : tecId) {
						for(KVBean kv : mAllBean.getTechnical_language()) {
							if(TextUtils.equals(id, kv.getKey())) {
								bean.addJiNeng(kv.getValue());
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Never goes below 0: a failed page 0 stays at 0, and a failed page 3 goes back to 2.
	 */
	private void onLoadFailed() {
		if(mNextPage > 0) {
			mNextPage--;
		}
	}
	/**
	 * Logged-out feed, where only the page index is sent.
	 */
	private void requestGeekRandomList() {
		HttpRequest request = new HttpRequest();
		request.setUrl("geek/random_list").setMethod(HttpMethod.POST).setTag(this);
		request.addParams("page_index", String.valueOf(mNextPage));
		request.execute(new EntityCallback<Response<List<GeekBean>>, List<GeekBean>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onStart() {
				// the cache only holds the first page
				if(mNextPage == 0) {
					List<GeekBean> cacheList = (List<GeekBean>) Cache.getAsObject(CHAE_KEY_RANDOM_LIST);
					if(cacheList != null && !cacheList.isEmpty()) {
						showList(cacheList);
					}
				}
			}
			@Override
			public void onSuccess(Response<List<GeekBean>> res) {
				// Marks the random feed as shown. The cache is written only for page 0, the only
				// page onStart reads back.
				isRandomList = true;
				if(mNextPage == 0) {
					Cache.put(CHAE_KEY_RANDOM_LIST, res.getData());
				}
				showList(res.getData());
			}
			@Override
			public void onFailed(Response res) {
				super.onFailed(res);
				onLoadFailed();
			}
			@Override
			public void onError(RequestException ex) {
				super.onError(ex);
				onLoadFailed();
			}
			@Override
			public void onFinished() {
				// Ends the loading state and stops whichever pull indicator is active, so the next
				// pull can start.
				cancelLoading();
				if(pullHeader.isRefreshing()) {
					pullHeader.stopRefresh();
				}
				if(pullFooter.isLoading()) {
					pullFooter.stopLoad();
				}
			}
		});
	}
	/**
	 * Every filter, sort and keyword field is sent on each call, so a new filter keeps the current
	 * sort and keyword, and a new sort keeps the filter.
	 */
	private void requestGeekList() {
		HttpRequest request = new HttpRequest();
		request.setUrl("geek/list").setMethod(HttpMethod.POST).setTag(this);
		request.addParams("focus_on", mFoucsOn);
		request.addParams("technical_language", mTecLanguage);
		request.addParams("city", mCity);
		request.addParams("order_tag", mOrderTag);
		request.addParams("order_sort", mOrderSort);
		request.addParams("search_param", mKeyWord);
		request.addParams("page_index", String.valueOf(mNextPage));
		request.execute(new EntityCallback<Response<List<GeekBean>>, List<GeekBean>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onStart() {
				if(mNextPage == 0) {
					List<GeekBean> cacheList = (List<GeekBean>) Cache.getAsObject(CAHE_KEY_GEEK_LIST);
					if(cacheList != null && !cacheList.isEmpty()) {
						showList(cacheList);
					}
				}
			}
			@Override
			public void onSuccess(Response<List<GeekBean>> res) {
				// Marks the filtered feed as shown, which stops setLoginState from reloading it
				// while the user is logged in.
				isRandomList = false;
				if(mNextPage == 0) {
					Cache.put(CAHE_KEY_GEEK_LIST, res.getData());
				}
				showList(res.getData());
			}
			@Override
			public void onFailed(Response res) {
				super.onFailed(res);
				onLoadFailed();
			}
			@Override
			public void onError(RequestException ex) {
				super.onError(ex);
				onLoadFailed();
			}
			@Override
			public void onFinished() {
				cancelLoading();
				if(pullHeader.isRefreshing()) {
					pullHeader.stopRefresh();
				}
				if(pullFooter.isLoading()) {
					pullFooter.stopLoad();
				}
			}
		});
	}
	/**
	 * Rebuilds the notice strip from the response: the stored list is replaced, the view is hidden
	 * when the list is empty, and each info string is joined with a run of spaces before the first
	 * string and after each one.
	 */
	private void requestNotablenessList() {
		HttpRequest request = new HttpRequest();
		request.setUrl("notice/merry_go_round").setMethod(HttpMethod.POST).setTag(this);
		request.execute(new EntityCallback<Response<List<NotablenessBean>>, List<NotablenessBean>>() {
			@Override
			public void onSuccess(Response<List<NotablenessBean>> res) {
				List<NotablenessBean> list = res.getData();
				mNotablenessList.clear();
				if(list != null && !list.isEmpty()) {
					mNotablenessList.addAll(list);
				}
				notablenessTv.setVisibility(mNotablenessList.isEmpty() ? View.GONE : View.VISIBLE);
				StringBuffer buff = new StringBuffer();
				buff.append("      ");
				for(NotablenessBean bean : mNotablenessList) {
					buff.append(bean.getInfo());
					buff.append("      ");
				}
				notablenessTv.setText(buff.toString());
			}
			@Override
			public void onFinished() {
				super.onFinished();
			}
		});
	}
}

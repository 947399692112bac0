/*
 * Shows one geek's profile by POSTing the geek id from the launch intent to geek/info and filling
 * the page's sections from the returned list of keyed entries. afterViews reads the intent extras
 * and wires a scroll callback that fades the top bar and a pull listener that zooms the header
 * image. It then hides the content and calls requestGeekInfo, whose success hands the list to
 * showGeekInfo. showGeekInfo stores the list and the daily pay that yuueBtn later passes on. Skill
 * ids are turned into tag titles through an AllBean read from the cache.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.Config;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.GeekInfoTopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.GeekInfoBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.lib.view.observablescrollview.ObservableScrollViewCallbacks;
import cn.lornevan.geek.lib.view.observablescrollview.PullRefreshObservableScrollView;
import cn.lornevan.geek.lib.view.observablescrollview.ScrollState;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.share.Platform;
import cn.lornevan.geek.share.ShareBean;
import cn.lornevan.geek.share.SharePanel;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.ImageLoader;
import cn.lornevan.geek.util.UserUtil;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 极客资料
 */
@EActivity(R.layout.geekinfo_activity)
public class GeekInfoActivity extends BaseActivity {
	@ViewById PullRefreshObservableScrollView scrollView;
	@ViewById LinearLayout tecLayout;
	@ViewById LinearLayout timeFeeLayout;
	@ViewById LinearLayout abilityOverLayout;
	@ViewById LinearLayout zuoPinLayout;
	
	@ViewById ImageView imageView;
	@ViewById GeekInfoTopBar topBar;
	@ViewById TextView zuoPinNameTv;
	@ViewById TextView zuoPinDesTv;
	@ViewById TextView abilityOverTv;
	@ViewById TextView timeTv;
	@ViewById TextView feeTv;
	@ViewById TextView nicNameTv;
	@ViewById TextView introTv;
	@ViewById TextView descTv;
	@ViewById Button yuueBtn;
	@ViewById TagListView zuoPinTagView;
	@ViewById TagListView tagview;
	@ViewById ImageView userImg;
	
	/**
	 * Written by the scroll callback and read by the pull listener, so the fade after a pull
	 * continues from where the normal scroll left off.
	 */
	private int headerScrollY;
	private String mGeekId;
	private String mNickName;
	/**
	 * Set only by the part-time-and-fee section; stays null if the response has no such entry.
	 */
	private String mDailyPay;
	/**
	 * Null until showGeekInfo receives a non-empty list; handed to EditGeekInfoActivity when the
	 * viewer edits their own profile.
	 */
	private List<GeekInfoBean> mList;
	/**
	 * Zero means not yet measured; the pull listener reads the avatar height on the first pull,
	 * once layout is done.
	 */
	private int userImgHeight;
	private AllBean mAllBean;
	
	private ShareBean mShareBean = new ShareBean();
	private List<Tag> tagList = new ArrayList<Tag>();
	
	/**
	 * Viewing your own id opens the editor with the loaded list. Otherwise, a user with no
	 * published demand is sent to publish one first, and only a user who has one reaches the
	 * booking form with the geek's daily pay.
	 */
	@Click void yuueBtn() {
		if(TextUtils.equals(mGeekId, UserUtil.getUserId())) {
			EditGeekInfoActivity.launch(this, mGeekId, mList);
			
		}else {
			if(!UserUtil.hasDemaind()) {
				PublishDemandActivity.launch(GeekInfoActivity.this, null);
			}else {
				EditYuyueInfoActivity.launch(GeekInfoActivity.this, mGeekId, mDailyPay);
			}
			
		}
	}
	
	/**
	 * Defaults to true, and the three-argument launch never puts the extra, so that path always
	 * allows the button.
	 */
	private boolean isShowYuyueBtn = true;
	
	@AfterViews void afterViews() {
		if(getIntent() != null) {
			mGeekId = getIntent().getStringExtra("geekId");
			mNickName = getIntent().getStringExtra("nickName");
			isShowYuyueBtn = getIntent().getBooleanExtra("isShowYuyueBtn", true);
		}
		// May still be null at this point; the skill section in showGeekInfo reads the cache
		// again.
		mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
		topBar.setOnClickShareListener(new GeekInfoTopBar.OnClickShareListener() {
			
			@Override
			public void onClickShare() {
				openSharePanel();
			}
		});
		
		scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			
			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				
			}
			
			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// Remembers how far the header has scrolled, capped at the image height. With an
				// image height of 400 and scrollY 600, headerScrollY is 400. The pull listener starts
				// its fade from this value.
				headerScrollY = scrollY > imageView.getHeight() ? imageView.getHeight() : scrollY;
				// Example: with an image height of 400, scrollY 200 gives alpha 0.5, and any
				// scrollY of 400 or more clamps to 1.
				float alpha = Math.min(1f, (float) scrollY/imageView.getHeight());
				topBar.changeAlpha(alpha);
			}
			
			@Override
			public void onDownMotionEvent() {
				
			}
		});
		
		scrollView.setOnPullListener(new PullRefreshObservableScrollView.OnPullListener() {
			
			@Override
			public void onPullScroll(View scrollContentView, float scrollY, boolean isPullDown, boolean isBottom) {
				if(userImgHeight == 0) {
					userImgHeight = userImg.getHeight();
				}
				
				if(isPullDown) {
					// The scale grows with the pull and is never below 1. Example: content height
					// 500 and scrollY 100 give 600/500 = 1.2. The translation is (1.2-1)/2*500 =
					// 50, which offsets half the growth of a view scaled about its centre.
					float scale = Math.max(1, (scrollContentView.getHeight() + scrollY)/scrollContentView.getHeight());
					ViewHelper.setScaleX(scrollContentView, scale);
					ViewHelper.setScaleY(scrollContentView, scale);
					ViewHelper.setTranslationY(scrollContentView, (scale-1f)/2*scrollContentView.getHeight());
					
					ViewHelper.setScaleX(userImg, scale);
					ViewHelper.setScaleY(userImg, scale);
					// The avatar scales by the same factor, and its shift subtracts half its own
					// growth. Example: scale 1.2, userImgHeight 100 and scrollY 100 give 100 - 10
					// = 90.
					ViewHelper.setTranslationY(userImg, scrollY - (scale-1)*userImgHeight/2);
					
				}
				
				if(!isPullDown) {
					// Example: headerScrollY 100, scrollY -100 and image height 400 give 200/400 =
					// 0.5; larger values clamp to 1.
					float alpha = Math.min(1f, (-scrollY + headerScrollY)/imageView.getHeight());
					topBar.changeAlpha(alpha);
				}
				
			}
		});
		
		// Until data arrives the share button is hidden and the bar stays opaque; showGeekInfo
		// reverses both once a non-empty list comes back.
		topBar.showShareBtn(false);
		topBar.setTitle(mNickName);
		topBar.changeAlpha(1f);
		
		//数据加载完成前先隐藏
		scrollView.setVisibility(View.INVISIBLE);
		yuueBtn.setVisibility(View.INVISIBLE);
		
		requestGeekInfo();
		
	}

	/**
	 * 打开分享面板
	 */
	public void openSharePanel() {
		// Share fields are filled only after a platform is picked. The link is built from the
		// configured host and the geek id, and the app icon is used as the thumbnail.
		SharePanel sharePanel = new SharePanel(this);
		sharePanel.setOnChoesdPlatformListener(new SharePanel.OnChoesdPlatformListener() {
			
			@Override
			public void onChosedPlaform(Platform platform) {
				mShareBean.setThumbResId(R.drawable.ic_launcher);
				mShareBean.setDescription("聊约极客邦开发大牛，快速解决产品问题");
				mShareBean.setUrl("https://" + Config.getHost() + "/geek/" + mGeekId);
				mShareBean.setPlatform(platform);
				ShareActivity.launch(GeekInfoActivity.this, mShareBean);
			}
		});
		sharePanel.show(topBar);
	}
	
	public void requestGeekInfo() {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl("geek/info")
		.setMethod(HttpMethod.POST)
		.setTag(this);
		httpRequest.addParams("geek_id", mGeekId);
		// Only onSuccess renders anything, so after a failed request the scroll view and button
		// stay invisible. The loading indicator spans onStart to onFinished.
		httpRequest.execute(new EntityCallback<Response<List<GeekInfoBean>>, List<GeekInfoBean>>() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(Response<List<GeekInfoBean>> res) {
				showGeekInfo(res.getData());
			}

			@Override
			public void onFinished() {
				cancelLoading();
			}
		});
	}
	
	/**
	 * All four optional sections are hidden first, and each is shown again only when its key
	 * appears in the list, so a missing key leaves its section hidden. A null or empty list
	 * returns before the content or share button is shown.
	 */
	private void showGeekInfo(List<GeekInfoBean> list) {
		abilityOverLayout.setVisibility(View.GONE);
		timeFeeLayout.setVisibility(View.GONE);
		tecLayout.setVisibility(View.GONE);
		zuoPinLayout.setVisibility(View.GONE);
		
		if(list == null || list.isEmpty()) {
			return;
		}
		mList = list;
		topBar.showShareBtn(true);
		topBar.changeAlpha(0f);
		scrollView.setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE when not logged in or when the launcher turned the button
		// off, so it takes no space.
		yuueBtn.setVisibility(UserUtil.isLogin() && isShowYuyueBtn ? View.VISIBLE : View.GONE);
		//如果是自己显示现在编辑，如果不是自己显示立即预约
		if(TextUtils.equals(mGeekId, UserUtil.getUserId())) {
			yuueBtn.setText("现在编辑");
		}else {
			yuueBtn.setText("立即预约");
		}
		
		// Each entry is matched on its key, and entries with other keys are skipped. A repeated
		// key overwrites the earlier texts; for the skill section the shared tag list is cleared
		// first, so tags do not pile up.
		for (GeekInfoBean geekInfoBean : list) {
			if(TextUtils.equals(geekInfoBean.getKey(), "个人信息")) {
				ImageLoader.loadImage(this, geekInfoBean.getAvatar(), userImg, R.drawable.ic_launcher, mImageLoadListener);
				nicNameTv.setText(geekInfoBean.getNick_name());
				descTv.setText(geekInfoBean.getMotto());
				// Example: city A, domain B and experience label C give "A | B | C" followed by
				// the work-experience suffix.
				introTv.setText(new StringBuilder().append(geekInfoBean.getCity())
						.append(" | ")
						.append(geekInfoBean.getDomain())
						.append(" | ")
						.append(getExperience(geekInfoBean.getTechnical_experience()))
						.append("工作经验")
						.toString());
				
			}else if(TextUtils.equals(geekInfoBean.getKey(), "个人技能")) {
				tagList.clear();
				// On someone else's profile, ids are turned into display names through the cached
				// AllBean, and ids with no match are dropped. On one's own profile the raw values
				// are shown. Either way tags come only when AllBean is cached; it is read again
				// while it is null, as App's param/all may not have answered yet.
				if(mAllBean == null) {
					mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
				}
				if(!TextUtils.equals(mGeekId, UserUtil.getUserId())) {
					List<String> tagTitles = new ArrayList<String>();
					if(!TextUtils.isEmpty(geekInfoBean.getFocus_on()) && mAllBean != null) {
						// focus_on holds comma-separated ids; "3,5" splits into "3" and "5". Each
						// id is compared with every key in the cached focus list, so focus titles
						// come before language titles in the tag view.
						String[] geekFocusOn = geekInfoBean.getFocus_on().split(",");
						if(geekFocusOn != null) {
							for (String str : geekFocusOn) {
								//服务器只发id集合，客户端需要自行转换
								for (KVBean kvBean : mAllBean.getFocus_on()) {
									if(TextUtils.equals(str, kvBean.getKey())) {
										tagTitles.add(kvBean.getValue());
									}
								}
							}
						}
					}
					
					String[] technicalLanges = geekInfoBean.getTechnical_language();
					if(technicalLanges != null && mAllBean != null) {
						for (String str : technicalLanges) {
							for (KVBean kvBean : mAllBean.getTechnical_language()) {
								if(TextUtils.equals(str, kvBean.getKey())) {
									tagTitles.add(kvBean.getValue());
								}
							}
						}
					}
					
					for (String str : tagTitles) {
						Tag tag = new Tag();
						tag.setTitle(str);
						tag.setChecked(false);
						tagList.add(tag);
					}
					// The tags are set once, with the focus and language titles combined.
					tagview.setTags(tagList);
					
					
				}else {
					if(!TextUtils.isEmpty(geekInfoBean.getFocus_on()) && mAllBean != null) {
						String[] geekFocusOn = geekInfoBean.getFocus_on().split(",");
						if(geekFocusOn != null) {
							for (String str : geekFocusOn) {
								Tag tag = new Tag();
								tag.setTitle(str);
								tag.setChecked(false);
								tagList.add(tag);
							}
							// The tag view may be set twice on this branch; the second call, after
							// the languages, passes the same list, now holding both kinds.
							tagview.setTags(tagList);
						}
					}
					
					String[] technicalLanges = geekInfoBean.getTechnical_language();
					if(technicalLanges != null && mAllBean != null) {
						for (String str : technicalLanges) {
							Tag tag = new Tag();
							tag.setTitle(str);
							tag.setChecked(false);
							tagList.add(tag);
						}
						tagview.setTags(tagList);
					}
				}
				
				tecLayout.setVisibility(View.VISIBLE);
				
			}else if(TextUtils.equals(geekInfoBean.getKey(), "兼职时间与费用")) {
				timeTv.setText("兼职时间：" + geekInfoBean.getFree_time());
				feeTv.setText("兼职费用：￥" + geekInfoBean.getDaily_pay() + "/天");
				
				// Kept for EditYuyueInfoActivity, which yuueBtn opens with this value.
				mDailyPay = geekInfoBean.getDaily_pay();
				
				timeFeeLayout.setVisibility(View.VISIBLE);
				
			}else if(TextUtils.equals(geekInfoBean.getKey(), "技能优势")) {
				abilityOverTv.setText(geekInfoBean.getSelf_desc());
				abilityOverLayout.setVisibility(View.VISIBLE);
				
			}else if(TextUtils.equals(geekInfoBean.getKey(), "个人作品")) {
				zuoPinLayout.setVisibility(View.VISIBLE);
				zuoPinNameTv.setText(geekInfoBean.getTitle());
				zuoPinDesTv.setText(geekInfoBean.getDesc());
				if(!TextUtils.isEmpty(geekInfoBean.getPublication_type())) {
					// A local list is used here, separate from the field used for skills. The tag
					// view is left unchanged when the publication type is empty.
					List<Tag> tagList = new ArrayList<Tag>();
					Tag tag = new Tag();
					tag.setTitle(geekInfoBean.getPublication_type());
					tagList.add(tag);
					zuoPinTagView.setTags(tagList);
				}
			}
		}
	}
	
	/**
	 * Puts the placeholder, error drawable or loaded bitmap into whichever ImageView the loader
	 * reports, here the avatar.
	 */
	private ImageLoader.ImageLoadListener mImageLoadListener = new ImageLoader.ImageLoadListener() {
		
		@Override
		public void onResourceReady(ImageView view, Bitmap bitmap) {
			view.setImageBitmap(bitmap);
		}
		
		@Override
		public void onLoadStarted(ImageView view, Drawable placeDrawable) {
			view.setImageDrawable(placeDrawable);
		}
		
		@Override
		public void onLoadFailed(ImageView view, Drawable errorDrawable) {
			view.setImageDrawable(errorDrawable);
		}
	};
	
	//获取经验
	private String getExperience(String valueStr) {
		AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
		String value = "";
		try {
			int i = Integer.parseInt(valueStr) - 1;
			value = allBean.getTechnical_experience_list().get(i).getValue();
		} catch (Exception e) {
			value = allBean == null ? "" : allBean.getTechnical_experience_list().get(0).getValue();
		}
		return value;
	}
	
	/**
	 * 开启GeekInfoActivity
	 * 
	 * @param context Context
	 * @param geekId 极客ID
	 */
	public static void launch(Context context, String geekId, String nickName) {
		// GeekInfoActivity_ is the subclass that AndroidAnnotations generates, and it is the class
		// that must be started.
		Intent intent = new Intent(context, GeekInfoActivity_.class);
		intent.putExtra("geekId", geekId);
		intent.putExtra("nickName", nickName);
		context.startActivity(intent);
	}
	
	/**
	 * 启动GeekInfoActivity.class
	 * @param context Context
	 * @param geekId 极客ID
	 * @param isShowYuyueBtn 是否显示预约按钮
	 */
	public static void launch(Context context, String geekId, String nickName, boolean isShowYuyueBtn) {
		Intent intent = new Intent(context, GeekInfoActivity_.class);
		intent.putExtra("geekId", geekId);
		intent.putExtra("nickName", nickName);
		intent.putExtra("isShowYuyueBtn", isShowYuyueBtn);
		context.startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and is closed in onPause, so the two must stay paired.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);	
	}
}

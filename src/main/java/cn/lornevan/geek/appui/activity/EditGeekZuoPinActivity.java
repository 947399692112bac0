/*
 * Form for adding or editing one portfolio work. afterViews fills the text fields from an optional
 * ZuoPinBean extra, builds the type grid from the cached parameter lists and preselects the
 * matching type. The grid's click callback keeps mType in step with the selection. save() checks
 * the fields in screen order, writes them into the incoming bean or a new one, posts it in an
 * EditGeekEvent and closes the screen. Callers use launch, which puts the extra under the key that
 * afterViews reads.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.GridViewAdapter;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.InScrollViewGridView;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.bean.ZuoPinBean;
import cn.lornevan.geek.event.EditGeekEvent;
import cn.lornevan.geek.util.Cache;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑个人作品: 名称、类型(单选)、链接、描述. 保存时以EditGeekEvent返回
 */
@EActivity(R.layout.editgeekzuopin_activity)
public class EditGeekZuoPinActivity extends BaseActivity {

	@ViewById TopBar topBar;
	@ViewById EditText titleEt, linkEt, descEt;
	@ViewById TextView countTv;
	@ViewById InScrollViewGridView typeGridView;

	/**
	 * Bean taken from the intent; it is null for a new work. When it is present, save() writes
	 * into this same object, so fields the form does not show keep their values.
	 */
	private ZuoPinBean mZuoPinBean;
	/** 选中的作品类型 */
	private KVBean mType;

	@AfterViews void afterViews() {
		topBar.setTitle("个人作品");
		topBar.setLeftTextBtn("取消");
		topBar.showLeftTextBtn(true);
		topBar.setRightTextBtn("保存");
		topBar.showRightTextBtn(true);
		topBar.setOnClickTopBtnListener(new TopBar.OnClickTopBtnListener() {
			@Override
			public void onClickLeftTextBtn(View v) {
				finish();
			}

			@Override
			public void onClickRightTextBtn(View v) {
				save();
			}
		});

		titleEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the trimmed length against 15, for example "  abc " shows
				// "3/15". Nothing in this method stops longer input.
				countTv.setText(s.toString().trim().length() + "/" + 15);
			}
		});
		descEt.setMovementMethod(ScrollingMovementMethod.getInstance());

		mZuoPinBean = (ZuoPinBean) getIntent().getSerializableExtra("zuoPinBean");
		if (mZuoPinBean != null) {
			titleEt.setText(mZuoPinBean.getTitle());
			linkEt.setText(mZuoPinBean.getUrl());
			descEt.setText(mZuoPinBean.getDesc());
		}

		// If the cache holds no lists, types is empty, no type can be picked and save() always
		// stops at the type check.
		AllBean allBean = (AllBean) Cache.getAsObject("allbean.cache");
		List<KVBean> types = allBean == null || allBean.getPublication_type_list() == null
				? new ArrayList<KVBean>() : allBean.getPublication_type_list();
		// 已有类型: 优先按type的key/value, 否则按服务器返回的publication_type匹配
		String defaultKey = null;
		String defaultValue = null;
		// A type given as a KVBean wins: its key and value are both used for matching. Otherwise
		// only the server's publication_type string is compared against the values.
		if (mZuoPinBean != null) {
			if (mZuoPinBean.getType() != null) {
				defaultKey = mZuoPinBean.getType().getKey();
				defaultValue = mZuoPinBean.getType().getValue();
			} else {
				defaultValue = mZuoPinBean.getPublication_type();
			}
		}
		for (KVBean kv : types) {
			// mType == null stops the search after the first match, so at most one item is
			// preselected. For example, with defaultKey null and defaultValue "App", the first
			// KVBean whose value is "App" is selected. An empty defaultValue never matches by
			// value.
			if (mType == null && ((defaultKey != null && TextUtils.equals(kv.getKey(), defaultKey))
					|| (!TextUtils.isEmpty(defaultValue) && TextUtils.equals(kv.getValue(), defaultValue)))) {
				kv.setSelected(true);
				mType = kv;
			}
		}

		GridViewAdapter adapter = new GridViewAdapter(this, types);
		adapter.setOnClickAdapterListener(new GridViewAdapter.OnClickSingleListener() {
			@Override
			public boolean onUnChecked(View uncheck) {
				return true;
			}

			@Override
			public void onClickAdapter(View view, KVBean kvBean) {
				// The adapter has already flipped the item's selected flag; deselecting the
				// current item clears mType, so save() asks for a type again.
				mType = kvBean.isSelected() ? kvBean : null;
			}
		});
		typeGridView.setAdapter(adapter);
	}

	/**
	 * 各项均必填, 第一个为空的项提示并获得焦点
	 */
	private void save() {
		String title = titleEt.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastMaster.show(this, "请填写作品名称");
			titleEt.requestFocus();
			return;
		}
		// The type grid cannot take focus, so this check only shows a toast.
		if (mType == null) {
			ToastMaster.show(this, "请选择作品类型");
			return;
		}
		String url = linkEt.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			ToastMaster.show(this, "请填写作品链接");
			linkEt.requestFocus();
			return;
		}
		String desc = descEt.getText().toString().trim();
		if (TextUtils.isEmpty(desc)) {
			ToastMaster.show(this, "请填写作品描述");
			descEt.requestFocus();
			return;
		}
		ZuoPinBean zuoPinBean = mZuoPinBean == null ? new ZuoPinBean() : mZuoPinBean;
		zuoPinBean.setTitle(title);
		zuoPinBean.setUrl(url);
		zuoPinBean.setDesc(desc);
		zuoPinBean.setType(mType);
		// The result is delivered only through EventBus; a subscriber must be registered for
		// EditGeekEvent to receive the edited bean.
		EventBus.getDefault().post(new EditGeekEvent(zuoPinBean));
		finish();
	}

	/**
	 * bean为null时打开空白表单
	 */
	public static void launch(Context context, ZuoPinBean zuoPinBean) {
		// The intent targets the generated subclass, because the view injection and afterViews run
		// only in that subclass.
		Intent intent = new Intent(context, EditGeekZuoPinActivity_.class);
		if (zuoPinBean != null) {
			intent.putExtra("zuoPinBean", zuoPinBean);
		}
		context.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and is paired with onPageEnd in onPause.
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

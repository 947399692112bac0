/*
 * Edits a free-text skills description and hands the result back through EventBus rather than an
 * activity result. The text is passed in through an intent extra, a live counter shows its trimmed
 * length against 365, and a non-empty save posts an EditGeekEvent and closes the screen.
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
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.event.EditGeekEvent;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑技能和优势界面
 * 
 */
@EActivity(R.layout.editgeekability_layout)
public class EditGeekAbilityActivity extends BaseActivity{

	@ViewById
	TopBar topBar;
	
	@ViewById
	EditText abilityEt;
	@ViewById
	TextView coutTv;
	
	@AfterViews
	void afterViews() {
		topBar.setTitle("技能优势");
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
		abilityEt.setMovementMethod(ScrollingMovementMethod.getInstance());
		 // The watcher is added before the initial setText below, so the counter is already filled
		 // in when the screen opens.
		 abilityEt.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	                int maxLength = 365;
	              
	                // Counts the trimmed text, so "  abc " shows "3/365"; this only displays the
	                // count and does not cut the text.
	                String editable = s.toString().trim();
	                int len= editable.length();
	                coutTv.setText(len +"/" + maxLength);
	                
	            }
	        });
		if(getIntent() != null){
			String ability = getIntent().getStringExtra("ability");
			// When launch got an empty value no extra is set, so this receives null and the field
			// stays empty.
			abilityEt.setText(ability);
		}
	}

	private void save(){
		// A whitespace-only entry trims to empty and is rejected with a toast, and the screen
		// stays open.
		String ability =abilityEt.getText().toString().trim();
		
		if(TextUtils.isEmpty(ability)){
			ToastMaster.show(this, "请填写您的技能优势!");
		}else{
			// The trimmed text goes to whichever subscriber handles EditGeekEvent; the screen
			// closes only after posting.
			EventBus.getDefault().post(new EditGeekEvent(ability));
			finish();
		}
	}
	
	public static void launch(Context context,String ability) {
		Intent intent = new Intent(context, EditGeekAbilityActivity_.class);
		if(!TextUtils.isEmpty(ability))
			intent.putExtra("ability", ability);
		context.startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking keyed by TAG; it pairs with the calls in onPause.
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

/*
 * Edits one text field, such as a real name, QQ number or nickname, and returns it to the caller
 * as the "value" result. launchForResult passes the title, starting text and character limit.
 * afterViews uses the title to choose the hint and input type, and the save button later uses it
 * to choose a validation check. A text watcher enforces the limit as the user types and updates
 * the count label; the right top-bar button validates, sets RESULT_OK and finishes.
 */
package cn.lornevan.geek.appui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.lib.view.swipeback.SwipeBackLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.edit_info_activity)
public class EditInfoActivity extends BaseActivity {
    public static final String TITLE_REAL_NAME = "真实姓名";
    public static final String TITLE_QQ = "QQ";
    public static final String TITLE_NICK_NAME = "昵称";

    private String title;
    private String value;
    private int maxCount;

    @ViewById
    EditText etInfo;
    @ViewById
    TopBar topBar;
    @ViewById
    TextView tvNum;
    @ViewById
    TextView tvHint;

    TopBar.OnClickTopBtnListener topBtnListener = new TopBar.OnClickTopBtnListener() {
        @Override
        public void onClickLeftTextBtn(View view) {
            finish();
        }

        @Override
        public void onClickRightTextBtn(View view) {
            Intent i = new Intent();
            String content = etInfo.getText().toString();
            if (TextUtils.equals(TITLE_REAL_NAME, title)) {
                Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+|([a-z]|[A-Z])+");
                Matcher m = p.matcher(content);
                if (!m.matches()) {
                    ToastMaster.show(EditInfoActivity.this, "真实姓名只能为中文或英文");
                    return;
                }
            } else if (TextUtils.equals(TITLE_QQ, title)) {
                // Requires at least two digits with no leading zero: "12345" passes, while "0123"
                // and "7" fail.
                Pattern p = Pattern.compile("[1-9][0-9]+");
                Matcher m = p.matcher(content);
                if (!m.matches()) {
                    ToastMaster.show(EditInfoActivity.this, "QQ号只能为数字");
                    return;
                }
            }
            // Only text that passes its check gets here. The cancel button finishes without
            // setting a result, which Android reports as RESULT_CANCELED.
            i.putExtra("value", content);
            setResult(RESULT_OK, i);
            finish();
        }
    };

    @AfterViews
    void afterViews() {
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        title = getIntent().getStringExtra("title");
        value = getIntent().getStringExtra("value");
        // Defaults to 0 when the caller gives no limit; the watcher then strips every non-blank
        // character before the cursor.
        maxCount = getIntent().getIntExtra("maxCount", 0);
        topBar.setTitle(title);
        etInfo.setText(value);
        tvNum.setText(etInfo.length() + "/" + maxCount);
        topBar.setOnClickTopBtnListener(topBtnListener);
        topBar.setLeftTextBtn("取消");
        topBar.showLeftTextBtn(true);
        topBar.setRightTextBtn("保存");
        topBar.showRightTextBtn(true);
        if (TextUtils.equals(TITLE_REAL_NAME, title)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText("请填写您的真实姓名");
        } else if (TextUtils.equals(TITLE_QQ, title)) {
            etInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        etInfo.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            // Captures the limit once; maxCount has already been read from the intent by this
            // point.
            private int max_count = maxCount;

            public void afterTextChanged(Editable s) {

                // Empty or whitespace-only text skips the trimming and shows a count of 0, even
                // when spaces are present.
                if (!(s.toString().trim().length() == 0)) {
                    editStart = etInfo.getSelectionStart();
                    editEnd = etInfo.getSelectionEnd();

                    // trim characters before the cursor until the text fits the limit or none is
                    // left before the cursor
                    etInfo.removeTextChangedListener(this);
                    // The watcher is detached first because s.delete changes the text and would
                    // re-enter afterTextChanged. With a limit of 4 and "abcde" typed at the end,
                    // start 5 deletes the range 4 to 5, leaving "abcd" with the cursor at 4.
                    while (s.toString().length() > max_count && editStart > 0) {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                    tvNum.setText(s.toString().length() + "/" + max_count);
                    // Puts the cursor back where trimming stopped, then re-attaches the watcher
                    // for later edits.
                    etInfo.setSelection(editStart);

                    etInfo.addTextChangedListener(this);
                } else {
                    tvNum.setText("0/" + max_count);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    public static void launchForResult(Activity context, String title, String value, int maxCount, int requestCode) {
        Intent i = new Intent(context, EditInfoActivity_.class);
        i.putExtra("title", title);
        i.putExtra("value", value);
        i.putExtra("maxCount", maxCount);
        context.startActivityForResult(i, requestCode);
    }

    private void openSoftInput() {
        // After 100 ms the task asks the input method to show the keyboard for etInfo; it runs on
        // the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)
                                etInfo.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etInfo, 0);
            }

        }, 100);
    }

    /**
     * Counts ASCII codes 1 to 126 as half a unit and every other char as one, then rounds half up:
     * "ab中" gives 2, and "abc" gives 1.5, which rounds to 2.
     */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int ch = c.charAt(i);
            if (ch > 0 && ch < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause to time this page in analytics.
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

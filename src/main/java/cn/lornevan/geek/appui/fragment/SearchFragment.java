/*
 * Search screen that suggests entries from cached option lists while the user types, and sends the
 * chosen keyword out through EventBus. afterViews sizes the status-bar spacer, hooks the keyboard
 * action and a text watcher, builds the suggestion adapter over macthList, and starts a background
 * load of the cached AllBean. Each text change rebuilds macthList in match and refreshes the
 * adapter. A suggestion tap, the search button and the keyboard action all end in search(String),
 * which posts a FoundSearchEvent and closes the screen with onBackPressed.
 */
package cn.lornevan.geek.appui.fragment;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.adapter.SearchMactherAdapter;
import cn.lornevan.geek.appui.base.BaseFragment;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.KVBean;
import cn.lornevan.geek.event.FoundSearchEvent;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.FragmentUtil;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.search_fragment)
public class SearchFragment extends BaseFragment {

    @ViewById
    EditText searchEt;

    @ViewById
    View statusBar;

    @Click
    void searchBtn() {
        search();
    }

    @Click
    void cancelBtn() {
        // Closes the screen without posting any search.
        getActivity().onBackPressed();
    }

    @AfterViews
    void afterview() {
        setImmStatusBar();
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key, IME_ACTION_SEARCH the keyboard's search key;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }

                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The list is refilled in place, since the adapter holds this same macthList
                // object, so notifyDataSetChanged is enough to show the new list.
                match(text);
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new SearchMactherAdapter(getActivity(), macthList);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's click view is cast to TextView, and its shown text becomes the
                // keyword.
                TextView textView = (TextView) v;
                String keyWord = textView.getText().toString().trim();
                search(keyWord);
            }
        });
        listView.setAdapter(adapter);
        // Runs off the UI thread, so suggestions stay empty until mAllBean has loaded.
        getAllParams();
    }

    private void setImmStatusBar() {
        int height = 0;
        // Below KitKat the spacer collapses to 0 height; from KitKat on it matches the status bar
        // height reported by DM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = DM.getStatusBarHeight();
        }
        statusBar.getLayoutParams().height = height;
    }

    @ViewById
    ListView listView;

    private SearchMactherAdapter adapter;

    private List<KVBean> macthList = new ArrayList<KVBean>();

    @Background
    void getAllParams() {
        // Reads the option lists stored in Cache under "allbean.cache"; mAllBean stays null if
        // nothing is found.
        mAllBean = (AllBean) Cache.getAsObject("allbean.cache");
    }

    private AllBean mAllBean;

    private void match(String text) {
        // Cleared first, so empty text or a missing AllBean leaves no suggestions.
        macthList.clear();
        if (mAllBean != null && !TextUtils.isEmpty(text)) {
            // Lists are searched in this order: domain, focus, language, then city, and
            // suggestions keep that order.
            performMatch(text, mAllBean.getDomain_list());
            performMatch(text, mAllBean.getFocus_on());
            performMatch(text, mAllBean.getTechnical_language());
            performMatch(text, mAllBean.getWorking_city());
        }
    }

    private void performMatch(String text, List<KVBean> list) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                KVBean kvBean = list.get(i);
                // typed text is matched literally, not as a regular expression
                Pattern p = Pattern.compile(Pattern.quote(text.toUpperCase()));
                Matcher m = p.matcher(kvBean.getValue().toUpperCase());
                // The contains check skips an entry already added, using KVBean's equals.
                if (m.find() && !macthList.contains(kvBean)) {
                    macthList.add(kvBean);
                }
            }
        }
    }

    private void search() {
        String keyWord = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            // An empty or all-blank keyword shows a toast and posts nothing.
            ToastMaster.show(this, "请输入搜索关键字！");
        } else {
            search(keyWord);
        }
    }

    private void search(String keyWord) {
        // The keyword is posted before the screen is popped, and the fragment does nothing further
        // after that.
        EventBus.getDefault().post(new FoundSearchEvent(keyWord));
        getActivity().onBackPressed();
    }

    public static void launch(FragmentActivity activity, int containerId) {
        // The fragment comes from FragmentUtil and slides in and out from the top of the given
        // container.
        SearchFragment fragment = FragmentUtil.getInstance(SearchFragment.class);
        fragment.setCustomAnimations(R.anim.from_top_in, R.anim.from_top_out);
        FragmentUtil.showFragment(activity, containerId, fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}

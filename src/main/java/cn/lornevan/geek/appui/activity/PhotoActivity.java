/*
 * Shows one photo in a PhotoFragment from the Rong IM kit. launch puts the photo and thumbnail
 * URIs in the intent. afterViews sets the title, takes the fragment and passes it both URIs, and
 * the downloaded URI is kept when the fragment reports it.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.tools.PhotoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.photo_activity)
public class PhotoActivity extends BaseActivity {
    @ViewById
    TopBar topBar;

    PhotoFragment mPhotoFragment;
    Uri mUri;
    Uri mDownloaded;

    @AfterViews
    void afterViews() {
        topBar.setTitle("图片");
        initView();
        initData();
    }

    protected void initView() {
        // Depends on the layout having placed the PhotoFragment first in the support fragment
        // list.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
    }

    public static void launch(Context context, Uri photo, Uri thumbnail) {
        Intent intent = new Intent(context, PhotoActivity_.class);
        intent.putExtra("photo", photo);
        intent.putExtra("thumbnail", thumbnail);
        context.startActivity(intent);
    }

    protected void initData() {
        Uri photo = getIntent().getParcelableExtra("photo");
        Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
        mUri = photo;
        // With no photo URI the fragment is never set up. mUri holds the photo URI either way, and
        // a download error is ignored.
        if (photo != null) {
            mPhotoFragment.initPhoto(photo, thumbnail, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with onPause.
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

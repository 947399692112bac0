/*
 * Previews a share whose ShareBean comes through the intent and sends it when the confirm button
 * is tapped. afterViews hides the button, and only when a bean is present shows the platform name,
 * thumbnail and description and shows the button. In that case it also points the bean's thumbPath
 * at a fixed file and starts writing the thumbnail resource there as a PNG on a background thread.
 * The confirm handler passes the bean and its platform to Share.share.
 */
package cn.lornevan.geek.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lornevan.geek.Config;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.BaseActivity;
import cn.lornevan.geek.appui.view.TopBar;
import cn.lornevan.geek.share.Share;
import cn.lornevan.geek.share.ShareBean;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_activity)
public class ShareActivity extends BaseActivity {

    @ViewById
    TopBar topBar;
    @ViewById
    ImageView imageView;
    @ViewById
    TextView contentTv;
    @ViewById
    Button confirmBtn;

    private ShareBean mShareBean;
    private String thumbPath;

    @Click
    void confirmBtn() {
        // 调用分享方法
        Log.e( "", new Gson().toJson( mShareBean ) );
        Share.share( this, mShareBean.getPlatform(), mShareBean );
    }

    @AfterViews
    void afterViews() {

        // Stays hidden unless a bean is found. An invisible button takes no taps, so confirmBtn,
        // which reads mShareBean, cannot run without a bean.
        confirmBtn.setVisibility( View.INVISIBLE );

        // 获取分享bean对象
        mShareBean = (ShareBean) getIntent().getSerializableExtra( "shareBean" );

        // 路径为文件夹和生成的图片名组成
        thumbPath = Config.getRootDirImages() + "geek_thumb.png";

        if (mShareBean != null) {

            topBar.setTitle( "分享到" + mShareBean.getPlatform().getPlatformName() );
            confirmBtn.setVisibility( View.VISIBLE );
            imageView.setImageResource( mShareBean.getThumbResId() );
            contentTv.setText( mShareBean.getDescription() );
            // The file name is fixed, so every share overwrites the same thumbnail file.
            mShareBean.setThumbPath( thumbPath );

            saveThumbToSdCard( mShareBean.getThumbResId() );
        }
    }

    /**
     * 保存图片到sd卡
     *
     * @param thumbResId
     */
    @Background
    void saveThumbToSdCard(int thumbResId) {

        FileOutputStream fos = null;
        // decodeResource returns null when the resource cannot be decoded, and then no file is
        // written.
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), thumbResId );
        if (bitmap != null) {
            try {
                // Creates the image folder first so the FileOutputStream can open; mkdirs does
                // nothing when it already exists.
                new File( thumbPath ).getParentFile().mkdirs();
                fos = new FileOutputStream( thumbPath );
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void launch(Context context, ShareBean shareBean) {
        Intent intent = new Intent( context, ShareActivity_.class );
        // Without a bean the screen opens with the confirm button hidden.
        if (shareBean != null)
            intent.putExtra( "shareBean", shareBean );
        context.startActivity( intent );
    }

    @Override
    public void onResume() {
        super.onResume();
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

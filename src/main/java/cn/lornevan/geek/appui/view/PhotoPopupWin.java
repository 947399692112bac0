/*
 * Bottom popup with take-photo, pick-from-album and cancel buttons. The buttons are looked up once
 * from the inflated view, and callers attach their own click listeners through the three on*
 * methods.
 */
package cn.lornevan.geek.appui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.lornevan.geek.R;

public class PhotoPopupWin extends BaseBottomPopupwindow {

    private Button takeBtn;
    private Button albumBtn;
    private Button cancelBtn;

    public PhotoPopupWin(Activity pActivity) {
        super(pActivity);
    }

    @Override
    public View initPopupWindowView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.photo_popwin_lay,
                null);
        findView(v);
        return v;
    }

    private void findView(View pView) {
        takeBtn = (Button) pView.findViewById(R.id.photo_take);
        albumBtn = (Button) pView.findViewById(R.id.photo_album);
        cancelBtn = (Button) pView.findViewById(R.id.photo_cancel);
    }

    /**
     * The button fields are assigned only in initPopupWindowView, so onTake, onAlbum and onCancel
     * must run after it; calling one again replaces that button's previous listener.
     */
    public void onTake(View.OnClickListener l) {
        takeBtn.setOnClickListener(l);
    }

    public void onAlbum(View.OnClickListener l) {
        albumBtn.setOnClickListener(l);
    }

    public void onCancel(View.OnClickListener l) {
        cancelBtn.setOnClickListener(l);
    }
}

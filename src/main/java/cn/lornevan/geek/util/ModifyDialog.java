/*
 * Asks the user to confirm before editing profile information or a demand, with a checkbox that
 * turns off future prompts for that kind of edit. The opt-out flag is stored in Cache under the
 * modify type string itself. When the flag is present, showDialog skips the dialog and calls
 * onHitOk at once. Otherwise it shows a GDialog whose message comes from formatMsg. The left
 * button 确定 dismisses and confirms, and the right button 取消 only dismisses.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lornevan.geek.R;

public class ModifyDialog {
    public static final String MODIFY_TYPE_DEMAND = "modify_demand";
    public static final String MODIFY_TYPE_USERINFO = "modify_userinfo";
    private static final String[] modifyMsg = {"信息资料","需求"};

    public static void showDialog(Context context, final OnModifyHitListener listener, final String modifyType) {
        String v = Cache.getString(modifyType);
        if (!TextUtils.isEmpty(v)) {
            if (listener != null) {
                listener.onHitOk();
            }
            return;
        }
        // Any type other than MODIFY_TYPE_USERINFO, including MODIFY_TYPE_DEMAND, selects index 1.
        int index = TextUtils.equals(modifyType,MODIFY_TYPE_USERINFO) ? 0 : 1;
        View view = View.inflate(context, R.layout.modify_alert_dialog_layout, null);
        TextView msgTv = (TextView) view.findViewById(R.id.msgTv);
        msgTv.setText(formatMsg(modifyMsg[index]));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The flag is written as soon as the box changes, not on confirm, so ticking it and then
        // pressing 取消 still suppresses later prompts.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                if (isChecked) {
                    Cache.put(modifyType, modifyType);
                } else {
                    Cache.remove(modifyType);
                }
            }
        });
        GDialog dialog = GDialog.getDoubleBtnDialog(context, new GDialog.OnClickDoubleBtnListener() {
            @Override
            public void onClickLeftBtn(GDialog dialog) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onHitOk();
                }
            }

            @Override
            public void onClickRightBtn(GDialog dialog) {
                dialog.dismiss();
            }
        }, "提交保存", view, "确定", "取消");
        dialog.show();
    }

    /**
     * Three styled ranges: "每月您有" is 4 chars so start = 4, appending "5" gives end = 5, and the
     * tail runs from 5 to the final length. The middle range gets 0xFFF03C3C with size 17, the
     * others 0xFF979797 with size 14.
     */
    private static SpannableStringBuilder formatMsg(String modifyMsg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("每月您有");
        int start = ssb.length();
        ssb = StringUtils.format(ssb, 0xFF979797, 14, 0, start);
        ssb.append("5");
        int end = ssb.length();
        ssb = StringUtils.format(ssb, 0xFFF03C3C, 17, start, end);
        ssb.append("次机会修改" + modifyMsg + "，确定修改么？");
        return StringUtils.format(ssb, 0xFF979797, 14, end, ssb.length());
    }

    public interface OnModifyHitListener {
        void onHitOk();
    }
}

/*
 * Shows CustomizeMessage cards in a RongCloud conversation. newView inflates the card layout and
 * keeps its four views in a ViewHolder set as the view's tag. bindView fills those views from the
 * message, getContentSummary gives the text for the conversation list, and a click opens
 * GeekInfoActivity. The context saved in newView is reused later, and image loading and navigation
 * are skipped while it is null.
 */
package cn.lornevan.geek.util.rongc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.activity.GeekInfoActivity;
import cn.lornevan.geek.util.ImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The card is shown with no portrait and centered horizontally.
 */
@ProviderTag(messageContent = CustomizeMessage.class, showPortrait = false, centerInHorizontal = true)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {
    Context mContext;

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView info;
        TextView motto;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.conversation_item_msg, null);
        ViewHolder holder = new ViewHolder();
        holder.head = (ImageView) view.findViewById(R.id.imgHead);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.info = (TextView) view.findViewById(R.id.info);
        holder.motto = (TextView) view.findViewById(R.id.motto);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, CustomizeMessage content, UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();

        if (mContext != null) {
            // Adding "" turns a null head into the string "null" before it reaches the loader,
            // together with the small default user drawable.
            ImageLoader.loadImage(mContext, content.getHead() + "", holder.head, R.drawable.img_default_user_small);
        }
        holder.name.setText(content.getName());
        holder.info.setText(content.getInfo());
        holder.motto.setText(content.getMotto());
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        // A non-null geek_id selects the fixed summary. Otherwise the name comes first, and a null
        // name shows as "null".
        if (data.getGeekId() != null) {
            return new SpannableString("您邀请的程序员");
        } else {
            return new SpannableString(data.getName() + "发起了对您的邀请");
        }
    }

    @Override
    public void onItemClick(View view, int position, CustomizeMessage content, UIMessage message) {

        if (mContext != null) {
            // Only cards that carry a geek_id respond to a click. The id and name are turned into
            // strings, so a null name becomes "null".
            if (content.getGeekId() != null) {
                GeekInfoActivity.launch(mContext, content.getGeekId() + "", content.getName() + "", false);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, CustomizeMessage content, UIMessage message) {

    }

}

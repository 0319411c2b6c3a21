/*
 * Binds a list of User objects to friend rows showing a name, a portrait thumbnail and a chat
 * icon. A tap on the chat icon and a tap on the row each report the user's server id to their own
 * optional callback, set through the two setters. Rows are recycled through a ViewHolder kept as
 * the view tag, and the callbacks are read at click time, so they can be set at any point.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;
import cn.renrevan.hezuapp.ui.widget.CircularImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyFriendsListAdapter extends BaseAdapter {
    /**
     * Both interfaces carry the friend's server user id; the chat icon calls the first and the
     * whole row calls the second.
     */
    public interface StartChatOnClickListener{
        public void onClick(long userId);
    }

    public interface FriendOnClickListener{
        public void onClick(long userId);
    }

    private final List<User> userList;
    private final LayoutInflater inflater;
    private DisplayImageOptions mDispPortraitOptions;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    private StartChatOnClickListener startChatOnClickListener;
    private FriendOnClickListener friendOnClickListener;

    /**
     * The inflater is looked up once here and reused for every row, and the user list is kept by
     * reference.
     */
    public  MyFriendsListAdapter(List<User> userList, Context ctx){
        this.userList = userList;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Portrait loads cache in memory and on disk and show the default portrait until the image
        // arrives.
        mDispPortraitOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.portrait_default).build();
    }

    public void setStartChatOnClickListener(StartChatOnClickListener listener){
        this.startChatOnClickListener = listener;
    }

    public void setFriendOnClickListener(FriendOnClickListener listener){
        this.friendOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.friends_list_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
            holder.portraitIV = (CircularImageView)convertView.findViewById(R.id.portrait_img);
            holder.startChatIV = (ImageView)convertView.findViewById(R.id.start_chat_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // user is final so the two handlers below capture the user for this position.
        final User user =(User)getItem(position);

        holder.nameTxt.setText(user.getName());
        ImageLoader.getInstance().displayImage(user.getPortrait_thumb_download_url(), holder.portraitIV, mDispPortraitOptions, animateFirstListener);
        // Handlers are replaced on every bind so a recycled row reports the user it now shows.
        holder.startChatIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(startChatOnClickListener != null)
                    startChatOnClickListener.onClick(user.getServer_user_id());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(friendOnClickListener != null)
                    friendOnClickListener.onClick(user.getServer_user_id());
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding avoids repeated lookups.
     */
    private class ViewHolder{
        private TextView nameTxt;
        private CircularImageView portraitIV;
        private ImageView startChatIV;
    }
}

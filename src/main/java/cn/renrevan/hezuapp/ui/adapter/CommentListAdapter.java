/*
 * Binds a list of Comment objects to ListView rows showing the commenter's portrait, name, post
 * time, a reply control and the content. getView recycles rows through a ViewHolder and loads the
 * portrait thumbnail with the ImageLoader singleton. It then calls setContentTxt, which, when the
 * comment answers another comment, puts a colored, tappable replied-to user name into the text.
 * Three optional callbacks are set through setters and read when the tap happens. They report a
 * tap on the name (the author's server user id), on the name inside the content (the replied-to
 * user's id) and on the reply control (the whole Comment).
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;
import cn.renrevan.hezuapp.utilities.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private final List<Comment> mCommentList;
    private final LayoutInflater mInflater;
    private final Context mCtx;

    /**
     * One listener instance is shared by the portrait load of every row.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    private DisplayImageOptions mDisplayImageOptions;

    private UserNameInTitleOnClickListner mUserNameInTitleOnClickListner;
    private UserNameInContentOnClickListener mUserNameInContentOnClickListener;
    private ReplyTxtOnClickListener mReplyTxtOnClickListener;

    public interface UserNameInTitleOnClickListner
    {
        void onClick(long user_id);
    }
    public interface UserNameInContentOnClickListener
    {
        void onClick(long user_id);
    }
    public interface ReplyTxtOnClickListener
    {
        void onClick(Comment comment);
    }

    public CommentListAdapter(Context ctx, List<Comment> commentList){
        mCommentList = commentList;
        mCtx = ctx;
        mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Portraits are cached in memory and on disk, and portrait_default is shown while a
        // download is in progress.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.portrait_default)
                .build();
    }

    public void setUserNameInTitleOnClickListner(UserNameInTitleOnClickListner listner)
    {
        mUserNameInTitleOnClickListner = listner;
    }

    public void setUserNameInContentOnClickListener(UserNameInContentOnClickListener listener)
    {
        mUserNameInContentOnClickListener = listener;
    }

    public void setReplyTxtOnClickListener(ReplyTxtOnClickListener listener)
    {
        mReplyTxtOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with the list instead of staying with a
        // comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The five child views are looked up only when no recycled row is offered; otherwise the
        // holder saved in the tag is reused.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();
            holder.portraitIV = (ImageView)convertView.findViewById(R.id.portrait_img);
            holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
            holder.postTimeTxt = (TextView)convertView.findViewById(R.id.post_time_txt);
            holder.replyTxt = (TextView)convertView.findViewById(R.id.reply_txt);
            holder.contentTxt = (TextView)convertView.findViewById(R.id.content_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        final Comment comment = (Comment)getItem(position);
        //Portrait
        ImageLoader.getInstance().displayImage(comment.getPortrait_thumb_download_url(), holder.portraitIV, mDisplayImageOptions,
                animateFirstListener);
        //Name
        holder.nameTxt.setText(comment.getUser_name());
        // Listeners are set again on each bind so a recycled row reports the comment now at this
        // position, not the one it last showed.
        holder.nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserNameInTitleOnClickListner != null)
                    mUserNameInTitleOnClickListner.onClick(comment.getServer_user_id());
            }
        });
        //Post Time
        try
        {
            // Formats as month-day and 24-hour time, e.g. month 7, day 3 at 14:05 gives "07-03
            // 14:05"; if formatting throws, the stack trace is printed and the TextView keeps its
            // earlier text.
            holder.postTimeTxt.setText(DateUtil.date2String(comment.getPost_time(), "MM-dd HH:mm"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //Content
        setContentTxt(comment, holder.contentTxt);
        //Reply Click
        holder.replyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyTxtOnClickListener != null)
                    mReplyTxtOnClickListener.onClick(comment);
            }
        });

        return convertView;
    }

    private void setContentTxt(final Comment comment, TextView textView)
    {
        // A reply_to_comment_id of 0 shows the content unchanged; any other value wraps the
        // replied-to user's name and the content in reply_user_txt_format.
        if (comment.getReply_to_comment_id() == 0)
        {
            textView.setText(comment.getContent());
        }
        else
        {
            String txt = mCtx.getString(R.string.reply_user_txt_format, comment.getReply_to_user_name(), comment.getContent());
            SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
            ForegroundColorSpan fcs = new ForegroundColorSpan(mCtx.getResources().getColor(R.color.home_bottom_bar_txt_highlight_color));
            // Both spans start at index 2 and run for the replied-to name's length, e.g. a
            // 4-character name covers indexes 2–6, so the format string must place exactly two
            // characters before the name.
            ssb.setSpan(fcs, 2, 2 + comment.getReply_to_user_name().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mUserNameInContentOnClickListener != null)
                        mUserNameInContentOnClickListener.onClick(comment.getReply_to_user_id());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            ssb.setSpan(clickableSpan, 2, 2 + comment.getReply_to_user_name().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Needed for the ClickableSpan to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ssb);
        }
    }

    private class ViewHolder
    {
        ImageView portraitIV;
        TextView nameTxt;
        TextView postTimeTxt;
        TextView replyTxt;
        TextView contentTxt;
    }
}

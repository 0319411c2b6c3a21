/*
 * Binds a list of Comment objects to ListView rows, each showing a title line and the comment
 * text. getView recycles rows through a ViewHolder kept in the view's tag, then calls setTitleTxt,
 * which puts a colored, tappable span over the commenter's name. Two optional callbacks can be set
 * through the setters at any time. One receives a tap on the row as the whole Comment, the other a
 * tap on the name as the commenter's server user id. Both are read when the tap happens, so a
 * listener set after rows are drawn still works, and a null one makes the tap do nothing.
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
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.Comment;

import java.util.List;

public class CommentFragmentListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied; getCount and getItem read it directly, so edits to the
     * caller's list appear once the adapter is told its data changed.
     */
    private final List<Comment> commentList;
    private final LayoutInflater inflater;
    private final Context context;
    private UserNameInTitleOnClickListner mUserNameInTitleOnClickListner;
    private CommentOnClickListener commentOnClickListener;

    public interface CommentOnClickListener
    {
        void onClick(Comment comment);
    }
    public interface UserNameInTitleOnClickListner
    {
        void onClick(long user_id);
    }

    public CommentFragmentListAdapter(List<Comment> commentList, Context ctx) {
        this.commentList = commentList;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
    }

    public void setUserNameInTitleOnClickListner(UserNameInTitleOnClickListner mUserNameInTitleOnClickListner)
    {
        this.mUserNameInTitleOnClickListner = mUserNameInTitleOnClickListner;
    }

    public void setCommentOnClickListener(CommentOnClickListener commentOnClickListener)
    {
        this.commentOnClickListener = commentOnClickListener;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not tied to a particular comment and
        // shift when the list changes.
        return position;
    }

    //Implements ListView's Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered: inflate one and cache its two
        // TextViews in a ViewHolder so later binds skip the findViewById lookups.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.comment_fragment_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.comment_title_txt);
            holder.content = (TextView)convertView.findViewById(R.id.comment_content_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final Comment comment = (Comment)this.getItem(position);
        setTitleTxt(comment, holder.title);
        holder.content.setText(comment.getContent());
        // Replaced on every bind because a recycled row would otherwise still report the comment
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentOnClickListener != null)
                    commentOnClickListener.onClick(comment);
            }
        });
        return convertView;
    }

    private void setTitleTxt(final Comment comment, TextView textView)
    {
        String txt;
        // A reply_to_comment_id of 0 picks post_reply_format; any other value picks
        // comment_reply_format.
        if (comment.getReply_to_comment_id() == 0)
            txt = context.getString(R.string.post_reply_format, comment.getUser_name());
        else
            txt = context.getString(R.string.comment_reply_format, comment.getUser_name());
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.home_bottom_bar_txt_highlight_color));
        // The color and click spans both cover indexes 0 up to the name's length, e.g. a
        // 3-character name gives 0–3, so they line up with the name only when the format string
        // begins with it.
        ssb.setSpan(fcs, 0, comment.getUser_name().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mUserNameInTitleOnClickListner != null)
                    mUserNameInTitleOnClickListner.onClick(comment.getServer_user_id());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, 0, comment.getUser_name().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the name tap would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }

    private class ViewHolder
    {
        TextView title;
        TextView content;
    }

}

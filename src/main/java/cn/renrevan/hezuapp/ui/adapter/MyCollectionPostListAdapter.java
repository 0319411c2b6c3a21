/*
 * Binds a list of Post objects to list rows, filling each row's portrait, name, sex badge, age,
 * dates, places, counters and up to three thumbnails. Thumbnails come from a separate map keyed by
 * the post's id, so a post with no entry there hides its image strip. Rows are recycled through a
 * ViewHolder stored as the view's tag. Each tap is forwarded to one of five optional callbacks set
 * through the setters. Each click handler reads the callback field when it fires, not when the row
 * is bound, so a setter may be called before or after the list is shown.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;
import cn.renrevan.hezuapp.logic.PostDeleteTxtOnClickListener;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * Holds the post list and the image map by reference and never copies or edits them, so a caller
 * that changes either must call notifyDataSetChanged for the rows to follow.
 */
public class MyCollectionPostListAdapter extends BaseAdapter {
    private final Context mCtx;
    private final List<Post> mPostList;
    /**
     * Maps Post.getId() to that post's images in display order, so index 0 fills the first
     * thumbnail slot; a missing key and an empty list both hide the images row.
     */
    private final Map<Long, List<PostImage>> mPostImagesMap;

    /**
     * Each of these five callbacks may stay null; every click handler below checks for null and
     * then does nothing.
     */
    private PostPortraitOnClickListener mPortraitOnClickListener;
    private PostImageOnClickListener mImageOnClickListener;
    private PostOnClickListener mPostOnClickListener;
    private UserNameOnClickListener mUserNameOnClickListener;
    private PostDeleteTxtOnClickListener mPostDeleteTxtOnClickListener;
    /**
     * One listener instance is shared by every portrait and thumbnail load in this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions mDispPortraitOptions;
    private DisplayImageOptions mDispImagesOptions;

    public MyCollectionPostListAdapter(Context ctx, List<Post> postList, Map<Long, List<PostImage>> postImagesMap) {
        this.mCtx = ctx;
        this.mPostList = postList;
        this.mPostImagesMap = postImagesMap;

        // Both option sets cache in memory and on disk and differ only in the placeholder shown
        // while loading: the default portrait for avatars and the empty photo for post images.
        // They are built once here and reused for every row.
        mDispPortraitOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.portrait_default).build();
        mDispImagesOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo).build();
    }

    public void setPostImageOnClickListener(PostImageOnClickListener listener){
        this.mImageOnClickListener = listener;
    }

    public void setPostPortraitOnClickListener(PostPortraitOnClickListener listener){
        this.mPortraitOnClickListener = listener;
    }

    public void setPostOnClickListener(PostOnClickListener listener){
        this.mPostOnClickListener = listener;
    }

    public void setUserNameOnClickListener(UserNameOnClickListener listener){
        this.mUserNameOnClickListener = listener;
    }

    public void setPostDeleteTxtOnClickListener(PostDeleteTxtOnClickListener listener){
        mPostDeleteTxtOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mPostList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPostList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the row's place in the list
        // rather than the post.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_collection_post_list_item, null);
            holder = new ViewHolder();
            holder.portraitIV = (ImageView)convertView.findViewById(R.id.portrait_img);
            holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
            holder.sexBg = (LinearLayout)convertView.findViewById(R.id.sex_ic_bg_ll);
            holder.sexIc = (ImageView)convertView.findViewById(R.id.sex_ic);
            holder.ageTxt = (TextView)convertView.findViewById(R.id.age_txt);
            holder.postTimeTxt = (TextView)convertView.findViewById(R.id.post_time_txt);
            holder.workPlaceTxt = (TextView)convertView.findViewById(R.id.work_loc_txt);
            holder.rentPeriodTxt = (TextView)convertView.findViewById(R.id.find_rent_period_txt);
            holder.detailTxt = (TextView)convertView.findViewById(R.id.detail_txt);
            holder.postImg1 = (ImageView)convertView.findViewById(R.id.post_img1);
            holder.postImg2 = (ImageView)convertView.findViewById(R.id.post_img2);
            holder.postImg3 = (ImageView)convertView.findViewById(R.id.post_img3);
            holder.postPlaceTxt = (TextView)convertView.findViewById(R.id.my_loc);
            holder.viewsNumTxt = (TextView)convertView.findViewById(R.id.views_num_txt);
            holder.replyNumTxt = (TextView)convertView.findViewById(R.id.reply_num_txt);
            holder.imagesLL = (LinearLayout)convertView.findViewById(R.id.images_ll);
            holder.deleteTxt = (TextView)convertView.findViewById(R.id.delete_txt);
            // Storing the holder as the tag lets the else branch recover it without repeating the
            // findViewById calls.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // post is final so each click handler created below captures this row's post; rebinding a
        // recycled row installs new handlers that capture the new post.
        final Post post = (Post) getItem(position);

        //Display user's portrait
        ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(), holder.portraitIV, mDispPortraitOptions, animateFirstListener);
        // The row shows the thumbnail URL loaded above, but a tap hands the normal-size portrait
        // URL to the callback.
        holder.portraitIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPortraitOnClickListener != null)
                    mPortraitOnClickListener.onClick(post.getPortrait_normal_download_url());
            }
        });
        //Diplay user's name
        holder.nameTxt.setText(post.getUser_name());
        // A tap on the name reports the poster's server user id, not the post.
        holder.nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUserNameOnClickListener != null)
                    mUserNameOnClickListener.onClick(post.getServer_user_id());
            }
        });
        //Display user's sex and age
        if (post.getUser_sex() == Constants.MAN) {
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_man));
            holder.sexIc.setImageResource(R.drawable.man_white_ic);
        } else {
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_woman));
            holder.sexIc.setImageResource(R.drawable.woman_white_ic);
        }
        // Concatenating with an empty string turns the number into text; passing the int straight
        // to setText would be taken as a string resource id.
        holder.ageTxt.setText("" + post.getUser_age());

        //Diplay date and time
        try {
            // An exception from any of the three formatting calls is printed and the remaining
            // fields are still filled; views not reached before it keep their current text. Post
            // time uses two-digit month and day plus a 24-hour clock, while the rent dates keep
            // only month and day.
            holder.postTimeTxt.setText(DateUtil.date2String(post.getPost_time(), "MM-dd HH:mm"));
            String rentFrom = DateUtil.date2String(post.getRent_start_date(), "MM-dd");
            String rentTo = DateUtil.date2String(post.getRent_end_date(), "MM-dd");
            // The rent_period_format resource takes the start and end dates as its two format
            // arguments, in that order.
            holder.rentPeriodTxt.setText(mCtx.getResources().getString(R.string.rent_period_format, rentFrom, rentTo));
        }catch(Exception e){
            e.printStackTrace();
        }

        //Display Work place
        holder.workPlaceTxt.setText(post.getWork_place());

        //Display deatil
        holder.detailTxt.setText(post.getDetail());

        //Display post place
        holder.postPlaceTxt.setText(post.getPost_place());

        //Display views and reply number
        holder.viewsNumTxt.setText("" + post.getViews());
        // Same empty-string conversion as the age, for the same resource-id reason.
        holder.replyNumTxt.setText("" + post.getReply_num());

        //Display images
        final List<PostImage> images = mPostImagesMap.get(post.getId());
        // Only a non-empty list reaches the switch, so its value is always 1, 2 or 3 and the three
        // cases cover every path.
        if(images == null || images.isEmpty())
            holder.imagesLL.setVisibility(View.GONE);
        else{
            holder.imagesLL.setVisibility(View.VISIBLE);
            // A post with more than three images shows its first three. Each case fills that many
            // slots from the front.
            switch(Math.min(images.size(), 3)){
                case 1:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    // Unused slots are INVISIBLE rather than GONE, so they still take their space
                    // in the row.
                    holder.postImg2.setVisibility(View.INVISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    // A thumbnail with an empty URL is skipped, leaving that ImageView as it is.
                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions, animateFirstListener);
                    // The callback receives the whole image list with the tapped slot's index, so
                    // a post with five images passes all five even though only three are shown.
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });
                    break;
                case 2:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions, animateFirstListener);
                    if(!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2, mDispImagesOptions, animateFirstListener);
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });
                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 1);
                        }
                    });
                    break;
                // Reached for three or more images; with five, indices 0 to 2 fill the slots and
                // indices 3 and 4 appear only in the list passed on click.
                case 3:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions, animateFirstListener);
                    if(!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2, mDispImagesOptions, animateFirstListener);
                    if(!TextUtils.isEmpty(images.get(2).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(2).getThumb_download_url(), holder.postImg3, mDispImagesOptions, animateFirstListener);
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });
                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 1);
                        }
                    });
                    holder.postImg3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 2);
                        }
                    });
                    break;
            }
        }

        // The delete tap reports the post's server article id, not the local id used for the image
        // lookup.
        holder.deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPostDeleteTxtOnClickListener != null)
                    mPostDeleteTxtOnClickListener.onClick(post.getServer_article_id());
            }
        });

        // A tap on the row outside the views that have their own handlers hands the whole Post to
        // the post callback.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPostOnClickListener != null)
                    mPostOnClickListener.onClick(post);
            }
        });

        return convertView;
    }

    /**
     * One holder per inflated row, caching its child views; only getView writes or reads it.
     */
    private class ViewHolder{
        private ImageView portraitIV;
        private TextView nameTxt;
        private LinearLayout sexBg;
        private ImageView sexIc;
        private TextView ageTxt;
        private TextView postTimeTxt;
        private TextView workPlaceTxt;
        private TextView rentPeriodTxt;
        private TextView detailTxt;
        private ImageView postImg1;
        private ImageView postImg2;
        private ImageView postImg3;
        private TextView postPlaceTxt;
        private TextView viewsNumTxt;
        private TextView replyNumTxt;
        private LinearLayout imagesLL;
        private TextView deleteTxt;
    }
}

/*
 * Binds a list of rental posts to recycled rows, each showing the poster's portrait, name, sex,
 * age, dates, places, counters and up to three image thumbnails. Rows come from mPostList by
 * position, while their images are looked up in mPostImagesMap by the post's id, so the caller
 * must keep both collections in step. Every bind rebuilds the click listeners so they capture the
 * current post and image list. Each listener forwards to a callback from the setters only if one
 * is set at tap time. Images load asynchronously through the shared image loader, with placeholder
 * drawables.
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

public class QueryByPlacePostListAdapter extends BaseAdapter {

    private final Context mCtx;
    private final List<Post> mPostList;
    /**
     * Maps a post id to that post's images; a missing key or an empty list hides the image strip
     * for that row.
     */
    private final Map<Long, List<PostImage>> mPostImagesMap;

    /**
     * Optional callbacks; any left null makes the matching tap do nothing.
     */
    private PostOnClickListener mPostOnClickListener;
    private PostImageOnClickListener mImageOnClickListener;
    private PostPortraitOnClickListener mPortraitOnClickListener;
    private UserNameOnClickListener mUserNameOnClickListener;

    /**
     * Both option sets cache in memory and on disk and differ only in the drawable shown while
     * loading: the default portrait for avatars, an empty photo for post images.
     */
    private DisplayImageOptions mDispPortraitOptions;
    private DisplayImageOptions mDispImagesOptions;

    /**
     * One listener instance is shared by every image load this adapter starts.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public QueryByPlacePostListAdapter(Context ctx, List<Post> postList, Map<Long, List<PostImage>> postImagesMap) {
        mCtx = ctx;
        mPostList = postList;
        mPostImagesMap = postImagesMap;

        mDispPortraitOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.portrait_default)
                .build();

        mDispImagesOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .build();
    }

    public void setPostImageOnClickListener(PostImageOnClickListener listener) {
        mImageOnClickListener = listener;
    }

    public void setPostPortraitOnClickListener(PostPortraitOnClickListener listener) {
        mPortraitOnClickListener = listener;
    }

    public void setPostOnClickListener(PostOnClickListener listener) {
        mPostOnClickListener = listener;
    }

    public void setUserNameOnClickListener(UserNameOnClickListener listener) {
        mUserNameOnClickListener = listener;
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
        // The id is just the position, so it does not stay attached to a post if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then stored as the tag;
        // recycled rows reuse that holder, so every field below must be set on each bind or it
        // keeps the previous post's value.
        if (convertView == null)
        {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            convertView = ((LayoutInflater)mCtx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rent_post_list_item, null);

            holder = new ViewHolder();
            holder.portraitIV = (ImageView) convertView.findViewById(R.id.portrait_img);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            holder.sexBg = (LinearLayout) convertView.findViewById(R.id.sex_ic_bg_ll);
            holder.sexIc = (ImageView) convertView.findViewById(R.id.sex_ic);
            holder.ageTxt = (TextView) convertView.findViewById(R.id.age_txt);
            holder.postTimeTxt = (TextView) convertView.findViewById(R.id.post_time_txt);
            holder.workPlaceTxt = (TextView) convertView.findViewById(R.id.work_loc_txt);
            holder.rentPeriodTxt = (TextView) convertView.findViewById(R.id.find_rent_period_txt);
            holder.detailTxt = (TextView) convertView.findViewById(R.id.detail_txt);
            holder.postImg1 = (ImageView) convertView.findViewById(R.id.post_img1);
            holder.postImg2 = (ImageView) convertView.findViewById(R.id.post_img2);
            holder.postImg3 = (ImageView) convertView.findViewById(R.id.post_img3);
            holder.postPlaceTxt = (TextView) convertView.findViewById(R.id.my_loc);
            holder.viewsNumTxt = (TextView) convertView.findViewById(R.id.views_num_txt);
            holder.replyNumTxt = (TextView) convertView.findViewById(R.id.reply_num_txt);
            holder.imagesLL = (LinearLayout) convertView.findViewById(R.id.images_ll);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // get post
        final Post post = (Post) getItem(position);

        // set portrait image
        ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(), holder.portraitIV,
                mDispPortraitOptions, animateFirstListener);

        // set on click listener
        holder.portraitIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPortraitOnClickListener != null) {
                    // The row shows the thumbnail, but the tap hands over the normal-size portrait
                    // URL.
                    mPortraitOnClickListener.onClick(post.getPortrait_normal_download_url());
                }
            }
        });

        // set name
        holder.nameTxt.setText(post.getUser_name());

        // set on click listener
        holder.nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name taps report the server-side user id rather than the post.
                if (mUserNameOnClickListener != null)
                    mUserNameOnClickListener.onClick(post.getServer_user_id());
            }
        });

        // set sex bg and ic
        if (post.getUser_sex() == Constants.MAN)
        {
            // Any sex value other than Constants.MAN falls through to the woman styling.
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_man));
            holder.sexIc.setImageResource(R.drawable.man_white_ic);
        }
        else
        {
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_woman));
            holder.sexIc.setImageResource(R.drawable.woman_white_ic);
        }

        // set age
        holder.ageTxt.setText(""+post.getUser_age());

        // set post time, rent period
        try
        {
            // If any step throws, the lines after it are skipped and those text views keep what
            // the recycled row showed before; the stack trace is printed and binding carries on.
            // Example: if the post time formats but the rent start date fails, the time is current
            // while the rent period text is stale.
            holder.postTimeTxt.setText(DateUtil.date2String(post.getPost_time(), "MM-dd HH:mm"));
            String rent_period_from_txt = DateUtil
                    .date2String(post.getRent_start_date(), "MM-dd");

            String rent_period_end_txt = DateUtil
                    .date2String(post.getRent_end_date(), "MM-dd");

            // The two formatted dates fill the two arguments of the rent_period_format string
            // resource, start first.
            holder.rentPeriodTxt.setText(mCtx.getResources().getString(
                    R.string.rent_period_format, rent_period_from_txt, rent_period_end_txt
            ));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // set work place
        holder.workPlaceTxt.setText(post.getWork_place());

        // set details
        holder.detailTxt.setText(post.getDetail());

        // set post place, views num, reply num
        holder.postPlaceTxt.setText(post.getPost_place());
        // Concatenating with an empty string yields text, so setText takes the CharSequence
        // overload rather than treating the number as a resource id.
        holder.viewsNumTxt.setText(""+post.getViews());
        holder.replyNumTxt.setText(""+post.getReply_num());

        // if has images
        final List<PostImage> images;
        // The assignment inside the condition fetches the list once, and the null check runs first
        // so isEmpty is never called on a missing entry.
        if ((images = mPostImagesMap.get(post.getId())) != null && !images.isEmpty())
        {
            // display the images
            holder.imagesLL.setVisibility(View.VISIBLE);

            // A post with more than three images shows its first three, and a tap still hands
            // over the whole list.
            switch (Math.min(images.size(), 3))
            {
                // Unused slots are set INVISIBLE rather than GONE, so they still take up space and
                // the filled slots keep their positions in the strip.
                case 1:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.INVISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    // An empty thumbnail URL skips loading, so that slot keeps whatever image a
                    // recycled row last put there.
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1,
                                mDispImagesOptions, animateFirstListener);

                    // set on click listener
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap passes the whole list plus the slot index, 0 here, so the
                            // receiver can show that image and page through the others.
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });

                    break;
                // With two images, slots one and two are bound as in the single case, the second
                // slot passing index 1, and the third slot is hidden.
                case 2:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1,
                                mDispImagesOptions, animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2,
                                mDispImagesOptions, animateFirstListener);

                    // set on click listener
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });

                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 1);
                        }
                    });
                    break;
                // Images 0, 1 and 2 fill slots one to three, and each slot passes its own index on
                // tap.
                case 3:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1,
                                mDispImagesOptions, animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2,
                                mDispImagesOptions, animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(2).getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(images.get(2).getThumb_download_url(), holder.postImg3,
                                mDispImagesOptions, animateFirstListener);
                    // set on click listener
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 0);
                        }
                    });

                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 1);
                        }
                    });

                    holder.postImg3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                                mImageOnClickListener.onClick(images, 2);
                        }
                    });
                    break;
            }
        }
        else
            holder.imagesLL.setVisibility(View.GONE);

        // goto post content
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps anywhere else on the row open the post; the portrait, name and thumbnails
                // have their own listeners and take their taps first.
                if (mPostOnClickListener != null)
                    mPostOnClickListener.onClick(post);
            }
        });

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        ImageView portraitIV;
        TextView nameTxt;
        LinearLayout sexBg;
        ImageView sexIc;
        TextView ageTxt;
        TextView postTimeTxt;
        TextView workPlaceTxt;
        TextView rentPeriodTxt;
        TextView detailTxt;
        ImageView postImg1;
        ImageView postImg2;
        ImageView postImg3;
        TextView postPlaceTxt;
        TextView viewsNumTxt;
        TextView replyNumTxt;
        LinearLayout imagesLL;
    }


}

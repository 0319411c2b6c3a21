/*
 * Binds a list of Post objects to rent_post_list_item rows. Each row shows the author's portrait,
 * name, sex badge and age, the post time, rent period, work place, detail, post place, view and
 * reply counts, and up to three image thumbnails. getView recycles rows through a ViewHolder,
 * loads images through the ImageLoader singleton with two option sets that differ only in their
 * loading placeholder, and attaches the click listeners again on every bind. Four optional
 * listeners are set through setters and checked for null when a tap happens. They receive the
 * portrait's normal-size URL, the author's server user id, the post's image list with the tapped
 * index, and the whole Post for a tap elsewhere on the row.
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

import java.util.List;

public class HomePagePostListAdapter extends BaseAdapter {

    private final Context mCtx;
    /**
     * Held by reference as given; getCount and getItem read it directly.
     */
    private final List<Post> mPostList;

    private PostImageOnClickListener mImageOnClickListener;
    private PostPortraitOnClickListener mPortraitOnClickListener;
    private PostOnClickListener mPostOnClickListener;
    private UserNameOnClickListener mUserNameOnClickListener;

    private DisplayImageOptions mDispPortraitOptions;
    private DisplayImageOptions mDispImagesOptions;

    /**
     * A single listener is passed to every portrait and thumbnail load in this adapter.
     */
    private AnimateFirstDisplayListener animateFirstListener= new AnimateFirstDisplayListener();

    public HomePagePostListAdapter(Context context, List<Post> posts)
    {
        mCtx = context;
        mPostList = posts;

        // Portrait loads are cached in memory and on disk, with portrait_default shown while
        // loading.
        mDispPortraitOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.portrait_default)
                .build();

        // Thumbnail loads use the same caching, but empty_photo is the loading placeholder.
        mDispImagesOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .build();
    }

    public void setPostImageOnClickListener(PostImageOnClickListener l)
    {
        this.mImageOnClickListener = l;
    }
    public void setPostPortraitOnClickListener(PostPortraitOnClickListener l)
    {
        this.mPortraitOnClickListener = l;
    }
    public void setPostOnClickListener(PostOnClickListener l)
    {
        this.mPostOnClickListener = l;
    }

    public void setUserNameOnClickListener(UserNameOnClickListener l)
    {
        this.mUserNameOnClickListener = l;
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
        // The position serves as the id, so it does not follow a given post when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The sixteen child views are looked up only on a fresh inflation; recycled rows reuse the
        // holder saved in the tag, so every view below has to be set on every bind or the row
        // keeps values from an earlier post.
        if(convertView==null)
        {
            // The inflater is fetched from the context each time a row is inflated rather than
            // kept in a field.
            LayoutInflater inflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rent_post_list_item, null);
            holder=new ViewHolder();
            holder.portraitIV = (ImageView)convertView.findViewById(R.id.portrait_img);
            holder.nameTxt=(TextView)convertView.findViewById(R.id.name_txt);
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
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        final Post post = (Post)getItem(position);

        //Set Portrait
        ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(), holder.portraitIV, mDispPortraitOptions,
                animateFirstListener);
        // Tapping the portrait passes getPortrait_normal_download_url, not the thumbnail URL
        // loaded above.
        holder.portraitIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPortraitOnClickListener != null)
                    mPortraitOnClickListener.onClick(post.getPortrait_normal_download_url());
            }
        });
        //Set Name
        holder.nameTxt.setText(post.getUser_name());
        holder.nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserNameOnClickListener != null)
                    mUserNameOnClickListener.onClick(post.getServer_user_id());
            }
        });
        //Set Sex
        if (post.getUser_sex() == Constants.MAN)
        {
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_man));
            holder.sexIc.setImageResource(R.drawable.man_white_ic);
        }
        else
        {
            holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_woman));
            holder.sexIc.setImageResource(R.drawable.woman_white_ic);
        }
        //Set Age
        holder.ageTxt.setText(""+post.getUser_age());
        //Set Time
        try
        {
            // Post time and rent period share one try block, so an exception while formatting the
            // post time also skips the rent period; any view not reached keeps its earlier text,
            // and the stack trace is printed.
            String dateFormate = "MM-dd HH:mm";
            holder.postTimeTxt.setText(DateUtil.date2String(post.getPost_time(), dateFormate));
            //Set Rent period
            dateFormate = "MM-dd";
            // Rent dates use month-day only, e.g. days 5 and 20 of month 3 give "03-05" and
            // "03-20", which rent_period_format receives as start and end.
            String rentStartTxt = DateUtil.date2String(post.getRent_start_date(), dateFormate);
            String rentEndTxt = DateUtil.date2String(post.getRent_end_date(), dateFormate);
            holder.rentPeriodTxt.setText(mCtx.getResources().getString(R.string.rent_period_format, rentStartTxt, rentEndTxt));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //Set Work Place
        holder.workPlaceTxt.setText(post.getWork_place());
        //Set Detail
        holder.detailTxt.setText(post.getDetail());
        //Post Place
        holder.postPlaceTxt.setText(post.getPost_place());
        //Views num
        holder.viewsNumTxt.setText(""+post.getViews());
        //Reply Num
        holder.replyNumTxt.setText(""+post.getReply_num());


        //Set Images according to the images's size that post had
        List<PostImage> images = post.getImages();
        // A post whose image list is null or empty hides the whole image strip.
        if (images == null || images.isEmpty())
        {
            holder.imagesLL.setVisibility(View.GONE);
        }
        else
        {
            // Set back to VISIBLE here because a recycled row may have been hidden by an earlier
            // post without images.
            holder.imagesLL.setVisibility(View.VISIBLE);
            //再根据实际的图片张数进行设置
            int size = images.size();
            // A post with more than three images shows its first three.
            switch (Math.min(size, 3))
            {
                // Capping at 3 means, e.g., 5 images take case 3 and load images 0–2; since size
                // is at least 1 in this branch, one of cases 1 to 3 is chosen.
                case 1:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    // Unused slots become INVISIBLE rather than GONE, so they keep their layout
                    // space and the visible thumbnails stay in the same place.
                    holder.postImg2.setVisibility(View.INVISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    //Image1
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions,
                                animateFirstListener);
                    }
                    // The listener receives the post's whole image list plus the tapped index, so
                    // images past the third are included in what it gets.
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    break;
                // Two images: the first two slots are shown and loaded, the third stays an
                // invisible spacer, and each thumbnail reports its own index, 0 or 1.
                case 2:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.INVISIBLE);
                    //Image1
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions,
                                animateFirstListener);
                    }
                    //Image2
                    if (!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2, mDispImagesOptions,
                                animateFirstListener);
                    }
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 1);
                            }
                        }
                    });
                    break;
                // Three or more images: all three slots are shown and loaded, reporting indexes 0,
                // 1 and 2.
                case 3:
                    holder.postImg1.setVisibility(View.VISIBLE);
                    holder.postImg2.setVisibility(View.VISIBLE);
                    holder.postImg3.setVisibility(View.VISIBLE);
                    //Image1
                    if (!TextUtils.isEmpty(images.get(0).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), holder.postImg1, mDispImagesOptions,
                                animateFirstListener);
                    }
                    //Image2
                    if (!TextUtils.isEmpty(images.get(1).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), holder.postImg2, mDispImagesOptions,
                                animateFirstListener);
                    }
                    //Image3
                    if (!TextUtils.isEmpty(images.get(2).getThumb_download_url()))
                    {
                        ImageLoader.getInstance().displayImage(images.get(2).getThumb_download_url(), holder.postImg3, mDispImagesOptions,
                                animateFirstListener);
                    }
                    holder.postImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    holder.postImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 1);
                            }
                        }
                    });
                    holder.postImg3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mImageOnClickListener != null)
                            {
                                mImageOnClickListener.onClick(images, 2);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        //ConvertView's Listener
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPostOnClickListener != null)
                {
                    mPostOnClickListener.onClick(post);
                }
            }
        });
        return convertView;
    }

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

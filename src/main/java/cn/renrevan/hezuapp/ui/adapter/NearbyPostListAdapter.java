/*
 * Binds each Post in a list to a recycled row showing the poster's portrait, name, sex badge, age,
 * post time, rent period, work place, detail, place, view and reply counts, distance and up to
 * three image thumbnails. Thumbnails come from a separate map keyed by post id, and all images
 * load asynchronously through the ImageLoader singleton using two option sets built once in the
 * constructor. Clicks on the portrait, name, thumbnails and whole row are passed to four optional
 * listeners set through setters. Each handler reads its listener when the tap happens, so a
 * listener set after rows are drawn still takes effect. A ViewHolder kept in the view's tag lets
 * every getView call rebind a reused row without looking up its child views again.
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

public class NearbyPostListAdapter extends BaseAdapter {
    private final Context mCtx;
    private final List<Post> mPostList;
    /**
     * Image lists keyed by Post id. The map is held by reference, so entries added later are seen
     * on the next bind. A post with no entry or an empty list gets its image strip hidden.
     */
    private final Map<Long, List<PostImage>> mPostImagesMap;
    /**
     * All four click listeners may stay null. Every handler in getView checks for null and does
     * nothing in that case.
     */
    private PostImageOnClickListener mImageOnClickListener;
    private PostPortraitOnClickListener mPortraitOnClickListener;
    private UserNameOnClickListener mUserNameOnClickListener;
    private PostOnClickListener mPostOnClickListener;
    /**
     * The portrait options show portrait_default while loading, and the post-image options show
     * empty_photo. Both cache in memory and on disk.
     */
    private DisplayImageOptions mDispPortraitOptions;
    private DisplayImageOptions mDispImagesOptions;

    /**
     * One listener instance is shared by every displayImage call this adapter makes.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public NearbyPostListAdapter(Context ctx, List<Post> postList, Map<Long, List<PostImage>> postImagesMap){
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

    public void setPostImageOnClickListener(PostImageOnClickListener listener){
        mImageOnClickListener = listener;
    }

    public void setPostPortraitOnClickListener(PostPortraitOnClickListener listener){
        mPortraitOnClickListener = listener;
    }

    public void setPostOnClickListener(PostOnClickListener listener){
        mPostOnClickListener = listener;
    }

    public void setUserNameOnClickListener(UserNameOnClickListener listener){
        mUserNameOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mPostList.size();
    }

    @Override
    public Object getItem(int i) {
        return mPostList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a post if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View currView, ViewGroup viewGroup) {
        ViewHolder vh;
        if(currView == null){
            LayoutInflater inf = (LayoutInflater)mCtx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            currView = inf.inflate(R.layout.nearby_post_list_item, null);
            vh = new ViewHolder();
            vh.portraitIV = (ImageView)currView.findViewById(R.id.portrait_img);
            vh.nameTxt = (TextView)currView.findViewById(R.id.name_txt);
            vh.sexBg = (LinearLayout) currView.findViewById(R.id.sex_ic_bg_ll);
            vh.sexIc = (ImageView)currView.findViewById(R.id.sex_ic);
            vh.ageTxt = (TextView)currView.findViewById(R.id.age_txt);
            vh.postTimeTxt = (TextView)currView.findViewById(R.id.post_time_txt);
            vh.workPlaceTxt = (TextView)currView.findViewById(R.id.work_loc_txt);
            vh.rentPeriodTxt = (TextView)currView.findViewById(R.id.find_rent_period_txt);
            vh.detailTxt = (TextView)currView.findViewById(R.id.detail_txt);
            vh.postImg1 = (ImageView)currView.findViewById(R.id.post_img1);
            vh.postImg2 = (ImageView)currView.findViewById(R.id.post_img2);
            vh.postImg3 = (ImageView)currView.findViewById(R.id.post_img3);
            vh.postPlaceTxt = (TextView)currView.findViewById(R.id.my_loc);
            vh.viewsNumTxt = (TextView)currView.findViewById(R.id.views_num_txt);
            vh.replyNumTxt = (TextView)currView.findViewById(R.id.reply_num_txt);
            vh.imagesLL = (LinearLayout)currView.findViewById(R.id.images_ll);
            vh.distanceTxt = (TextView)currView.findViewById(R.id.distance_txt);
            // The holder stored as the tag is read back in the else branch when the list hands
            // back a recycled row.
            currView.setTag(vh);
        }else{
            vh = (ViewHolder)currView.getTag();
        }
        final Post post = (Post)getItem(i);
        // The small thumbnail URL is shown in the row, while the click below passes the
        // normal-size URL.
        ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(),
                vh.portraitIV, mDispPortraitOptions, animateFirstListener);
        // New handlers are created on every bind and capture this call's final post. A recycled
        // row therefore reports the post it currently shows, not the one it was first inflated
        // for.
        vh.portraitIV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mPortraitOnClickListener != null){
                    mPortraitOnClickListener.onClick(post.getPortrait_normal_download_url());
                }
            }
        });
        vh.nameTxt.setText(post.getUser_name());
        vh.nameTxt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mUserNameOnClickListener != null){
                    mUserNameOnClickListener.onClick(post.getServer_user_id());
                }
            }
        });
        
        // Any sex value other than Constants.MAN gets the woman background and icon.
        if(post.getUser_sex() == Constants.MAN) {
            vh.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(
                    R.drawable.round_sex_ic_bg_man));
            vh.sexIc.setImageResource(R.drawable.man_white_ic);
        } else {
            vh.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(
                    R.drawable.round_sex_ic_bg_woman));
            vh.sexIc.setImageResource(R.drawable.woman_white_ic);
        }
        // Concatenating with an empty string makes text, so the CharSequence overload of setText
        // is used and not the one that takes a resource id.
        vh.ageTxt.setText(""+post.getUser_age());
        // If any of the three date conversions throws, the steps after it in this block are
        // skipped and the trace is printed. The rest of the row is still bound.
        try {
            vh.postTimeTxt.setText(DateUtil.date2String(post.getPost_time(), "MM-dd HH:mm"));
            String rentFrom = DateUtil.date2String(post.getRent_start_date(), "MM-dd");
            String rentTo = DateUtil.date2String(post.getRent_end_date(), "MM-dd");
            // rent_period_format takes the start and then the end date, each formatted as "MM-dd",
            // for example "03-01" and "06-30".
            vh.rentPeriodTxt.setText(mCtx.getResources().getString(
                    R.string.rent_period_format, rentFrom, rentTo));
        }catch (Exception e){
            e.printStackTrace();
        }
        vh.workPlaceTxt.setText(post.getWork_place());
        vh.detailTxt.setText(post.getDetail());
        vh.postPlaceTxt.setText(post.getPost_place());
        vh.viewsNumTxt.setText(""+post.getViews());
        vh.replyNumTxt.setText(""+post.getReply_num());

        // The list is captured as final so the thumbnail handlers hand the same list to the
        // listener that this bind displayed.
        final List<PostImage> images = mPostImagesMap.get(post.getId());
        if(images != null && !images.isEmpty()) {
            vh.imagesLL.setVisibility(View.VISIBLE);
            // Up to three images are bound, one per thumbnail slot; more show the first three.
            switch (Math.min(images.size(), 3)) {
                // The unused slots are set INVISIBLE rather than GONE, so they still take up their
                // space in the strip.
                case 1:
                    vh.postImg1.setVisibility(View.VISIBLE);
                    vh.postImg2.setVisibility(View.INVISIBLE);
                    vh.postImg3.setVisibility(View.INVISIBLE);
                    // An empty thumbnail URL skips the load for that slot.
                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(),
                                vh.postImg1, mDispImagesOptions, animateFirstListener);
                    }

                    // The listener gets the whole image list plus the tapped index, so it is not
                    // limited to the thumbnails on screen.
                    vh.postImg1.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    break;
                case 2:
                    vh.postImg1.setVisibility(View.VISIBLE);
                    vh.postImg2.setVisibility(View.VISIBLE);
                    vh.postImg3.setVisibility(View.INVISIBLE);
                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(),
                                vh.postImg1, mDispImagesOptions, animateFirstListener);
                    }
                    if(!TextUtils.isEmpty(images.get(1).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(),
                                vh.postImg2, mDispImagesOptions, animateFirstListener);
                    }
                    vh.postImg1.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    vh.postImg2.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 1);
                            }
                        }
                    });
                    break;
                // This case also covers posts with more than three images. For example, 5 images
                // give min(5, 3) = 3, so images 0 to 2 are shown, while each tap still passes the
                // full 5-element list with index 0, 1 or 2.
                case 3:
                    vh.postImg1.setVisibility(View.VISIBLE);
                    vh.postImg2.setVisibility(View.VISIBLE);
                    vh.postImg3.setVisibility(View.VISIBLE);

                    if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(),
                                vh.postImg1, mDispImagesOptions, animateFirstListener);
                    }
                    if(!TextUtils.isEmpty(images.get(1).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(),
                                vh.postImg2, mDispImagesOptions, animateFirstListener);
                    }
                    if(!TextUtils.isEmpty(images.get(2).getThumb_download_url())) {
                        ImageLoader.getInstance().displayImage(images.get(2).getThumb_download_url(),
                                vh.postImg3, mDispImagesOptions, animateFirstListener);
                    }
                    vh.postImg1.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 0);
                            }
                        }
                    });
                    vh.postImg2.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 1);
                            }
                        }
                    });
                    vh.postImg3.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(mImageOnClickListener != null){
                                mImageOnClickListener.onClick(images, 2);
                            }
                        }
                    });
                    break;
            }
        }else{
            // GONE removes the strip from the layout, so rows without images take no space for it.
            vh.imagesLL.setVisibility(View.GONE);
        }
        // The distance is shown exactly as the post supplies it, with no formatting here.
        vh.distanceTxt.setText(post.getDistance());

        // Taps on the portrait, name or thumbnails go to those views' own listeners, because
        // setting an OnClickListener makes a view clickable. This handler only receives taps
        // elsewhere on the row.
        currView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mPostOnClickListener != null){
                    mPostOnClickListener.onClick(post);
                }
            }
        });
        return currView;
    }

    /**
     * Holds the child views found once when a row is inflated, so rebinding a recycled row needs
     * no more findViewById calls.
     */
    private class ViewHolder {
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
        TextView distanceTxt;
    }
}

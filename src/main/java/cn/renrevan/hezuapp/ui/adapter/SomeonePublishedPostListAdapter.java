/*
 * Binds a list of posts to rows of the someone_post_list_item layout, filling author details,
 * dates, texts, counters and up to three image thumbnails per row. Thumbnails come from a separate
 * map of image lists keyed by post id, and portraits and thumbnails load through the ImageLoader
 * singleton with the display options built in the constructor. Taps on the portrait, name,
 * thumbnails, delete button and whole row are forwarded to listeners set through the setters. The
 * post type given at construction decides whether rows show a delete button.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import cn.renrevan.hezuapp.ui.activity.SomeonePublishedActivity;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class SomeonePublishedPostListAdapter extends BaseAdapter {

	private final Context mCtx;
	private final List<Post> mPostList;
	/**
	 * Maps a post id to that post's images; a post with no entry, or an empty list, gets no image
	 * strip.
	 */
	private final Map<Long, List<PostImage>> mPostImagesMap;
	/**
	 * Compared with SomeonePublishedActivity.POST_TYPE_MY and POST_OTHERS in getView to decide
	 * whether the delete button is shown.
	 */
	private final int mPostType;
	private PostOnClickListener mPostOnClickListener;
	private UserNameOnClickListener mUserNameOnClickListener;
	private PostPortraitOnClickListener mPortraitOnClickListener;
	private PostImageOnClickListener mImageOnClickListener;
	private DisplayImageOptions mDispPortraitOptions;
	private PostDeleteTxtOnClickListener mPostDeleteTxtOnClickListener;
    private DisplayImageOptions mDispImagesOptions;
    /**
     * One listener instance is shared by every portrait and thumbnail load of this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SomeonePublishedPostListAdapter(Context ctx,
			List<Post> postList, Map<Long, List<PostImage>> postImagesMap, int post_type) {
		super();
		mCtx = ctx;
		// The caller's list and map are kept by reference, so changes to them appear after
		// notifyDataSetChanged.
		mPostList = postList;
		mPostImagesMap = postImagesMap;
		mPostType = post_type;

		// Portraits are cached in memory and on disk and show portrait_default while loading.
		mDispPortraitOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.portrait_default)
			.build();		

		// Post thumbnails use the same caching but show empty_photo while loading.
		mDispImagesOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.empty_photo).build();

	}

	/**
	 * The click listeners below are read only when a tap happens, so one set after rows are bound
	 * still receives taps, and a null listener makes that tap do nothing.
	 */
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

	public void setPostDeleteTxtOnClickListener(PostDeleteTxtOnClickListener listener) {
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
		// Ids are list positions, so a post's id changes if posts are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder; only a new row is inflated and has its
		// views looked up.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.someone_post_list_item,
					null);

			holder = new ViewHolder();
			holder.portraitIV = (ImageView) convertView
					.findViewById(R.id.portrait_img);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.sexBg = (LinearLayout) convertView.findViewById(R.id.sex_ic_bg_ll);
			holder.sexIc = (ImageView) convertView.findViewById(R.id.sex_ic);
			holder.ageTxt = (TextView) convertView.findViewById(R.id.age_txt);
			holder.postTimeTxt = (TextView) convertView
					.findViewById(R.id.post_time_txt);
			holder.workPlaceTxt = (TextView) convertView
					.findViewById(R.id.work_loc_txt);
			holder.rentPeriodTxt = (TextView) convertView
					.findViewById(R.id.find_rent_period_txt);
			holder.detailTxt = (TextView) convertView
					.findViewById(R.id.detail_txt);
			holder.postImg1 = (ImageView) convertView
					.findViewById(R.id.post_img1);
			holder.postImg2 = (ImageView) convertView
					.findViewById(R.id.post_img2);
			holder.postImg3 = (ImageView) convertView
					.findViewById(R.id.post_img3);
			holder.postPlaceTxt = (TextView) convertView.findViewById(R.id.my_loc);
			holder.viewsNumTxt = (TextView) convertView.findViewById(R.id.views_num_txt);
			holder.replyNumTxt = (TextView) convertView.findViewById(R.id.reply_num_txt);
			holder.imagesLL = (LinearLayout) convertView.findViewById(R.id.images_ll);
			holder.deleteBtn = (Button)convertView.findViewById(R.id.delete_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click handlers below capture this row's post; they are set again on every
		// bind, so a recycled row never acts on the post it showed before.
		final Post post = (Post) this.getItem(position);

		// 设置用户头像
		ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(),
				holder.portraitIV, mDispPortraitOptions, animateFirstListener);
		// The small thumbnail URL is displayed, but a tap hands the normal-size portrait URL to
		// the listener.
		holder.portraitIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPortraitOnClickListener != null){
					mPortraitOnClickListener.onClick(post.getPortrait_normal_download_url());
				}
			}
		});

		// 设置用户名称
		holder.nameTxt.setText(post.getUser_name());
		holder.nameTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mUserNameOnClickListener != null){
					mUserNameOnClickListener.onClick(post.getServer_user_id());
				}
			}
		});
		
		// 性别标志
		if (post.getUser_sex() == Constants.MAN) { // 男性
			// Any sex value other than Constants.MAN gets the woman badge.
			holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_man));
			holder.sexIc.setImageResource(R.drawable.man_white_ic);
		} else { // 女性
			holder.sexBg.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.round_sex_ic_bg_woman));
			holder.sexIc.setImageResource(R.drawable.woman_white_ic);
		}

		// 年龄
		holder.ageTxt.setText(post.getUser_age() + "");

		// 发帖时间与租房时间段
		try {
			// All three dates share one try, so if formatting the post time throws, the rent
			// period text is not set for this bind either.
			holder.postTimeTxt.setText(DateUtil.date2String(
					post.getPost_time(), "MM-dd HH:mm"));

			String startTime = DateUtil.date2String(
					post.getRent_start_date(), "MM-dd");
			String endTime = DateUtil.date2String(post.getRent_end_date(),
					"MM-dd");
			holder.rentPeriodTxt.setText(mCtx.getResources().getString(
					R.string.rent_period_format, startTime, endTime));
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.workPlaceTxt.setText(post.getWork_place());

		// 详情
		holder.detailTxt.setText(post.getDetail());

		// 位置
		holder.postPlaceTxt.setText(post.getPost_place());
		
		// 浏览量
		holder.viewsNumTxt.setText(post.getViews() + "");

		// 评论量
		holder.replyNumTxt.setText(post.getReply_num() + "");

		// 更多图片
		final List<PostImage> images = mPostImagesMap.get(post.getId());
		if (images == null || images.isEmpty()) {
			holder.imagesLL.setVisibility(View.GONE);
		} else {
			holder.imagesLL.setVisibility(View.VISIBLE);
			// At most three thumbnails are shown: with five images this picks case 3 and shows
			// images 0 to 2, while a tap still passes the whole list and the tapped index.
			switch (Math.min(images.size(), 3)) {
			case 1:
				// Unused slots are made INVISIBLE rather than GONE, so they keep their space and
				// the shown thumbnails stay in fixed positions.
				holder.postImg1.setVisibility(View.VISIBLE);
				holder.postImg2.setVisibility(View.INVISIBLE);
				holder.postImg3.setVisibility(View.INVISIBLE);
				
				// A blank thumbnail URL skips the load for this slot only; the slot stays visible
				// and clickable.
				if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), 
						holder.postImg1, mDispImagesOptions, animateFirstListener);
				}
				
				// The index passed matches the slot, so the listener can open the tapped image
				// within the full list.
				holder.postImg1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 0);
						}
					}
				});
				break;

			case 2:
				holder.postImg1.setVisibility(View.VISIBLE);
				holder.postImg2.setVisibility(View.VISIBLE);
				holder.postImg3.setVisibility(View.INVISIBLE);
				
				if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), 
						holder.postImg1, mDispImagesOptions, animateFirstListener);
				}
				if(!TextUtils.isEmpty(images.get(1).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), 
						holder.postImg2, mDispImagesOptions, animateFirstListener);
				}
				
				holder.postImg1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 0);
						}
					}
				});
				
				holder.postImg2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 1);
						}
					}
				});
				break;

			case 3:
				holder.postImg1.setVisibility(View.VISIBLE);
				holder.postImg2.setVisibility(View.VISIBLE);
				holder.postImg3.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(images.get(0).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(0).getThumb_download_url(), 
						holder.postImg1, mDispImagesOptions, animateFirstListener);
				}
				if(!TextUtils.isEmpty(images.get(1).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(1).getThumb_download_url(), 
						holder.postImg2, mDispImagesOptions, animateFirstListener);
				}
				if(!TextUtils.isEmpty(images.get(2).getThumb_download_url())) {
					ImageLoader.getInstance().displayImage(images.get(2).getThumb_download_url(), 
						holder.postImg3, mDispImagesOptions, animateFirstListener);
				}
				
				holder.postImg1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 0);
						}
					}

				});
				holder.postImg2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 1);
						}
					}

				});
				holder.postImg3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mImageOnClickListener != null) {
							mImageOnClickListener.onClick(images, 2);
						}
					}
				});
				break;
			}
		}
		
		switch (mPostType) {
		// For the user's own posts the delete button appears and the portrait's layout params are
		// set to a 68dp square.
		case SomeonePublishedActivity.POST_TYPE_MY:
			holder.deleteBtn.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.portraitIV.getLayoutParams();
			// dip2px turns the 68dp size into pixels for this screen's density.
			params.width = ScreenUtil.dip2px(mCtx, 68.0F);
			params.height = ScreenUtil.dip2px(mCtx, 68.0F);
			
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mPostDeleteTxtOnClickListener != null) {
						// Deletion is identified by the post's server article id, not by its list
						// position.
						mPostDeleteTxtOnClickListener.onClick(post.getServer_article_id());
					}
				}
			});
			break;

		case SomeonePublishedActivity.POST_OTHERS:
			holder.deleteBtn.setVisibility(View.GONE);
			break;
		}
		
		// A tap on the row outside the views handled above passes the whole Post to the listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPostOnClickListener != null){
					mPostOnClickListener.onClick(post);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's views so rebinding a recycled row skips findViewById.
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
		Button deleteBtn;
	}

}

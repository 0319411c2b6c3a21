/*
 * Starts activities for a post list and builds Post data from server JSON. Two methods open
 * PostImagesDisplayActivity: one with a list of image URLs and a start index, the other with a
 * single portrait URL. A third opens OthersInfoActivity with a server user id. All data travels as
 * intent extras keyed by the constants. setAttrsValuesOfPost fills a Post from one JSON object and
 * returns its images separately without a post_id. This matches the image list PostDBUtil.addPost
 * takes and links to the new row.
 */
package cn.renrevan.hezuapp.logic;

import android.app.Activity;
import android.content.Intent;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.ui.activity.OthersInfoActivity;
import cn.renrevan.hezuapp.ui.activity.PostImagesDisplayActivity;
import cn.renrevan.hezuapp.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PostLogic {
	/**
	 * Keys of the intent extras set by the display methods below; the started activity must read
	 * the same strings.
	 */
	public static final String EXTRA_KEY_IMAGES_URLS = "image_urls";
	public static final String EXTRA_KEY_IMAGE_INDEX = "image_index";
	public static final String EXTRA_KEY_PORTRAIT_URL = "portrait_url";
    public static final String EXTRA_KEY_SERVER_USER_ID = "server_user_id";
	private PostLogic(){
		
	}
	
	/**
	 * Passes each image's normal (not thumb) URL in list order. position is passed through
	 * unchanged as the index extra. An empty list sends an empty URL list.
	 */
	public static void displayPostImages(Activity activity, List<PostImage> postImages, int position){
		ArrayList<String> imageUrlsList  = new ArrayList<String>();
		for(PostImage postImage:postImages){
			imageUrlsList.add(postImage.getNormal_download_url());
		}
		Intent intent = new Intent(activity,PostImagesDisplayActivity.class);
		intent.putStringArrayListExtra(EXTRA_KEY_IMAGES_URLS, imageUrlsList);
		intent.putExtra(EXTRA_KEY_IMAGE_INDEX, position);
		activity.startActivity(intent);
		// 启动动画
		activity.overridePendingTransition(R.anim.images_disp_in, R.anim.images_disp_out);
	}
	
	/**
	 * Puts only the portrait URL, with no URL list or index, into the same viewer activity.
	 */
	public static void displayPostPortrait(Activity activity, String downloadUrl){
		Intent intent = new Intent(activity,PostImagesDisplayActivity.class);
		intent.putExtra(EXTRA_KEY_PORTRAIT_URL, downloadUrl);
		activity.startActivity(intent);
		// 启动动画
		activity.overridePendingTransition(R.anim.images_disp_in, R.anim.images_disp_out);
	}
	/**
	 * server_user_id is the server's id, not a local row id, and goes as a long extra.
	 */
	public static void displayUserInfo(Activity activity, long server_user_id) {
		Intent intent = new Intent(activity,OthersInfoActivity.class);
		intent.putExtra(EXTRA_KEY_SERVER_USER_ID, server_user_id);
		activity.startActivity(intent);
	}
    /**
     * Sets id to the given local postId, then copies the JSON fields. Numeric fields arrive as
     * strings and are parsed with valueOf, so a non-numeric value throws. In that case the method
     * throws with the post only partly filled.
     */
    public static List<PostImage> setAttrsValuesOfPost(long postId, Post post, JSONObject resultObj) throws Exception {
        post.setId(postId);
        post.setServer_user_id(Long.valueOf(resultObj.getString("uid")));
        post.setServer_article_id(Long.valueOf(resultObj.getString("aid")));
        post.setUser_birthday(DateUtil.string2Date(resultObj.getString("birthday"),"yyyy-MM-dd"));
        // "-" marks an unknown age, which is stored as 0.
        String age = resultObj.getString("age");
        post.setUser_age(age.equals("-") ? 0 : Integer.valueOf(age));
        post.setUser_name(resultObj.getString("name"));
        post.setUser_sex(Integer.valueOf(resultObj.getString("sex")));
        post.setDetail(resultObj.getString("detail"));
        post.setPortrait_normal_download_url(resultObj.getString("avatar_ori"));
        post.setPortrait_thumb_download_url(resultObj.getString("avatar_sm"));
        post.setWork_place(resultObj.getString("place"));
        post.setWork_place_lat(Double.valueOf(resultObj.getString("place_lat")));
        post.setWork_place_lng(Double.valueOf(resultObj.getString("place_lng")));
        // Rent dates are parsed from month and day only ("MM-dd"), unlike the full birthday and
        // post_time formats.
        post.setRent_start_date(DateUtil.string2Date(resultObj.getString("begin_date"),"MM-dd"));
        post.setRent_end_date(DateUtil.string2Date(resultObj.getString("end_date"),"MM-dd"));
        post.setCity(resultObj.getString("city"));
        post.setViews(Integer.valueOf(resultObj.getString("views")));
        post.setReply_num(Integer.valueOf(resultObj.getString("replys")));
        post.setPost_place(resultObj.getString("post_place"));
        post.setPost_place_lng(Double.valueOf(resultObj.getString("post_lng")));
        post.setPost_place_lat(Double.valueOf(resultObj.getString("post_lat")));
        post.setPost_time(DateUtil.string2Date(resultObj.getString("post_time"),"yyyy-MM-dd HH:mm:ss"));


        // Each photo's "ori" becomes the normal URL and "sm" the thumb URL. post_id is left unset
        // for the caller to link.
        JSONArray array = resultObj.getJSONArray("photos");
        List<PostImage> postImages = new ArrayList<PostImage>();
        if(array!=null&&array.length()>0) {
            for (int j = 0; j < array.length(); j++) {
                JSONObject imageJson = array.getJSONObject(j);
                PostImage postImage = new PostImage();
                postImage.setNormal_download_url(imageJson.getString("ori"));
                postImage.setThumb_download_url(imageJson.getString("sm"));
                postImages.add(postImage);
            }
        }

        // distance is optional. When it is absent, the post keeps whatever distance it already
        // had.
        if(resultObj.has("distance")){
            post.setDistance(resultObj.getString("distance"));
        }
        return postImages;
    }
}

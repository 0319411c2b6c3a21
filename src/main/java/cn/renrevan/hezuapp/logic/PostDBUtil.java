/*
 * greenDAO helpers over the post and post-image tables, reached through the HezuDBHelper
 * singleton. Queries filter by id, type, page and city. Each "DescPostTime" variant sorts newest
 * post_time first, and the other variants leave order to the database. Images point to their post
 * through post_id. So an add inserts the post first to get its id before inserting images. A
 * delete removes each post's images before the post row.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostDao;
import cn.renrevan.hezuapp.database.PostImage;

import de.greenrobot.dao.query.Query;

import java.util.List;

public class PostDBUtil {
	private PostDBUtil(){
		
	}
	
	/**
	 * greenDAO's unique() returns null when no row matches and throws when more than one does.
	 */
	public static Post queryPostById(long id){
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder().where(PostDao.Properties.Id.eq(id)).build();
		return query.unique();
	}

	public static List<Post> queryAllPost(){
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder().build();
		return query.list();
	}
	public static List<Post> queryAllPostDescPostTime(){
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.orderDesc(PostDao.Properties.Post_time)
				.build();
		return query.list();
	}
	/**
	 * Matches only rows whose stored Page equals page exactly.
	 */
	public static List<Post> queryPostByPageDescPostTime(int page){
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Page.eq(page))
				.orderDesc(PostDao.Properties.Post_time)
				.build();
		return query.list();
	}
	public static List<Post> queryPostByType(int type) {
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder().where(PostDao.Properties.Type.eq(type)).build();
		return query.list();
	}
    public static List<Post> queryPostByTypeDescPostTime(int type) {
        Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Type.eq(type))
				.orderDesc(PostDao.Properties.Post_time)
				.build();
        return query.list();
    }
	public static List<Post> queryPostByTypeAndCity(int type, String city) {
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder().where(PostDao.Properties.Type.eq(type), PostDao.Properties.City.eq(city)).build();
		return query.list();
	}
    public static List<Post> queryPostByTypeAndCityDescPostTime(int type, String city) {
        Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Type.eq(type), PostDao.Properties.City.eq(city))
				.orderDesc(PostDao.Properties.Post_time)
				.build();
        return query.list();
    }
	public static List<Post> queryPostByTypeAndPageDescPostTime(int type,int page) {
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Type.eq(type), PostDao.Properties.Page.eq(page))
				.orderDesc(PostDao.Properties.Post_time)
				.build();
		return query.list();
	}
	/**
	 * This variant has no orderDesc, so rows come back in database order, unlike the DescPostTime
	 * variant below.
	 */
	public static List<Post> queryPostByTypeAndPageAndCity(int type,int page,String city) {
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Type.eq(type), PostDao.Properties.Page.eq(page),
						PostDao.Properties.City.eq(city))
				.build();
		return query.list();
	}
	public static List<Post> queryPostByTypeAndPageAndCityDescPostTime(int type,int page,String city) {
		Query<Post> query = HezuDBHelper.getInstance().getPostDao().queryBuilder()
				.where(PostDao.Properties.Type.eq(type), PostDao.Properties.Page.eq(page),
						PostDao.Properties.City.eq(city))
                .orderDesc(PostDao.Properties.Post_time)
				.build();
		return query.list();
	}
	
	// return Post id
	public static long addPost(Post post,List<PostImage> postImages){
		// insert returns the new row id, which the images need as their post_id.
		long postId = HezuDBHelper.getInstance().getPostDao().insert(post);
		
		// A null or empty image list still inserts the post and returns its id.
		if(postImages!=null&&!postImages.isEmpty()){
			for(PostImage postImage:postImages){
				// Overwrites any post_id the image already carried.
				postImage.setPost_id(postId);
				HezuDBHelper.getInstance().getPostImageDao().insert(postImage);
			}
		}
		
		return postId;
	}
	public static void deleteAllPost(){
		// Works one post at a time. Each post's images are deleted in one transaction, and the
		// post row is deleted in a separate call.
		List<Post> postList = queryAllPost();
		if(postList!=null&&!postList.isEmpty()){
			for(int i=0;i<postList.size();i++){
				Post post = postList.get(i);
				List<PostImage > postImage = post.getImages();
				
				// The images are removed before the post so that no image row is left pointing at
				// a deleted post id.
				HezuDBHelper.getInstance().getPostImageDao().deleteInTx(postImage);
				HezuDBHelper.getInstance().getPostDao().delete(post);
			}
		}
		
	}
	public static void deletePostByType(int type) {
		// Same image-then-post deletion as deleteAllPost, limited to posts of this type.
		List<Post> postList = queryPostByType(type);
		if(postList!=null&&!postList.isEmpty()){
			for(int i=0;i<postList.size();i++){
				Post post = postList.get(i);
				List<PostImage > postImage = post.getImages();
				
				HezuDBHelper.getInstance().getPostImageDao().deleteInTx(postImage);
				HezuDBHelper.getInstance().getPostDao().delete(post);
			}
		}
	}
	public static void deletePostByTypeAndCity(int type,String city) {
		// Same deletion, limited to posts matching both type and city.
		List<Post> postList = queryPostByTypeAndCity(type, city);
		if(postList!=null&&!postList.isEmpty()){
			for(int i=0;i<postList.size();i++){
				Post post = postList.get(i);
				List<PostImage > postImage = post.getImages();
				
				HezuDBHelper.getInstance().getPostImageDao().deleteInTx(postImage);
				HezuDBHelper.getInstance().getPostDao().delete(post);
			}
		}
	}
	public static void deletePostImages(List<PostImage> postImages){
		// Deletes only the given image rows, in a single transaction.
		HezuDBHelper.getInstance().getPostImageDao().deleteInTx(postImages);
	}
	/**
	 * Updates the post row, then inserts the given images as new rows linked to post.getId().
	 * Images already stored for the post are left in place, and deletePostImages removes a given
	 * set. The post must already have an id.
	 */
	public static long updatePostAddImages(Post post, List<PostImage> postImages) {
		HezuDBHelper.getInstance().getPostDao().update(post);
		if(postImages!=null&&!postImages.isEmpty()){
			for(PostImage postImage:postImages){
				postImage.setPost_id(post.getId());
				HezuDBHelper.getInstance().getPostImageDao().insert(postImage);
			}
		}
		
		return post.getId();
	}
}

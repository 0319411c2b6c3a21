/*
 * Click callback given a list of post images and a position in it.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.PostImage;

import java.util.List;

public interface PostImageOnClickListener {
	public void onClick(List<PostImage> postImages,int position);
}

/*
 * Click callback that receives the whole Post object.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.Post;

public interface PostOnClickListener {
	public void onClick(Post post);
}

/*
 * Click callback that receives only a post's id, as post_id.
 */
package cn.renrevan.hezuapp.logic;

public interface PostDeleteTxtOnClickListener {
    public void onClick(long post_id);
}

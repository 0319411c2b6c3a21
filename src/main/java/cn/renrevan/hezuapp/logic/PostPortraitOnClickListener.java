/*
 * Click callback that receives one portrait URL string, normalPortraitUrl.
 */
package cn.renrevan.hezuapp.logic;

public interface PostPortraitOnClickListener {
	public void onClick(String normalPortraitUrl);
}

/*
 * Click callback that receives a user id as a long.
 */
package cn.renrevan.hezuapp.logic;

public interface UserNameOnClickListener {
    public void onClick(long user_id);
}

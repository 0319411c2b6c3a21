/*
 * Carries a success flag, a message and the isFriend answer, all set once through the constructor.
 */
package cn.renrevan.hezuapp.events;

public class GetIsFriendEvent {
    private boolean success;
    private String msg;
    private boolean isFriend;

    public GetIsFriendEvent(boolean success, String msg, boolean isFriend){
        this.success = success;
        this.msg = msg;
        this.isFriend = isFriend;
    }

    public boolean isSuccess(){return success;}

    public String getMsg(){return msg;}

    public boolean getIsFriend(){return isFriend;}
}

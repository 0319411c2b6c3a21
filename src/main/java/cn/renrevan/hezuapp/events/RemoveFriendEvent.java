/*
 * Carries the outcome of a remove-friend request: whether it succeeded and the server's message,
 * both fixed when the event is built.
 */
package cn.renrevan.hezuapp.events;

public class RemoveFriendEvent {
    private boolean success;
    private String msg;

    /**
     * msg is the server's message; it is null when the request was cancelled or failed.
     */
    public RemoveFriendEvent(boolean success, String msg){
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess(){return success;}

    public String getMsg(){return msg;}
}

/*
 * Carries a single success flag for a chat token request, set once.
 */
package cn.renrevan.hezuapp.events;

public class GetChatTokenEvent {
    private boolean success;

    public GetChatTokenEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

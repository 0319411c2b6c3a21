/*
 * Carries no data; a receiver learns only from the event's type.
 */
package cn.renrevan.hezuapp.events;

public class GetConversationListEvent {

    public GetConversationListEvent() {
    }
}

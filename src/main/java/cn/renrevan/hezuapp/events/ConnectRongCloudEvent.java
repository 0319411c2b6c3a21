/*
 * Pairs a connection success flag with a list of observer strings; the list is stored as passed,
 * without a copy.
 */
package cn.renrevan.hezuapp.events;

import java.util.List;

public class ConnectRongCloudEvent {
    private boolean mSuccess;
    private List<String> observers;

    public ConnectRongCloudEvent(boolean success, List<String> observers) {
        this.mSuccess = success;
        this.observers = observers;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public List<String> getObservers() {
        return observers;
    }
}

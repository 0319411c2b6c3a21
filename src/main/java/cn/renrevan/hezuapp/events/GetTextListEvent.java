/*
 * Carries a success flag and a list of string pairs.
 */
package cn.renrevan.hezuapp.events;

import android.util.Pair;

import java.util.List;

public class GetTextListEvent {
    private boolean mSuccess;
    private List<Pair<String, String>> mTextList;

    /**
     * Flag-only form: getTextList then returns null, so callers should check success first.
     */
    public GetTextListEvent(boolean success) {
        mSuccess = success;
    }

    public GetTextListEvent(boolean success, List<Pair<String, String>> list) {
        mSuccess = success;
        mTextList = list;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public List<Pair<String, String>> getTextList() {
        return mTextList;
    }
}

/*
 * Reports one post list page: success, page number, an int type passed through unchanged, and an
 * empty flag.
 */
package cn.renrevan.hezuapp.events;

public class HomePageGetPostListEvent {
    private boolean mSuccess = false;
    /**
     * With the three-argument constructor, mIsEmpty keeps its default of true.
     */
    private int mPage = -1;
    private boolean mIsEmpty = true;
    private int mType;

    public HomePageGetPostListEvent(boolean success, int page, int type) {
        mSuccess = success;
        mPage = page;
        mType = type;
    }

    /**
     * Only this form can report a non-empty page.
     */
    public HomePageGetPostListEvent(boolean success, int page, int type, boolean isEmpty) {
        mSuccess = success;
        mPage = page;
        mType = type;
        mIsEmpty = isEmpty;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public int getPage() {
        return mPage;
    }

    public int getType() {
        return mType;
    }
}

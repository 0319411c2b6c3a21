/*
 * Reports one page of a comment list load: success, page number, whether the page is empty and
 * whether more pages follow.
 */
package cn.renrevan.hezuapp.events;

public class GetCommentListEvent {
    /**
     * Defaults apply when the two-argument constructor is used: isEmpty stays true and hasMore
     * stays false.
     */
    private boolean mSuccess = false;
    private int mPage = -1;
    private boolean mIsEmpty = true;
    private boolean mHasMore = false;

    /**
     * Use the four-argument form when the page holds data, or receivers will see it as empty with
     * nothing more to load.
     */
    public GetCommentListEvent(boolean success, int page) {
        mSuccess = success;
        mPage = page;
    }

    public GetCommentListEvent(boolean success, int page, boolean empty, boolean hasMore) {
        mSuccess = success;
        mPage = page;
        mIsEmpty = empty;
        mHasMore = hasMore;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getPage() {
        return mPage;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public boolean hasMore() {
        return mHasMore;
    }
}

/*
 * Lets callers set the last-updated text shown under the loading prompt.
 */
package cn.renrevan.pulltorefreshlib;

/**
 * The texts shown by the loading views of a PullToRefreshBase.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}

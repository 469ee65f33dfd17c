package com.fennovel.app.common;

/**
 * Paging state of a list screen. nextPage asks the listener for the next page (the first after
 * reset is page 1); the screen reports the answer with pageDone (rows received) or pageFail, and a
 * failed page is asked for again by the next nextPage.
 */
public class PageHelper {

    public interface onPageHelperListener {
        void onNextPage(int pageIdx, int pageSize);
    }

    private int mPageSize = 10;
    private int mCurPageIdx = 0;
    private boolean mHasNextPage = true;
    private boolean mFailed = false;
    private onPageHelperListener mListener;

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    public void setmPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public int getCurPageIdx() {
        return mCurPageIdx;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    public void reset() {
        mCurPageIdx = 0;
        mHasNextPage = true;
        mFailed = false;
    }

    public void nextPage() {
        if (!mFailed) {
            mCurPageIdx++;
        }
        mFailed = false;
        if (mListener != null) {
            mListener.onNextPage(mCurPageIdx, mPageSize);
        }
    }

    /**
     * A page shorter than the page size is the last one.
     */
    public void pageDone(int count) {
        mHasNextPage = count >= mPageSize;
    }

    public void pageFail() {
        mFailed = true;
    }
}

package lib.myeye.core.split;

/**
 * Paging of the multi-channel split: direction 0 backwards, 1 forwards.
 */
public interface OnSplitWndListener {
    void onStartSplit(int direction, int winCount);

    void onPageSelected(int index);
}

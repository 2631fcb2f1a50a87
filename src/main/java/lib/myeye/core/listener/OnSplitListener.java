package lib.myeye.core.listener;

/**
 * Gestures on the split view: a channel selected or deselected, or a double tap meaning back.
 */
public interface OnSplitListener {
    void onSplitChange(boolean isSelected, int selectedChannel);

    void onBackClick();
}

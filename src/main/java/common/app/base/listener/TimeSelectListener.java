package common.app.base.listener;

/**
 * Receives the time picked in a NumberPickDialog.
 */
public interface TimeSelectListener {
    void onTimeSelected(int hour, int minute, boolean selected);
}

/*
 * Receives the moment picked in a DateTimePicker dialog.
 */
package app.player.core.picker;

import java.util.Date;

public interface DateTimeListener {
    void onDateTimeSet(Date date);
}

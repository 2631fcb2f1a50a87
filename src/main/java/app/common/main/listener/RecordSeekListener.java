package app.common.main.listener;

/**
 * A screen that seeks its recording when a record list is scrolled. The list reports through
 * the screen's OnPlayerActionListener; this type only marks such a screen.
 */
public interface RecordSeekListener {
}

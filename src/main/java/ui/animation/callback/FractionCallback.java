/*
 * Declares a callback that takes a float fraction, a duration, a cancel flag and start calls.
 */
package ui.animation.callback;

public interface FractionCallback {

    void setFraction(float fraction);

    void start();

    public void setDuration(float duration);

    public void setCancelled(boolean r);
}

/*
 * Single-method callback that receives a boolean saying whether animation is running.
 */
package ui.animation.callback;

public interface VisibilityCallback {
    void setAnimating(boolean animating);
}

/*
 * Callback FaceImageAdapter calls with a row's position when its image is long-pressed.
 */
package app.face.entry;

public interface ItemLongClickListener {
    void onItemLongClick(int position);
}

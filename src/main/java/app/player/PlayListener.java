/*
 * Callback contract for data updates, state changes, view binding and channel status; only
 * onChannelStatus returns a value, and it takes two bitmaps.
 */
package app.player;

import android.view.View;

public interface PlayListener  {

	public void onDataUpdated(Object pos, boolean canScroll);

	public void onStateChanged(int groupPos, Object childPos, boolean canScroll);

	public void onViewBound(View showingView, int groupPos);

	public int onChannelStatus(int channelBitmap, int statusBitMap, int saveState);
}

/*
 * Keeps the screen bright while at least one surface using this callback exists. The surfaces are
 * counted in surfaceCount, and the count and the wake lock are guarded by the shared instance's
 * monitor.
 */
package app.display;

import android.content.Context;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import app.ui.dialog.LoadingDialog;

public class ScreenWakeLock implements SurfaceHolder.Callback {

	public PowerManager.WakeLock wakeLock = null;

	public int surfaceCount = 0;
	public static ScreenWakeLock instance;
	public static ScreenWakeLock getInstance() {
		if (instance == null) {
			instance = new ScreenWakeLock();
		}
		return instance;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		synchronized (instance) {
			// The lock is taken when the count reaches 1 or no lock is held, and only if
			// LoadingDialog has an activity; without one, the count still rises.
			if ((++surfaceCount == 1 || wakeLock == null) && LoadingDialog.getActivity() != null) {
				PowerManager pm = (PowerManager) LoadingDialog
						.getActivity()
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
						"MyActivity");
				wakeLock.acquire();
				System.out.println("启用屏幕常亮功能..........");
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		synchronized (instance) {
			surfaceCount--;
			// With two surfaces the count goes 2, 1, 0, and only the last destroy releases the
			// lock; ON_AFTER_RELEASE keeps the screen lit briefly after release.
			if (surfaceCount == 0) {
				if (wakeLock != null) {
					wakeLock.release();
					wakeLock = null;
					System.out.println("关闭屏幕常亮功能..........");
				}
			}
		}
	}
}

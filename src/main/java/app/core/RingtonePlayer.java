/*
 * Plays a notification sound chosen from a URI saved under "RingTongUri". If that URI is missing
 * or cannot be used, it falls back to the device's default notification sound or a bundled beep.
 * The single instance loads the ringtone at construction and keeps it in the ringtone field.
 * startPlayback plays it and schedules a stop 45 seconds later on the handler.
 */
package app.core;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.mobile.optimus.connect.R;

import common.PrefStore;

public class RingtonePlayer {
    public static RingtonePlayer instance;

    public Context context;

    public Ringtone ringtone;

    public Handler handler;

    /**
     * The first caller's context is kept for the object's lifetime; contexts passed later are
     * ignored.
     */
    public static synchronized RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    public RingtonePlayer(Context context) {
        this.context = context;
        loadRingtone(PrefStore.getInstance(context).getString("RingTongUri",null));
        // The no-argument Handler binds to the looper of the constructing thread, so the delayed
        // stop runs on that thread.
        handler = new Handler();
    }

    public synchronized Ringtone loadRingtone(String strUri) {
        // A null strUri keeps the default notification URI; a parse exception switches to the
        // bundled beep resource, and a null parse result switches back to the default.
        Uri uri = getDefaultRingtoneUri();
        if (strUri != null) {
            try {
                uri = Uri.parse(strUri);
            } catch (Exception e) {
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beep);
            }
            if (uri == null) {
                uri = getDefaultRingtoneUri();
            }
        }
        if (context != null
                && uri != null) {
            // Replaces any ringtone loaded before; the lookup uses the application context.
            ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
            return ringtone;
        }
        return null;
    }

    public final Uri getDefaultRingtoneUri() {
        if (context != null) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        return null;
    }

    public synchronized boolean startPlayback() {
        if (ringtone == null) {
            loadRingtone(null);
        }

        // Returns false without restarting when the ringtone is already playing or none could be
        // loaded.
        if (ringtone != null &&
                !ringtone.isPlaying()) {
            ringtone.play();

            if (handler != null) {
                // Stops after 45000 ms (45 s); the runnable stops whatever ringtone the field
                // holds at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ringtone.stop();
                    }
                }, 45000L);
            }
            return true;
        }

        return false;
    }
}

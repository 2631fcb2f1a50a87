/*
 * Turns file paths into content URIs of the app's FileProvider and sends them through the system
 * chooser. shareSingle and shareMultiple only build the intent; start adds the read grant and
 * launches it.
 */
package app.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares local pictures and videos with other apps, through the app's file provider.
 */
public class ShareUtils {
    private final Context context;

    private ShareUtils(Context context) {
        this.context = context;
    }

    public static ShareUtils getInstance(Context context) {
        // Each call builds a new helper, and keeping the application context avoids holding an
        // activity.
        return new ShareUtils(context.getApplicationContext());
    }

    private Uri uriOf(String path) {
        // The authority must match the provider declared in the manifest. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    public void shareSingle(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(path));
        start(intent);
    }

    public void shareMultiple(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(uriOf(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        start(intent);
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // A new task is required because the chooser is started from a context that is not an
        // activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

/*
 * Opens the file named by the launching intent and decides by a cheap probe whether it is a
 * picture or something to play. It reads only the file's header and treats positive dimensions as
 * an image. Anything else goes to the video view with playback controls and starts at once. The
 * back control closes the screen, and leaving the screen pauses playback.
 */
package com.mobile.myeye.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;

/**
 * Shows a local media file given as extra "localVideoPath": a picture in the image view, any
 * other file played in the video view.
 */
public class LocalVideoActivity extends BaseActivity {
    public String path;
    public ImageView imageView;
    public VideoView videoView;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_video);
        imageView = (ImageView) findViewById(R.id.iv_local_video);
        videoView = (VideoView) findViewById(R.id.vv_local_video);
        path = getIntent().getStringExtra("localVideoPath");
        // With no path there is nothing to show, and returning stops null from reaching the
        // decoder below.
        if (path == null) {
            finish();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. For a
        // file that is not a decodable image they are not positive, so a video falls to the else
        // branch.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // A second, full decode loads the whole bitmap at its stored size.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        }
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.iv_local_video_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing, so an idle player or a picture shown instead leaves the view
        // untouched.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}

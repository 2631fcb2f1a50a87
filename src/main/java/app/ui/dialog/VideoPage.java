package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LocalVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ui.adapter.MediaAdapter;

/**
 * The "Local_Records" page of the main screen: the videos recorded from live view and playback,
 * newest name last; a tap plays one.
 */
public class VideoPage extends BasePage {
    public Activity activity;
    public GridView gridView;
    public MediaAdapter adapter;
    public ArrayList<String> videoPaths = new ArrayList<>();

    public VideoPage(final Activity activity, View page) {
        this.activity = activity;
        gridView = new GridView(activity);
        gridView.setNumColumns(3);
        adapter = new MediaAdapter(activity, videoPaths, true, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, LocalVideoActivity.class);
                intent.putExtra("localVideoPath", videoPaths.get(position));
                activity.startActivity(intent);
            }
        });
        ((ViewGroup) page).addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        registerView(gridView);
    }

    /**
     * Reads the record folder again; may be called off the main thread.
     */
    public void refresh() {
        final ArrayList<String> paths = new ArrayList<>();
        File[] files = MyEyeApplication.recordDir == null ? null : new File(MyEyeApplication.recordDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    paths.add(file.getPath());
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPaths.clear();
                videoPaths.addAll(paths);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Leaves the selection mode of the grid.
     */
    public void hide() {
        adapter.setCheckVisibility(View.GONE);
    }

    /**
     * Nothing plays inside the page (videos open in their own screen); the selection is left.
     */
    public void stop() {
        hide();
    }
}

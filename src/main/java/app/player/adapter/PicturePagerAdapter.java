/*
 * Pages are views made by the caller; instantiateItem detaches a page from any old parent, loads
 * its picture when a path exists for that position, and adds it. The page count follows views, not
 * imagePaths.
 */
package app.player.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of pictures: page i is views[i], an ImageView that gets the picture at imagePaths[i]
 * (scaled down to about the screen size) when the page is made.
 */
public class PicturePagerAdapter extends PagerAdapter {
    public List<View> views;
    public List<String> imagePaths;

    public PicturePagerAdapter(List<View> views) {
        this.views = views;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent; adding it while still attached elsewhere would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A null imagePaths, or a position past its end, keeps whatever image the view already
        // has.
        if (view instanceof ImageView && imagePaths != null && position < imagePaths.size()) {
            DisplayMetrics metrics = container.getResources().getDisplayMetrics();
            ((ImageView) view).setImageBitmap(decode(imagePaths.get(position), metrics.widthPixels, metrics.heightPixels));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Drops the view's reference to the decoded bitmap of a page that has left the pager.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /** Decodes a picture file at a power-of-two scale that keeps it at least width x height. */
    public static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outWidth and outHeight, without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers width and height: a 4000x3000
        // file for 1000x700 goes 1, 2, 4 and stops before 8 (500 < 1000), loading as 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Backs a grid of media files, given as paths, with thumbnails, captions and check boxes for
 * picking several files to delete or share. The TreeMap checkedItems, keyed by position, is the
 * shared selection state: check box clicks, checkPosition and selectAll add to it, while
 * deleteSelected, shareSelected and hiding the check boxes clear it. Thumbnails come from the
 * ImageCache singleton at the size measured by MyImageView; an asynchronous result is matched to
 * its view through the path stored as the image tag. getDisplayName rewrites recorded file names
 * into a start time plus duration by way of formatTime and formatDuration.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.view.MyCheckBox;
import com.mobile.myeye.view.MyImageView;
import com.mobile.optimus.connect.R;

import app.player.util.ImageCache;
import app.player.util.LogUtils;
import app.player.util.ShareUtils;

import android.util.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class MediaAdapter extends BaseAdapter {
    /**
     * deleteItem removes entries from this list, which shifts every later position down by one.
     */
    public ArrayList<String> paths;
    public LayoutInflater inflater;

	/**
	 * Applied to every row's check box on each bind.
	 */
	public int checkVisibility = View.INVISIBLE;

    public GridView gridView = null;
    public boolean showTitle;
    /**
     * Starts at 0,0 and is overwritten by the measure listener; every load request uses the last
     * size measured by any row.
     */
    public Point imageSize = new Point(0, 0);

    /**
     * Holds only true values; a missing key means unchecked. Being a TreeMap, its keys iterate in
     * ascending order, which deleteSelected and shareSelected depend on.
     */
    public TreeMap<Integer, Boolean> checkedItems;
    /**
     * Within this class, entries are only read and removed, in deleteItem.
     */
    public LruCache<String, Bitmap> bitmapCache;

    public MediaAdapter(Context context, ArrayList<String> paths, boolean showTitle, GridView gridView) {
        this.paths = paths;
        this.showTitle = showTitle;
        inflater = LayoutInflater.from(context);
        checkedItems = new TreeMap<>();
        this.gridView = gridView;


        // Use a third of the maximum heap for the bitmap cache.
        final int memClass = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize =  memClass / 3;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Byte size of the bitmap: a 128 by 80 ARGB_8888 bitmap has 512-byte rows, so 512
                // * 80 = 40960.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Callers read paths directly; no item object is provided.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {	
		MediaItemHolder listItemHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photolist, parent, false);
			listItemHolder = new MediaItemHolder();
			listItemHolder.picture = (MyImageView) convertView.findViewById(R.id.picture);
			listItemHolder.picture.setPadding(2, 0, 2, 0);
			listItemHolder.description = (TextView) convertView.findViewById(R.id.description);

			listItemHolder.titleLayout = (LinearLayout)convertView.findViewById(R.id.video_title);
			// showTitle does not change after construction, so title visibility is set once, when
			// the row is inflated.
			if(showTitle) {
                listItemHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                listItemHolder.titleLayout.setVisibility(View.GONE);
            }

			listItemHolder.checkBox = (MyCheckBox) convertView.findViewById(R.id.delete_ib);
			// Created once per inflated row. rid is the position last passed to setPosition, so
			// after recycling the click reports the row the view now shows.
			listItemHolder.checkBox.setOnMyClickListener(new MyCheckBox.OnMyClickListener() {
				
				@Override
				public void onMyClick(View v, int rid, boolean isChecked) {
					if(isChecked) {
					    getCheckedItems(MediaAdapter.this).put(rid, isChecked);
					} else {
					    getCheckedItems(MediaAdapter.this).remove(rid);
					}
				}
			});	
			convertView.setTag(listItemHolder);
		} else {
			listItemHolder = (MediaItemHolder) convertView.getTag();
		}

		// Replaced on every bind; each measurement overwrites the single shared imageSize.
		listItemHolder.picture.setOnMeasureListener(new MyImageView.OnMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                getImageSize(MediaAdapter.this).set(width, height);
            }
        });

		listItemHolder.checkBox.setPosition(position);
		
        // The path tag lets the load callback below find this view; if the view has been rebound
        // to another path by then, findViewWithTag returns null and the bitmap is dropped.
        listItemHolder.picture.setTag(paths.get(position));
		listItemHolder.description.setText(getDisplayName(position));
		listItemHolder.checkBox.setVisibility(checkVisibility);

        // Absent keys reset the box, so a recycled view does not keep the previous row's check.
        if (checkedItems.get(position) != null) {
            listItemHolder.checkBox.setChecked(checkedItems.get(position).booleanValue());
        } else {
            listItemHolder.checkBox.setChecked(false);
        }

		ImageCache.getInstance().setShowTitle(showTitle);
        // Returns a bitmap that is ready, or null, in which case onLoaded delivers it later and
        // the placeholder is shown in the meantime.
        Bitmap b = ImageCache.getInstance().load(paths.get(position), imageSize, new ImageCache.LoadCallback() {
            @Override
            public void onLoaded(Bitmap b, String path) {
                ImageView imageView = (ImageView) getGridView(MediaAdapter.this).findViewWithTag(path);
                if (b != null && imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        });
        if(b != null) {
            listItemHolder.picture.setImageBitmap(b);
        } else {
            listItemHolder.picture.setImageResource(R.drawable.image_bg);
        }

        return convertView;
    }

    public void setCheckVisibility(int checkVisibility) {
        this.checkVisibility = checkVisibility;
        // Hiding the check boxes also discards the selection.
        if (checkVisibility == View.INVISIBLE) {
            checkedItems.clear();
        }
        this.notifyDataSetChanged();
    }

    public void checkPosition(int pos) {
	    // Negative positions are ignored.
	    if(pos < 0) {
	        return;
        }
        checkedItems.put(pos, true);
        this.notifyDataSetChanged();
    }

    public void selectAll() {
        if (checkedItems == null || paths == null) {
            return;
        }

        for (int i = 0; i < paths.size(); i++) {
            checkedItems.put(i, true);
        }

        this.notifyDataSetChanged();
    }

	/**
	 * Worked example with paths of 6 entries and checked keys 1, 3 and 4: key 1 deletes index 1;
	 * key 3 raises count to 1 and deletes index 2; key 4 raises count to 2 and deletes index 2
	 * again, which is now the original entry 4. A failed deletion lowers count, because it shifted
	 * nothing. A shifted key below zero maps -k to k - 1, and a negative index ends the loop.
	 */
	public void deleteSelected() {
        Iterator<Integer> iter = checkedItems.keySet().iterator();
        int count = 0;
        int index = -1;
        // Keys come in ascending order; every earlier deletion shifts the later positions down.
        while(iter.hasNext()) {
            int key = iter.next();
            LogUtils.log("MediaAdapter","key:" + key);
            if (index <= key && index != -1) {
                ++count;
                LogUtils.log("MediaAdapter","count:" + count);
                key -= count;
                if (key < 0) {
                    index =  (Math.abs(key) - 1);
                } else {
                    index = key;
                }
            }else {
                index = key;
            }
            if(index >= 0) {
            	synchronized (paths) {
					if (this.paths != null && this.paths.size() > index) {
						LogUtils.log("MediaAdapter", "paths:" + this.paths.get(index));
						if (!deleteItem(index)) {
							--count;
						}
					}else {
						LogUtils.log("MediaAdapter", "error paths:" + this.paths.get(index));
					}
				}
            }else {
                LogUtils.log("MediaAdapter","key:" + index);
                break;
            }

        }
        // The stored positions no longer match the shortened list, so the selection is dropped and
        // the grid refreshed.
        checkedItems.clear();
        if (checkedItems.isEmpty()) {
            this.notifyDataSetChanged();
        }
    }
	
	/**
	 * Returns false when the path is null, when an existing file cannot be deleted, or when
	 * bitmapCache is null; a file that is already gone counts as deleted. The caller must keep
	 * position within paths, since get throws otherwise.
	 */
	public final boolean deleteItem(int position) {
        if(paths == null || paths.get(position) == null) {
            return false;
        }
		File file = new File(paths.get(position));
		if (file.exists() && !file.delete()) {
			return false;
		}
        if(bitmapCache != null) {
            if(bitmapCache.get(paths.get(position)) != null) {
                bitmapCache.get(paths.get(position)).recycle();
            }
            bitmapCache.remove(paths.get(position));
            // Later entries shift down by one here; this is the shift that deleteSelected
            // compensates for.
            paths.remove(position);
            clearReferences(paths, bitmapCache);
            return true;
        }
        else
            return false;
	}

    /**
     * The parameters shadow the fields of the same names, so the reassignments inside affect only
     * the local variables; the call that reaches the adapter is notifyDataSetChanged at the end.
     */
    public void clearReferences(ArrayList<String> paths, LruCache<String, Bitmap> bitmapCache) {
        if (paths != null && bitmapCache != null) {
            synchronized (bitmapCache) {
                SoftReference<LruCache<String, Bitmap>> bitmapRef =  new SoftReference<>(bitmapCache);
                bitmapCache = bitmapRef.get();
            }
            synchronized (paths) {
                SoftReference<ArrayList<String>> pathRef = new SoftReference<>(paths);
                paths = pathRef.get();
            }
        }else {
            SoftReference<LruCache<String, Bitmap>> bitmapRef =  new SoftReference<>(bitmapCache);
            bitmapCache = bitmapRef.get();
            SoftReference<ArrayList<String>> pathRef = new SoftReference<>(paths);
            paths = pathRef.get();
        }
        this.notifyDataSetChanged();
    }


    /**
     * Returns null for a missing entry, and for any name whose parts are shorter than the layout
     * expects, since that exception is caught. Names starting with "n" or "temp_n" split on "_"
     * into channel, start and end parts, each with a two-char prefix removed. A 30-char "temp"
     * name carries start-end in its second part. A 25-char name, for example 14 digits, "-",
     * 030430 and ".mp4", becomes the formatted start plus a duration in brackets.
     */
    public String getDisplayName(int position) {
        if(position < paths.size() && paths != null && paths.get(position) != null) {
            File file = new File(paths.get(position));
            StringBuffer description = new StringBuffer();

            try {
                String name = file.getName();
                if(name.startsWith("n") || name.startsWith("temp_n")) {
                    if(name.startsWith("temp_n"))
                        name = name.split("temp_")[1];
                    String[] amNameSplitStrings = name.split("_");
                    String channel = amNameSplitStrings[0].substring(2);
                    String startTimeString = amNameSplitStrings[1].substring(2);
                    // Characters from index 8 on of the 14-digit start are its hhmmss, the value
                    // the duration counts from.
                    String lastTimeString = startTimeString.substring(8);
                    String endTimeString = amNameSplitStrings[2].substring(2, 8);
                    name = channel + " " + formatTime(startTimeString) + "("
                            + formatDuration(lastTimeString, endTimeString) + ")";
                }else if(name.startsWith("temp") && name.length() == 30) {
                    String []amNameSplitStrings = name.split("_");
                    String startTimeString = amNameSplitStrings[1].split("-")[0];
                    String lastTimeString = startTimeString.substring(8);
                    String endTimeString = amNameSplitStrings[1].split("-")[1];
                    name = formatTime(startTimeString) + "("
                            + formatDuration(lastTimeString, endTimeString.substring(0,6)) + ")";
                }
                // The 25-char check tests only a raw name that was not rewritten above. A
                // 25-char name is 14 digits, "-", then an end part whose first six chars
                // are hhmmss.
                else if(name.length() == 25) {
                    String []amNameSplitStrings = name.split("-");
                    String startTimeString = amNameSplitStrings[0];
                    String lastTimeString = startTimeString.substring(8);
                    String endTimeString = amNameSplitStrings[1];
                    name = formatTime(startTimeString) + "("
                            + formatDuration(lastTimeString, endTimeString.substring(0,6)) + ")";
                }
                // Every rewritten name is at least 19 chars long, so only a raw 18-char name
                // reaches here, for example 14 digits plus ".jpg".
                if(name.length() == 18) {
                    name = formatTime(name);
                }
                description.append(name);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return description.toString();
        }
        return null;
    }

    /**
     * Reads only the first 14 bytes, laid out as yyyyMMddhhmmss, and returns yyyy-MM-dd hh:mm:ss;
     * shorter input throws ArrayIndexOutOfBoundsException.
     */
    public static String formatTime(String timeString) {
        byte[] srcTime = timeString.getBytes();
        byte[] formatTime = new byte[19];
        System.arraycopy(srcTime, 0, formatTime, 0, 4);//year
        formatTime[4] = '-';
        System.arraycopy(srcTime, 4, formatTime, 5, 2);//month
        formatTime[7] = '-';
        System.arraycopy(srcTime, 6, formatTime, 8, 2);//day
        formatTime[10] = ' ';
        System.arraycopy(srcTime, 8, formatTime, 11, 2);//hour
        formatTime[13] = ':';
        System.arraycopy(srcTime, 10, formatTime, 14, 2);//minute
        formatTime[16] = ':';
        System.arraycopy(srcTime, 12, formatTime, 17, 2);//second

        return new String(formatTime);
    }

    public static int difference(String startNumber,String lastNumber)
    {
        // Integer.valueOf throws NumberFormatException for non-digit input; the result is negative
        // when the first number is smaller.
        return Integer.valueOf(startNumber) - Integer.valueOf(lastNumber);
    }

    /**
     * Both arguments are hhmmss. The difference in seconds is written as its nonzero parts: 120000
     * to 120130 gives "1m30s", 095950 to 100010 gives "20s", and identical times give "".
     */
    public static String formatDuration(String startTime,String lastTime)
    {
        /*
          hhmmss:hhmmss
         */
        startTime.substring(0,2);
        lastTime.substring(0,2);
        String duration = "";
        // 3661 seconds gives "1h1m1s". An end earlier than the start, such as across midnight,
        // makes seconds negative, and every test below then fails, giving "".
        int seconds = difference(lastTime.substring(0,2),startTime.substring(0,2)) * 3600
                + difference(lastTime.substring(2,4),startTime.substring(2,4)) * 60
                + difference(lastTime.substring(4),startTime.substring(4));
        if(seconds / 3600 > 0){
            duration += seconds / 3600 + "h";
        }
        if(seconds / 60 % 60 > 0){
            duration += seconds / 60 % 60 + "m";
        }
        if(seconds % 60 > 0){
            duration += seconds % 60 + "s";
        }

        return duration;
    }

	public void shareSelected(int type) {
        List<String> deletefiles = new ArrayList<String>();
        // Keys come in ascending order, so the files are collected in grid order.
        Iterator iterator = checkedItems.keySet().iterator();
        while(iterator.hasNext()) {
            int key = (Integer)iterator.next();
            deletefiles.add(paths.get(key));
        }

		if(deletefiles.size()<=0) {
            Toast.makeText(gridView.getContext(), FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
        }else {
            // Type 0 shares any number of files; every other type allows only one file and shows a
            // tip when more are selected.
            if(type == 0)
                ShareUtils.getInstance(gridView.getContext()).shareMultiple(deletefiles);
            else if(deletefiles.size() > 1) {
                Toast.makeText(gridView.getContext(), FunSDK.TS("share_video_tip"), Toast.LENGTH_SHORT).show();
            }else {
                ShareUtils.getInstance(gridView.getContext()).shareSingle(deletefiles.get(0));
            }
        }
        // The selection is cleared in every case, including after the empty-selection tip.
        checkedItems.clear();
        if (checkedItems.isEmpty()) {
            this.notifyDataSetChanged();
        }
    }

    public class MediaItemHolder {
		public MyImageView picture;
		public TextView description;
		public MyCheckBox checkBox;
		public LinearLayout titleLayout;
	}

    /**
     * Static accessors used from the anonymous listeners above to reach the adapter's state.
     */
    public static TreeMap getCheckedItems(MediaAdapter adapter) {
        return adapter.checkedItems;
    }

    public static Point getImageSize(MediaAdapter adapter) {
        return adapter.imageSize;
    }

    public static GridView getGridView(MediaAdapter adapter) {
        return adapter.gridView;
    }
}

/*
 * Shows the saved JPEG snapshots of the media directory as a grid, with a bottom edit bar for
 * selecting, deleting and sharing them. The constructor runs initView, which makes sure the
 * directories exist, fills the static imagePaths list, decodes thumbnails and hands that same list
 * to the MediaAdapter. refreshData and the image-saved callback then change that shared list and
 * notify the adapter, so the grid only shows the current photos while the adapter and imagePaths
 * point to one list object. The popup's open or closed state drives whether the adapter shows its
 * check marks.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.PictureListActivity;
import com.mobile.optimus.connect.R;

import app.player.image.ImageManager;
import ui.adapter.MediaAdapter;
import app.player.core.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class PictureListDialog extends BasePage implements View.OnClickListener {
	
	public Context context;
	public View rootView;
	public File picDir;
	public GridView gridView;
	
	public ImageManager imageManager;
	
	public MediaAdapter pictureAdapter;
    public Map<String, Bitmap> bitmapCache = null;
	/**
	 * Static, so it is shared by every instance and by callers of getImagePaths; the adapter and
	 * the viewer activity launched on item click read this same list.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();
	
	public LayoutInflater inflater;
	
	public PopupWindow popupWindow = null;
    public EditButtons editButtons = null;

    
    public PictureListDialog(Context context, View rootView) {
    	this.context = context;
    	this.rootView = rootView;
    	this.inflater= LayoutInflater.from(context);
    	initView();
    }

    public static ArrayList getImagePaths(){
    	return imagePaths;
    }
	
    /**
     * Refills imagePaths in place with clear and addAll instead of assigning a new list, so the
     * adapter built in initView keeps seeing the updated contents; the returned map is newly
     * created and not filled here.
     */
    public final Map<String, Bitmap> loadImages() throws FileNotFoundException {
    	Map<String, Bitmap> tempBitmapCache = new TreeMap<String, Bitmap>();
        if (picDir != null && picDir.exists()) {
        	if (imagePaths == null) {
        		imagePaths = PictureListDialog.listImageFiles(picDir);
        	} else {
        		imagePaths.clear();
        		imagePaths.addAll(PictureListDialog.listImageFiles(picDir));
        	}
        }
        return tempBitmapCache;
    }
    
    /**
     * Decodes every listed JPEG and scales it to 120x120, keyed by path; files that BitmapFactory
     * cannot decode are left out of the map. It assigns a new list to imagePaths, so it must run
     * before the adapter is built.
     */
    public final Map<String, Bitmap> loadThumbnails() throws IOException {
        Map<String, Bitmap> tempBitmapCache = new TreeMap<String, Bitmap>();
        if (picDir != null && picDir.exists()) {
        	imagePaths = PictureListDialog.listImageFiles(picDir);
            if(!imagePaths.isEmpty()){
				for(int i = 0; i < imagePaths.size(); i ++){
					String imagePath = imagePaths.get(i);
					if(StringUtils2.isNotEmpty(imagePath)){					
						File file = new File(imagePath);
			            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		                if (bitmap != null) {
		                    bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		                    tempBitmapCache.put(imagePath, bitmap);
		                }
					}
				}
            }
        }
        return tempBitmapCache;
    }
    
    /**
     * Keeps only names ending in ".jpg" (case-sensitive) and sorts the absolute paths as strings,
     * so the grid order is alphabetical rather than by file date.
     */
    public static ArrayList<String> listImageFiles(File dir) {
        String filePath;
        ArrayList<String> imagePaths = new ArrayList<String>();
        for (File file : dir.listFiles()) {
            filePath = file.getAbsolutePath();
            if (filePath.endsWith(".jpg")) {
                imagePaths.add(filePath);
            }
        }
        Collections.sort(imagePaths);
        return imagePaths;
    }

    
    /**
     * Creates each missing directory level one by one. For example "/a/b".split("/") gives "",
     * "a", "b", so spath becomes "", then "/a", then "/a/b", and mkdir is called on each level
     * that does not exist.
     */
    public static void makeDirs(String path) {
        String p[] = path.split("/");
        String spath = null;
        for (int i = 0; i < p.length; i++) {
            if (spath == null) {
                spath = p[i];
            } else {
                spath += "/" + p[i];
            }
            File node = new File(spath);
            if (!node.exists()) {
                node.mkdir();
            }
        }
    }

	public void initView(){
		// mediaDir must be set before picDir is built from it; initPaths fills it when it is still
		// empty.
		if (TextUtils.isEmpty(MyEyeApplication.mediaDir)) {
			MyEyeApplication.getInstance().initPaths();
        }
        this.picDir = new File(MyEyeApplication.mediaDir);
        this.imageManager = ImageManager.getInstance();
        this.imageManager.setListener(this.imageListener);
        bitmapCache = new TreeMap<String, Bitmap>();
        // Any failure while creating the directory or decoding thumbnails is only printed, and the
        // grid still comes up with an empty cache.
        try {
            if (picDir != null && !picDir.exists()) {
                makeDirs(picDir.getPath());
            }
            if (picDir != null && picDir.exists()) {
                bitmapCache = loadThumbnails();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        File path = new File(MyEyeApplication.imageCacheDir);
        if (!path.exists()) { 
            makeDirs(path.getPath());
        }
        
        gridView = (GridView)rootView.findViewById(R.id.picturelv);
        gridView.setOnItemClickListener(this.itemClickListener);
        gridView.setOnItemLongClickListener(this.itemLongClickListener);
        
        // The adapter gets the imagePaths object as it is now, after loadThumbnails has replaced
        // it; later refreshes must change that object in place.
        pictureAdapter = new MediaAdapter(this.context, imagePaths, false, this.gridView);
        this.gridView.setAdapter(pictureAdapter);
        
        //EditBar
        View editbar = inflater.inflate(R.layout.records_menu, null);  
        // The edit bar is registered with the page before it is put in a popup, so the page's view
        // handling also covers the popup content.
        registerView(prepareView(editbar));
        
        popupWindow = new PopupWindow(editbar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Closing the popup by any path, including the cancel button, runs dismissListener, which
        // hides the check marks and resets the edit icon.
        popupWindow.setOnDismissListener(dismissListener);
        
        editButtons = new EditButtons();
        editButtons.cancelBtn = (Button)editbar.findViewById(R.id.cancelbtn);
    	editButtons.deleteBtn = (Button)editbar.findViewById(R.id.deletebtn);
    	editButtons.shareBtn = (Button)editbar.findViewById(R.id.sharebtn);
    	editButtons.selectAllBtn = (Button)editbar.findViewById(R.id.selectallbtn);
    	editButtons.shareBtn.setOnClickListener(this);
    	editButtons.cancelBtn.setOnClickListener(this);
    	editButtons.deleteBtn.setOnClickListener(this);
    	editButtons.selectAllBtn.setOnClickListener(this);
    	
    	editButtons.editBtn = (ImageView)rootView.findViewById(R.id.edit_btn);
    	editButtons.editBtn.setOnClickListener(this);
    }

	/**
	 * May be called off the main thread: the list the grid shows is refilled on the grid's thread.
	 */
	public void refreshData() {  	
		// Posting runs the reload and notifyDataSetChanged together on the grid's thread, so the
		// adapter never sees the list change between its own calls.
		gridView.post(new Runnable() {
			@Override
			public void run() {
    	try {
			loadImages();
			if(pictureAdapter != null){
				pictureAdapter.notifyDataSetChanged();
				Log.d("apple", "--refreshData-PictureListDlg1");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
			}
		});
    }

	public ImageManager.ImageListener imageListener = new ImageManager.ImageListener() {
		@Override
		public void onImageSaved(int captureResult, String filePath) {
			// Only a result code of 0 adds the new file; any other code leaves the list as it is.
			if (captureResult == 0) {
				if(PictureListDialog.this.getImagePaths() != null){
					// The new path goes to the end of the shared list, so it appears last until
					// the next reload sorts the list again.
					PictureListDialog.this.getImagePaths().add(filePath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
                    // If the file can't be decoded, the image_bg drawable is used in its place;
                    // either way the cache holds a 100x80 bitmap for that path.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(PictureListDialog.this.context.getResources(), R.drawable.image_bg);
                        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 80, true);
                    } else {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 80, true);
                    }
                    PictureListDialog.this.bitmapCache.put(filePath, bitmap);
				}
				PictureListDialog.this.pictureAdapter.notifyDataSetChanged();
			}
		}
	};
	   
	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        	// Turns on check marks and selects the pressed item before the edit bar opens.
        	PictureListDialog.this.pictureAdapter.setCheckVisibility(View.VISIBLE);
        	PictureListDialog.this.pictureAdapter.checkPosition(position);
            showPopup();
            // Returning true consumes the long press, so the normal item click does not also open
            // the viewer.
            return true;
        }
    };
    
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        private long lastClickTime = 0;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 忽略500毫秒内的重复点击
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            this.lastClickTime = System.currentTimeMillis();
            // The position is checked against the shared list because the grid and the list can
            // briefly disagree after an add or delete.
            if (position < 0 || PictureListDialog.getImagePaths().size() <= position) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(PictureListDialog.this.context, PictureListActivity.class);
            Bundle bundle = new Bundle();
            // The viewer receives the full path list plus the index, inside a Bundle stored under
            // "values".
            bundle.putStringArrayList("imgList", PictureListDialog.getImagePaths());
            bundle.putInt("imgCurrent", position);
            intent.putExtra("values", bundle);
            PictureListDialog.this.context.startActivity(intent);
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
			// The edit icon toggles edit mode: if the bar is open it hides the check marks and
			// closes it, otherwise it shows the check marks and opens the bar.
			if (popupWindow.isShowing()) {
            	editButtons.editBtn.setBackgroundResource(R.drawable.edit_sel2);
            	this.pictureAdapter.setCheckVisibility(View.GONE);
            	hidePopup();
            } else {
            	this.pictureAdapter.setCheckVisibility(View.VISIBLE);
            	showPopup();
            }
			break;
		case R.id.cancelbtn:
			popupWindow.dismiss();
			break;
		case R.id.deletebtn:
			// requestLayout comes before deleteSelected so the grid lays out again once the
			// selected items are removed.
			this.gridView.requestLayout();
			pictureAdapter.deleteSelected();
			break;
		case R.id.selectallbtn:
			pictureAdapter.selectAll();
			break;
		case R.id.sharebtn:
			pictureAdapter.shareSelected(0);
			break;
		default:break;
		}	
	}
    
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			PictureListDialog.this.pictureAdapter.setCheckVisibility(View.INVISIBLE);
        	editButtons.editBtn.setBackgroundResource(R.drawable.edit_sel2);
		}
	};
	
	public void showPopup() {
		// The isShowing check stops the popup from being shown twice.
		if (this.popupWindow != null && !this.popupWindow.isShowing()) {
			popupWindow.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);//设置layout在PopupWindow中显示的位置
		}
	}
	
	public void dismissPopup() {
		hidePopup();
	}
	
    public void hidePopup() {
    	// Dismissing only when it is showing avoids firing dismissListener a second time.
    	if (this.popupWindow != null && popupWindow.isShowing()) {
    		popupWindow.dismiss();
    	}
    }

	
	/**
	 * Holds the edit bar's buttons and the page's edit icon so onClick and dismissListener can
	 * reach them after initView.
	 */
	public class EditButtons {
		public Button deleteBtn;
		public Button cancelBtn;
		public Button shareBtn;
		public Button selectAllBtn;
		public ImageView editBtn;
	}

}

/*
 * Full-screen pager over local image files passed in the intent's values bundle as imgList,
 * opening at the page given by imgCurrent. Each path gets its own ImageView with a
 * PhotoViewAttacher, and a single tap on any image closes the screen. The adapter receives both
 * the views and the paths. On every page change the position label updates, and the fish button
 * shows only for images whose JPEG EXIF header FunSDK can read, with currentPath recording that
 * image for LocalVideoActivity. The share button sends the current file through the system
 * chooser.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.ViewPagerFixed;
import com.mobile.optimus.connect.R;

import app.player.adapter.PicturePagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseActivity {

	private RelativeLayout rootLayout;
	private Button fishButton;
	private ImageView shareButton;
	private TextView pageIndexText;
	private ViewPagerFixed viewPager;
	private PicturePagerAdapter pagerAdapter;
	private List<String> imagePaths;
	/**
	 * Reassigned in the loop, so it ends up holding the attacher of the last image.
	 */
	private PhotoViewAttacher attacher;
	private int currentIndex;
	private Bundle valuesBundle;
	/**
	 * Path of the last shown image with readable EXIF; it is left unchanged when a page without
	 * EXIF is selected, and the fish button is hidden then.
	 */
	private String currentPath;
	
	@Override
	public void initLayout(Bundle savedInstanceState){
		setContentView(R.layout.activity_picture_list);

		initViews();
	}

	private void initViews(){
		rootLayout = (RelativeLayout) this.findViewById(R.id.layoutRoot);
		this.fishButton = (Button) this.findViewById(R.id.tv_pic_list_fish);
		this.shareButton = (ImageView) this.findViewById(R.id.iv_pic_list_share);
		this.pageIndexText = (TextView) this.findViewById(R.id.tv_pic_list_current);
		this.viewPager = (ViewPagerFixed) this.findViewById(R.id.vp_pic_list_list);
		this.valuesBundle = this.getIntent().getBundleExtra("values");
		this.imagePaths = valuesBundle.getStringArrayList("imgList");
		this.currentIndex = valuesBundle.getInt("imgCurrent");
		// A missing or empty list closes the screen at once.
		if (imagePaths != null && imagePaths.size() > 0){
			ArrayList<View> imageViews = new ArrayList< View >();
			for (String tmpImgPath : imagePaths) {
				ImageView imageView = new ImageView(this);

				attacher = new PhotoViewAttacher(imageView);
				attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					//单击销毁
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
					
				});
				
				imageViews.add(imageView);
				
			}
			pagerAdapter = new PicturePagerAdapter(imageViews);
			pagerAdapter.setImagePaths(imagePaths);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(currentIndex);
			// The label is 1-based: imgCurrent 2 with 5 images shows 3/5.
			pageIndexText.setText((currentIndex + 1) + "/" + imagePaths.size());
			// The listener is attached only after setCurrentItem, so the starting page never
			// reaches onPageSelected and its fish-button state is set here.
			if (FunSDK.JPGHead_Read_Exif(this.imagePaths.get(currentIndex)) != null) {
				fishButton.setVisibility(View.VISIBLE);
				currentPath = imagePaths.get(currentIndex);
			}
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}

				@Override
				public void onPageSelected(int i) {
					currentIndex = i;
					pageIndexText.setText((currentIndex + 1) + "/" + imagePaths.size());
					if (FunSDK.JPGHead_Read_Exif(imagePaths.get(currentIndex)) != null) {
						if (fishButton.getVisibility() != View.VISIBLE)
							fishButton.setVisibility(View.VISIBLE);
						currentPath = imagePaths.get(currentIndex);
					} else {
						if (fishButton.getVisibility() == View.VISIBLE)
							fishButton.setVisibility(View.GONE);
					}
				}
			});
			rootLayout.setOnClickListener(this);
			fishButton.setOnClickListener(this);
			viewPager.setOnClickListener(this);
			shareButton.setOnClickListener(this);
			// Registered only when there are images; the empty case finishes without it.
			MyEyeApplication.getInstance().addActivity(this);
		}else{
			finish();
		}
	}

    @Override
    public void onViewClick(int id) {
		switch(id){
			case R.id.layoutRoot:
				finish();
				break;
			case R.id.tv_pic_list_fish:
				// The image path is passed under the localVideoPath extra.
				Intent intent = new Intent(this, LocalVideoActivity.class);
				intent.putExtra("localVideoPath", currentPath);
				startActivity(intent);
				break;
			case R.id.iv_pic_list_share:
				String imgPath = imagePaths.get(currentIndex);
				if (!StringUtils2.isEmpty(imgPath)) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("app_name"));
					Uri uri = null;
					// From Android 7.0 a file Uri cannot be shared with other apps, so a
					// FileProvider content Uri is used, with the package name plus .provider as
					// authority, and read permission is granted to the receiver.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 适配安卓7.0
						uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(imgPath));
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						// Older versions share the plain file Uri; setFlags replaces the intent's
						// flags rather than adding to them.
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						uri = Uri.fromFile(new File(imgPath));
					}
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// The chooser is titled with the activity title.
					startActivity(Intent.createChooser(shareIntent, getTitle()));
				}
				break;
		}
    }

    @Override
	public int OnFunSDKResult(Message msg,MsgContent msgContent){
		// No SDK replies are handled here.
		return 0;

	}
}

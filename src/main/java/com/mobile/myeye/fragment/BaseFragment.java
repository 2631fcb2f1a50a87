/*
 * Common base for the app's fragments. On attach it stores the host activity, calls the subclass's
 * onEvent hook from SimpleCallback and records the screen width. On view creation it builds the
 * view through createView and passes the view's layout root to BaseActivity.adjustLayout.
 * funSdkHandle starts at -1 for subclasses that register with FunSDK.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.callback.SimpleCallback;

public abstract class BaseFragment extends Fragment implements SimpleCallback {
    public Activity activity;

    public int funSdkHandle = -1;

    public View rootView;

    /**
     * Fragment依附的activity
     **/
    public Activity attachedActivity;

    public int screenWidth;

    /**
     * fragment依附到activity
     **/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;// 为传递进来的activity赋值
        this.activity = activity;
        // onEvent runs before any view exists, so it must not touch views.
        onEvent();

        DisplayMetrics outMetrics = new DisplayMetrics();
        attachedActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {// 创建fragment视图
        rootView = createView(inflater, container, savedInstanceState);
        BaseActivity.adjustLayout(findLayoutRoot(rootView));
        // 对rootView中接受布局调整的ViewGroup父控件进行调整
        return rootView;
    }

    public ViewGroup findLayoutRoot(View rootView) {
        // A child with id layoutRoot is preferred. Otherwise the method climbs from the focused
        // view's parent to its outermost ViewGroup ancestor, and it returns null when neither is
        // found, e.g. when nothing has focus.
        ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.layoutRoot);
        if (layout == null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                ViewParent parent = currentFocus.getParent();
                if (parent != null) {
                    layout = (ViewGroup) parent;
                    // 向上找到最顶层的ViewGroup
                    while ((parent = parent.getParent()) instanceof ViewGroup) {
                        layout = (ViewGroup) parent;
                    }
                } else {
                    layout = (ViewGroup) currentFocus;
                }
            }
        }
        return layout;
    }

    /**
     * 判断Fragment是否已销毁
     */
    public boolean isDetachedOrDestroyed() {
        // isDestroyed exists only from API 17, so older devices rely on isDetached alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && getActivity().isDestroyed()) {
                return true;
            }
        }
        if (isDetached()) {
            return true;
        }
        return false;
    }

    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return null;
    }
}

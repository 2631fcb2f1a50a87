package app.ui.dialog;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.ArrayList;
import java.util.List;

import app.player.base.BaseActivity;

/**
 * A page of the main screen's side menu.
 */
public class BasePage implements IFunSDKResult {
    /**
     * The views the page made itself (bars, lists), besides its layout.
     */
    public List<View> pageViews = new ArrayList<>();

    /**
     * Translates the texts of a view the page made, and returns it.
     */
    public View prepareView(View view) {
        if (view instanceof ViewGroup) {
            BaseActivity.adjustLayout((ViewGroup) view);
        }
        return view;
    }

    public void registerView(View view) {
        pageViews.add(view);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}

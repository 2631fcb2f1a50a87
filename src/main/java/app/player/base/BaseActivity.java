package app.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.activity.WelcomeActivity;

import app.player.DeviceManager;
import app.status.StatusChecker;

/**
 * Base of the app's screens. It registers an SDK handle whose answers arrive in OnFunSDKResult,
 * calls the init hook initLayout, routes clicks to onViewClick, and keeps the state of the
 * switches, spinners and seek bars that subclasses read and write by view id.
 */
public abstract class BaseActivity extends FragmentActivity
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, IFunSDKResult {
    public static final String TAG = "BaseActivity";

    /**
     * True until the init hook has returned.
     */
    public boolean isInitializing = true;

    public int screenWidth;

    private int userId;

    /**
     * Registered switches by view id: {offIcon, offValue, onIcon, onValue, state}.
     */
    private final SparseArray<int[]> switches = new SparseArray<>();

    /**
     * Spinner values by view id; a spinner without values reports its position.
     */
    private final SparseArray<int[]> spinnerValues = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process that was recycled starts again at the welcome screen.
        if (StatusChecker.getInstance().isRecycleNeeded(this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        userId = FunSDK.RegUser(this);
        initLayout(savedInstanceState);
        bindTitleBarListener();
        isInitializing = false;
    }

    @Override
    protected void onDestroy() {
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    /**
     * Sets the content view, translates its texts and attaches this activity to its clickable
     * views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewGroup root = getRootView();
        adjustLayout(root);
        setOnClickListenerRecursive(root, this);
    }

    public abstract void initLayout(Bundle savedInstanceState);

    /**
     * Called after initLayout, to bind listeners that the layout walk does not reach.
     */
    public void bindTitleBarListener() {
    }

    public void onViewClick(int id) {
    }

    @Override
    public void onClick(View v) {
        if (switches.get(v.getId()) != null) {
            onCheckChanged(v.getId());
        }
        onViewClick(v.getId());
    }

    /**
     * A click on a registered switch: a plain view flips its state, a CompoundButton has flipped
     * itself already.
     */
    public void onCheckChanged(int id) {
        if (!(findViewById(id) instanceof CompoundButton)) {
            int[] state = switches.get(id);
            setViewValue(id, state[4] == 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The handle that SDK calls made by this screen pass, so that the answers come back here.
     */
    public int getUserId() {
        return userId;
    }

    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Attaches the listener to every clickable view under v that has none of its own (list views
     * excepted) and this activity to its seek bars.
     */
    public void setOnClickListenerRecursive(ViewGroup v, View.OnClickListener l) {
        if (v == null) {
            return;
        }
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof AdapterView) {
                continue;
            }
            if (child instanceof SeekBar) {
                ((SeekBar) child).setOnSeekBarChangeListener(this);
            } else if (child.isClickable() && !child.hasOnClickListeners()) {
                child.setOnClickListener(l);
            }
            if (child instanceof ViewGroup) {
                setOnClickListenerRecursive((ViewGroup) child, l);
            }
        }
    }

    /**
     * Replaces each text under root by its translation (layouts hold translation keys).
     */
    public static void adjustLayout(ViewGroup root) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                adjustLayout((ViewGroup) child);
            } else if (child instanceof TextView && !(child instanceof EditText)) {
                CharSequence text = ((TextView) child).getText();
                if (text != null && text.length() > 0) {
                    ((TextView) child).setText(FunSDK.TS(text.toString()));
                }
            }
        }
    }

    /**
     * The full config name for the current channel.
     */
    public static String getJsonName(String name) {
        return HandleConfigData.getFullName(name, DeviceManager.getInstance().currentChannel);
    }

    // ---- texts ----

    public String getTextById(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    public void setTextById(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setViewVisibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    public void setViewEnabled(int id, boolean enabled) {
        findViewById(id).setEnabled(enabled);
    }

    public void setClickListeners(int[] ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public boolean isPasswordVisible(int id) {
        return !(((TextView) findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public void setPasswordMode(int id, boolean hide) {
        EditText edit = (EditText) findViewById(id);
        edit.setTransformationMethod(hide ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        edit.setSelection(edit.getText().length());
    }

    public void togglePasswordVisibility(int id) {
        setPasswordMode(id, isPasswordVisible(id));
    }

    /**
     * Shows the picture as the image of an ImageView, or as the background of any other view.
     */
    public void updateRecordIcon(int id, int resId) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public void setViewBackground(int id, int resId) {
        findViewById(id).setBackgroundResource(resId);
    }

    // ---- values of switches, spinners and seek bars ----

    /**
     * Registers a 0/1 switch; a click flips it.
     */
    public void registerView(int id) {
        setIconStates(id, 0, 0, 0, 1);
    }

    /**
     * Registers a switch that shows offIcon and reports offValue when off, onIcon and onValue
     * when on (an icon of 0 leaves the picture alone; the selected state follows the switch).
     */
    public void setIconStates(int id, int offIcon, int offValue, int onIcon, int onValue) {
        switches.put(id, new int[]{offIcon, offValue, onIcon, onValue, 0});
        findViewById(id).setOnClickListener(this);
        setViewValue(id, false);
    }

    public void initSpinner(int id, String[] items, int[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(id)).setAdapter(adapter);
        spinnerValues.put(id, values);
    }

    public int getViewValue(int id) {
        View view = findViewById(id);
        int[] state = switches.get(id);
        if (state != null) {
            boolean on = view instanceof CompoundButton ? ((CompoundButton) view).isChecked() : state[4] != 0;
            return on ? state[3] : state[1];
        }
        if (view instanceof Spinner) {
            int position = ((Spinner) view).getSelectedItemPosition();
            int[] values = spinnerValues.get(id);
            return values != null && position >= 0 && position < values.length ? values[position] : position;
        }
        if (view instanceof ProgressBar) {
            return ((ProgressBar) view).getProgress();
        }
        return -1;
    }

    public void setViewValue(int id, int value) {
        View view = findViewById(id);
        int[] state = switches.get(id);
        if (state != null) {
            setViewValue(id, value != state[1]);
        } else if (view instanceof Spinner) {
            int[] values = spinnerValues.get(id);
            int position = value;
            if (values != null) {
                position = -1;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == value) {
                        position = i;
                    }
                }
            }
            if (position >= 0 && position < ((Spinner) view).getCount()) {
                ((Spinner) view).setSelection(position);
            }
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgress(value);
        }
    }

    /**
     * Turns a registered switch on or off.
     */
    public void setViewValue(int id, boolean on) {
        View view = findViewById(id);
        int[] state = switches.get(id);
        state[4] = on ? 1 : 0;
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(on);
        } else {
            int icon = on ? state[2] : state[0];
            if (icon != 0 && view instanceof ImageView) {
                ((ImageView) view).setImageResource(icon);
            }
            view.setSelected(on);
        }
    }
}

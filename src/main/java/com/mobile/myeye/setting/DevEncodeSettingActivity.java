/*
 * Lets the user view and change one channel's main-stream and sub-stream encoding: resolution,
 * frame rate, quality, audio, sub-stream video and smart H.264. It keeps both streams inside the
 * channel's encode power, where each stream costs pixels per frame times frame rate. initLayout
 * requests SystemInfo. OnFunSDKResult then registers either the analog configs (Simplify.Encode,
 * EncodeCapability, SystemFunction, AVEnc.SmartH264) or the NetUse digital ones, and calls
 * requestConfigs. onConfigParsed fills each spinner with only the device's current value and
 * copies the capability masks and maxEncodePower into fields. Touching a spinner rebuilds its
 * options from those fields, onItemSelected moves the sub-stream back into the budget left by the
 * main stream, and saveConfig copies every control back into the active encode object.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.lib.devbean.DEV_SystemInfo_JSON;
import com.lib.entity.DigitalEncodeConfig;
import com.lib.entity.DigitalEncodeConfigAbility;
import com.lib.entity.EncodeConfigAbility;
import com.lib.entity.EncodeConfigSimplify;
import com.lib.entity.H264Config;
import com.lib.entity.SystemFunctionAbility;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;
import app.player.util.PreferenceUtils;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import org.json.JSONArray;

public class DevEncodeSettingActivity extends BaseConfigActivity implements View.OnTouchListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Per-frame pixel counts indexed by resolution number, which is also the bit position in every
	 * capability mask; a stream's cost is its entry times its frame rate, compared with
	 * maxEncodePower. Indexes 1 and 2 share a value, as do 7 and 27.
	 */
	public static final int[] resolutionPixels = {
			405504, 202752, 202752, 101376, 25344, 307200, 76800, 230400, 20480, 46080, 534528,
			921600, 1228800, 1920000, 2073600, 2304000, 2635776, 3145728, 4915200, 1019520, 3686400, 6291456, 7990272,
			12000000, 8294400, 460800, 589824, 230400, 1572864, 1843200, 2457600, 4147200 };

	/**
	 * Display names for the resolution spinners, using the same indexes as resolutionPixels. They
	 * are not the labels exchanged with the device: at indexes 10, 12 and 13 they differ from
	 * getResolutionLabel, so only device labels may be passed to resolutionIndexOf.
	 */
	public static final String[] resolutionNames = { "D1", "HD1", "BCIF",
			"CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1", "960H",
			"720P", "960", "UXGA ", "1080P", "WUXGA", "2_5M", "3M", "5M",
			"1080N", "4M", "6M", "8M", "12M","4K", "720N", "WSVGA", "NHD",
			 "3M_N", "4M_N",  "5M_N", "4K_N"};

	/**
	 * These keys both build the config objects and route parsed results in onConfigParsed.
	 */
	public static String simplifyEncodeKey = "Simplify.Encode";
	public static String encodeCapabilityKey = "EncodeCapability";
	public static String smartH264Key = "AVEnc.SmartH264";
	public static String systemFunctionKey = "SystemFunction";
	public SystemFunctionAbility systemFunctionAbility;
	/**
	 * Main-stream resolution mask from the capability config; when it is 0, getResolutionMaskValue
	 * uses resolutionMask instead.
	 */
	public long imageSizePerChannel;

	/**
	 * Set to DeviceManager's currentChannel when the activity is constructed, and passed to each
	 * analog onParse call.
	 */
	public int channelCount;
	public EncodeConfigAbility encodeAbility;
	public EncodeConfigSimplify encodeSimplify;
	public H264Config h264Config;

	public ConfigHelper simplifyConfig;
	public ConfigHelper encodeAbilityConfig;
	public ConfigHelper smartH264Config;
	public ConfigHelper systemFunctionConfig;

	public LinearLayout mainLayout;
	public LinearLayout subLayout;
	public RelativeLayout h264Layout;

	/**
	 * Hex strings indexed by main resolution number, each giving the sub-stream resolutions
	 * allowed next to that main resolution; read by getCombMask.
	 */
	public JSONArray exImageSizePerChannelEx;

	/**
	 * Sub-stream combination mask that getCombMask returns when no usable per-resolution entry
	 * exists.
	 */
	public long combResolutionMask;
	public long resolutionMask;
	public boolean smartH264Supported;

	/**
	 * Smallest sub-stream resolution allowed next to any main resolution, as found by
	 * initDefaultResolution; it stays -1 until a mask with bits is available. onTouch charges one
	 * frame of it so that a 1 fps sub-stream always keeps room.
	 */
	public int  mainResolutionIndex = -1;

	public long maxEncodePower; //最大编码能力
	/**
	 * mainResolution and mainFrame hold the last main selection that onItemSelected acted on.
	 * onConfigParsed sets them before it selects the spinners, so the selection events this causes
	 * find nothing changed.
	 */
	public int mainResolution = 0; //主码流当前分辨率
	public int mainFrame = 0; //主码流当前帧率
	/**
	 * Upper bound for every frame list and frame search: 30 when the video format is NTSC, whether
	 * cached or from the General.Location reply, and 25 otherwise.
	 */
	public int maxFps = 25;
	/**
	 * Loops bounded by this value visit bits 0 to 30, while setResolutionOptions and
	 * filterResolutionMask run to bit 31.
	 */
	public int maxResolutionBits = 31;

	// 数字通道
	public boolean digitalMode;
	/**
	 * Created only in OnFunSDKResult for a channel at or past videoInChannel and null otherwise;
	 * the digital branches run only when digitalMode is true, which requires NetUse.DigitalAbility
	 * to parse with encoding enabled.
	 */
	public DigitalEncodeConfig digitalEncode;
	public DigitalEncodeConfigAbility digitalAbility;
	public ConfigHelper digitalAbilityConfig;
	public ConfigHelper digitalEncodeConfig;

	public DevEncodeSettingActivity() {
		channelCount = DeviceManager.getInstance().currentChannel;
	}

	//初始化主码流默认分辨率
	public int initDefaultResolution() {
		// For every main resolution bit the device reports, this scans that resolution's
		// combination mask and keeps the index with the fewest pixels. For example, combination
		// bits 0 (D1, 405504) and 3 (CIF, 101376) leave mainResolutionIndex at 3. Because the test
		// is strict, ties keep the first index found; an empty mask changes nothing, and the
		// return value is always 0.
		long default_res = getResolutionMaskValue();
		int min_res = 0;
		for (int i = 0; i < maxResolutionBits; i++) {
			long bit = 1L << i;
			if (0 != (default_res & bit)) {
				long default_resolution_comb = getCombMask(i);
				for (int j = 0; j < maxResolutionBits; j++) {
					if (0 != (default_resolution_comb & (1L << j))) {
						// A min_res of 0 means nothing has been found yet, since every table entry
						// is positive.
						if (0 == min_res||min_res > getResolutionPixels(j)) {
							min_res = getResolutionPixels(j);
							mainResolutionIndex = j;
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Options run from 1 to maxFps and each value equals its frame rate, so maxFps 3 gives 1, 2,
	 * 3; the parameter shadows the field. The selection is read before initSpinner and restored
	 * after it, which keeps the user's rate when it is still listed. A maxFps of 0 gives an empty
	 * list.
	 */
	public void setFrameOptions(int spinner, int maxFps) {
		String[] frameShows = new String[maxFps];
		int[] frames = new int[maxFps];
		for (int i = 0; i < maxFps; i++) {
			int frame = i + 1;
			frameShows[i] = frame + "";
			frames[i] = frame;
		}
		int frame_index = getViewValue(spinner);
		initSpinner(spinner, frameShows, frames);
		setViewValue(spinner, frame_index);
	}

	/**
	 * The first pass over bits 0–31 sizes the arrays, and the second fills display names and
	 * resolution numbers in ascending bit order; mask 0b1001 gives D1 (0) then CIF (3). The
	 * previous selection is restored as in setFrameOptions.
	 */
	public void setResolutionOptions(int spinner, long resolutionMask) {
		int showCount = 0;
		for (int i = 0; i <= 31; i++) {
			long bit = 1L << i;
			if (0 != (resolutionMask & bit)) {
				showCount++;
			}
		}
		String[] resolution = new String[showCount];
		int[] resolutions = new int[showCount];

		int index = 0;
		for (int i = 0; i <= 31;  i++) {
			long bit = 1L << i;
			if (0 != (resolutionMask & bit)) {
				String resolution_name = getResolutionName(i);
				resolution[index] = resolution_name;
				resolutions[index] = i;
				index++;
			}
		}

		int res_index = getViewValue(spinner);
		initSpinner(spinner, resolution, resolutions);
		setViewValue(spinner, res_index);
	}

	/**
	 * Sub video toggles the flag in whichever encode object is active and mirrors it on the
	 * checkbox; turning it off also clears the sub audio checkbox. Clicking sub audio while sub
	 * video is off forces audio back off. Sub audio with video on is left to saveConfig, which
	 * reads the checkbox; other ids go to the base class.
	 */
	@Override
	public void onCheckChanged(int checkId) {
		switch (checkId) {
			case R.id.ck_sub_video:
				if (digitalMode) {
					// 数字通道
					boolean isEnable = digitalEncode.isEX_VideoEnable();
					if (!isEnable) {
						digitalEncode.setEX_VideoEnable(true);
						setViewValue(R.id.ck_sub_video, 1);
					} else {
						digitalEncode.setEX_VideoEnable(false);
						setViewValue(R.id.ck_sub_voice, 0);
					}
				} else {
					boolean isEnable = encodeSimplify.isEX_VideoEnable();
					if (!isEnable) {
						encodeSimplify.setEX_VideoEnable(true);
						setViewValue(R.id.ck_sub_video, 1);
					} else {
						encodeSimplify.setEX_VideoEnable(false);
						setViewValue(R.id.ck_sub_voice, 0);
					}
				}
				break;
			case R.id.ck_sub_voice:
				if (digitalMode) {
					boolean isChecked = digitalEncode.isEX_VideoEnable();
					if (!isChecked) {
						digitalEncode.setEX_AudioEnable(false);
						setViewValue(R.id.ck_sub_voice, 0);
					}
				} else {
					boolean isChecked = encodeSimplify.isEX_VideoEnable();
					if (!isChecked) {
						encodeSimplify.setEX_AudioEnable(false);
						setViewValue(R.id.ck_sub_voice, 0);
					}
				}

				break;
			default:
				super.onCheckChanged(checkId);
		}
	}

	/**
	 * The encode config is registered with addConfig, and its capability with addGetConfig;
	 * saveConfig never writes to the capability. Both helpers use channel -1, and the channel's
	 * entry is chosen in onConfigParsed by passing channelCount to onParse.
	 */
	public final void initEncodeConfigs() {
		encodeSimplify = new EncodeConfigSimplify(simplifyEncodeKey);
		simplifyConfig = new ConfigHelper<>(simplifyEncodeKey, encodeSimplify);
		simplifyConfig.channel = -1;
		addConfig(simplifyConfig);

		encodeAbility = new EncodeConfigAbility(encodeCapabilityKey);
		encodeAbilityConfig = new ConfigHelper<>(encodeCapabilityKey,
				encodeAbility);
		encodeAbilityConfig.channel = -1;
		addGetConfig(encodeAbilityConfig);
	}

	/**
	 * The SystemFunction result decides whether AVEnc.SmartH264 stays registered. h264Config is
	 * created only here, so on digital channels it stays null and saveConfig skips it.
	 */
	public final void initSystemConfigs() {
		systemFunctionAbility = new SystemFunctionAbility(systemFunctionKey);
		systemFunctionConfig = new ConfigHelper<>(systemFunctionKey,
				systemFunctionAbility);
		systemFunctionConfig.channel = -1;
		addGetConfig(systemFunctionConfig);

		h264Config = new H264Config(smartH264Key);
		smartH264Config = new ConfigHelper<>(smartH264Key, h264Config);
		smartH264Config.channel = -1;
		addConfig(smartH264Config);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// A failed SystemInfo or General.Location request is reported and consumed here without
		// reaching the base class; failures for other keys fall through to it.
		if (msg.arg1 < 0
				&& (msgContent.str.equals("SystemInfo") || msgContent.str.equals("General.Location"))) {
			ErrorHandler.getInstance().handleError(msg.what,msg.arg1, msgContent.str, true);
			return 0;
		}
		if (msgContent.pData != null && msgContent.pData.length > 0 && msgContent.str.equals("SystemInfo")) {
			HandleConfigData<DEV_SystemInfo_JSON> systemInfoData = new HandleConfigData<>();
			if (systemInfoData.getDataObj(DataConverter.bytesToString(msgContent.pData),
					DEV_SystemInfo_JSON.class)) {
				DEV_SystemInfo_JSON systemInfo = systemInfoData.getObj();
				DeviceManager.getInstance().setSystemInfo(
						DeviceManager.getInstance().currentDevId, systemInfo,
						msg.arg2);

				// Channels below videoInChannel, or every channel when the device reports no
				// videoInChannel, take the analog Simplify.Encode path; all other channels take
				// the NetUse digital path.
				if ((DeviceManager.getInstance().getCurrentDevice().sysInfoJson.videoInChannel == null)
						|| (DeviceManager.getInstance().getCurrentDevice().sysInfoJson.videoInChannel > DeviceManager
								.getInstance().currentChannel)) {
					initSystemConfigs();
					initEncodeConfigs();
					requestConfigs();
				} else {
					// 数字通道
					digitalAbility = new DigitalEncodeConfigAbility("NetUse.DigitalAbility");
					digitalAbilityConfig = new ConfigHelper<>("NetUse.DigitalAbility", digitalAbility);
					// Digital configs are addressed by position among the digital channels: with
					// videoInChannel 4, channel 6 becomes 2.
					digitalAbilityConfig.channel = DeviceManager.getInstance().currentChannel - DeviceManager.getInstance().getCurrentDevice().sysInfoJson.videoInChannel;
					addGetConfig(digitalAbilityConfig);

					digitalEncode = new DigitalEncodeConfig("NetUse.DigitalEncode");
					digitalEncodeConfig = new ConfigHelper<>("NetUse.DigitalEncode", digitalEncode);
					digitalEncodeConfig.channel = DeviceManager.getInstance().currentChannel - DeviceManager.getInstance().getCurrentDevice().sysInfoJson.videoInChannel;
					addConfig(digitalEncodeConfig);
					requestConfigs();
				}
			}
		} else if (msgContent.pData != null && msgContent.pData.length > 0 && msgContent.str.equals("General.Location")) {
			HandleConfigData<GeneralLocation> info = new HandleConfigData<>();
			if(info.getDataObj(DataConverter.bytesToString(msgContent.pData), GeneralLocation.class)) {
				GeneralLocation tbl = info.getObj();
				// Without a video format nothing is cached, and the reply does not reach the base
				// class.
				if (tbl.getVideoFormat() == null)return 0;
				if("NTSC".equals(tbl.getVideoFormat())) {
					this.maxFps = 30;
				}
				// The format is cached per device id, so the next initLayout uses the cache
				// instead of asking again.
				PreferenceUtils.getInstance(this).putString(DeviceManager.getInstance().currentDevId + "VideoFormat", tbl.getVideoFormat());
			}
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_encode_setting);
		setTitleText("Configure_Encoding");
		// 获取视频制式
		String videoFormat = PreferenceUtils.getInstance(this).getString(DeviceManager.getInstance().currentDevId + "VideoFormat", "");
		// With no cached format, General.Location is requested and maxFps is adjusted when its
		// reply arrives; a cached NTSC sets 30 at once.
		if (TextUtils.isEmpty(videoFormat)) {
			FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId, "General.Location", 1024*4, -1, 20000, 0);
		} else if("NTSC".equals(videoFormat)) {
			this.maxFps = 30;
		}
		// The SystemInfo reply is what chooses between analog and digital configs and starts
		// loading them.
		FunSDK.DevGetConfigByJson(getUserId(),DeviceManager.getInstance().currentDevId, "SystemInfo", 1024 * 4, -1, 5000, 100);

		LoadingDialog.show(this);
		LoadingDialog.setCancelable(false);
		LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
		
		String[] definitionShows = { FunSDK.TS("Bad"), FunSDK.TS("Poor"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best") };
		// Quality values 1 to 6 follow the labels' order; saveConfig sends the selected value as
		// the quality.
		int[] qualities = { 1, 2, 3, 4, 5, 6 };
		initSpinner(R.id.sp_main_definition, definitionShows, qualities);
		initSpinner(R.id.sp_sub_definition, definitionShows, qualities);

		int[] spinners = { R.id.sp_main_resolution, R.id.sp_main_frame, R.id.sp_sub_resolution, R.id.sp_sub_frame };
		for (int i = 0; i < spinners.length; i++) {
			Spinner spinner = (Spinner) findViewById(spinners[i]);
			spinner.setOnTouchListener(this);
			// The sub frame spinner gets only the touch listener; the other three also report
			// selections to onItemSelected.
			if (i < 3) {
				spinner.setOnItemSelectedListener(this);
			}
		}
		h264Layout = (RelativeLayout) findViewById(R.id.h264);
		// These stay hidden until a matching encode config parses; the h264 row appears only when
		// SystemFunction reports support.
		h264Layout.setVisibility(View.GONE);
		mainLayout = (LinearLayout) findViewById(R.id.ll_dev_encode_main);
		mainLayout.setVisibility(View.GONE);
		subLayout = (LinearLayout) findViewById(R.id.ll_dev_encode_sub);
		subLayout.setVisibility(View.GONE);

		int[] checks = { R.id.ck_h264, R.id.ck_main_voice, R.id.ck_sub_video,  R.id.ck_sub_voice};
		for (int i = 0; i < checks.length; i++) {
			registerView(checks[i]);
		}

		MyEyeApplication.getInstance().addActivity(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Main resolution and main frame share this path. Spinner values are the resolution number
		// and the frame rate themselves, not list positions.
		switch (parent.getId()) {
		case R.id.sp_main_resolution:
		case R.id.sp_main_frame:
			int main_resolution_index = getViewValue(R.id.sp_main_resolution);
			int main_frame_index = getViewValue(R.id.sp_main_frame);
			boolean main_resolution_change = (mainResolution != main_resolution_index)
					|| (mainFrame != main_frame_index);
			// Unchanged values mean the event came from a programmatic setViewValue or a reselect,
			// so the sub-stream is left alone.
			if (main_resolution_change) {
				mainResolution = main_resolution_index;
				mainFrame = main_frame_index;
			} else {
				break;
			}
			long max_encode_power = maxEncodePower;

			// This is the budget left for the sub-stream. For example, maxEncodePower 55000000
			// with 1080P (2073600) at 25 fps leaves 3160000. That fits CIF (101376) at 25 fps,
			// costing 2534400, but not D1 (405504) at 25 fps, costing 10137600.
			long MAIN_RESOLUTION_PIXELS_FRAME = calcRemainingPower(
					max_encode_power, main_resolution_index, main_frame_index);
			int main_resolution_combine = getCombMask(main_resolution_index);

			int old_sub_resolution_index = getViewValue(R.id.sp_sub_resolution);
			int old_sub_frame_index = getViewValue(R.id.sp_sub_frame);
			long old_filter_resolution = filterResolutionMask(
					MAIN_RESOLUTION_PIXELS_FRAME, old_sub_frame_index,
					main_resolution_combine);
			// The current sub resolution is kept when the main resolution still allows it and its
			// cost at the current sub rate is strictly below the remaining budget.
			if (old_filter_resolution >= (1L << old_sub_resolution_index)) {
				if (0 != (old_filter_resolution & (1L << old_sub_resolution_index))) {
					long old_remaining = MAIN_RESOLUTION_PIXELS_FRAME;
					long old_sub_need = (long) getResolutionPixels(old_sub_resolution_index) * old_sub_frame_index;
					if (old_remaining > old_sub_need) {
						return;
					}
				}
			}
			// Otherwise the sub list is rebuilt with every allowed resolution that fits at 1 fps.
			long filter_sub_resolution_max = filterResolutionMask(
					MAIN_RESOLUTION_PIXELS_FRAME, 1,
					main_resolution_combine);

			setResolutionOptions(R.id.sp_sub_resolution,
					filter_sub_resolution_max);

			// The filter does not depend on i, so the first set bit is selected: the lowest
			// resolution number that fits at the current sub rate, not the fewest pixels.
			for (int i = 0; i < maxResolutionBits; i++) {
				long sub_resolution_bit = (1L << i);
				long filter_resolution = filterResolutionMask(
						MAIN_RESOLUTION_PIXELS_FRAME, old_sub_frame_index,
						main_resolution_combine);
				if (0 != (filter_resolution & sub_resolution_bit)) {
					setViewValue(R.id.sp_sub_resolution, i);
					return;
				}
			}

			// When nothing fits at the current sub rate, rates are tried from maxFps down. The
			// first rate at which any resolution fits rebuilds the frame list as 1 up to that rate
			// and selects the rate; if no rate fits, nothing more changes.
			for (int i = maxFps; i > 0; i--) {
				long filter_resolution = filterResolutionMask(
						MAIN_RESOLUTION_PIXELS_FRAME, i,
						main_resolution_combine);
				for (int j = 0; j < maxResolutionBits; j++) {
					long sub_resolution_bit = (1L << j);
					if (0 != (filter_resolution & sub_resolution_bit)) {
						setViewValue(R.id.sp_sub_resolution, j);
						setFrameOptions(R.id.sp_sub_frame, i);
						setViewValue(R.id.sp_sub_frame, i);
						return;
					}
				}
			}
			break;
		case R.id.sp_sub_resolution:
			// 子码流不修改主码流
			int main_resolution_index2 = getViewValue(R.id.sp_main_resolution);
			int main_frame_index2 = getViewValue(R.id.sp_main_frame);
			long max_encode_power2 = maxEncodePower;

			long MAIN_RESOLUTION_PIXELS_FRAME2 = calcRemainingPower(
					max_encode_power2, main_resolution_index2, main_frame_index2);
			int main_resolution_combine2 = getCombMask(main_resolution_index2);

			int old_sub_resolution_index2 = getViewValue(R.id.sp_sub_resolution);
			int old_sub_frame_index2 = getViewValue(R.id.sp_sub_frame);
			long old_filter_resolution2 = filterResolutionMask(
					MAIN_RESOLUTION_PIXELS_FRAME2, old_sub_frame_index2,
					main_resolution_combine2);
			long old_sub_resolution_bit2 = (1L << old_sub_resolution_index2);
			// A new sub resolution that fits at the current sub rate is accepted as it is.
			if (0 != (old_filter_resolution2 & old_sub_resolution_bit2)) {
				break;
			}
			int max_sub_frame_index2 = 0;
			boolean sub_frame_found = false;
			// Otherwise the highest rate from maxFps down at which it fits is taken. When no rate
			// fits, the frame list is left as it is.
			for (int i = maxFps; i > 0; i--) {
				long filter_resolution2 = filterResolutionMask(
						MAIN_RESOLUTION_PIXELS_FRAME2, i,
						main_resolution_combine2);
				if (0 != (filter_resolution2 & old_sub_resolution_bit2)) {
					max_sub_frame_index2 = i;
					sub_frame_found = true;
					break;
				}
			}
			if (!sub_frame_found) {
				break;
			}
			setFrameOptions(R.id.sp_sub_frame, max_sub_frame_index2);
			setViewValue(R.id.sp_sub_frame, max_sub_frame_index2);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Options are rebuilt on touch-down, before the spinner opens its list, so each list
		// reflects the budget at that moment. Returning false afterwards lets the spinner handle
		// the touch itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.sp_main_resolution: {
				long max_encode_power = maxEncodePower;
				// Main options first reserve one frame of the smallest sub resolution
				// (mainResolutionIndex), then keep the device-supported resolutions that fit at
				// the current main rate. While mainResolutionIndex is -1, getResolutionPixels
				// charges D1's pixels for the reservation.
				long MAIN_RESOLUTION_PIXELS_FRAME = calcRemainingPower(
						max_encode_power, mainResolutionIndex, 1);
				long resolution_mask = getResolutionMaskValue();
				long filter_resolution = filterResolutionMask(
						MAIN_RESOLUTION_PIXELS_FRAME,
						getViewValue(R.id.sp_main_frame), resolution_mask);
				if (filter_resolution >= 0) {
					setResolutionOptions(R.id.sp_main_resolution,
							filter_resolution);
				} else {
					// 数据异常
					Toast.makeText(DevEncodeSettingActivity.this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.sp_main_frame:
				// Finds the highest main rate, up to maxFps, at which the current main resolution
				// fits after the same reservation.
				int max_frame_index = findMaxFrame(calcRemainingPower(
						maxEncodePower, mainResolutionIndex, 1),
						getViewValue(R.id.sp_main_resolution));
				if (max_frame_index >= 0) {
					setFrameOptions(R.id.sp_main_frame, max_frame_index);
				} else {
					// 数据异常
					Toast.makeText(DevEncodeSettingActivity.this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sp_sub_resolution:
				// 扣除主码流后的可用编码能力
				int main_resolution_index = getViewValue(R.id.sp_main_resolution);
				int main_frame_index = getViewValue(R.id.sp_main_frame);
				long remain_encode_power = calcRemainingPower(
						maxEncodePower, main_resolution_index,
						main_frame_index);
				if (remain_encode_power >= 0) {
					// 过滤帧率为1时的分辨率组合
					int combine_resolution = getCombMask(main_resolution_index);
					long filter_resolution = filterResolutionMask(
							remain_encode_power, 1, combine_resolution);
					if (filter_resolution >= 0) {
						setResolutionOptions(R.id.sp_sub_resolution,
								filter_resolution);

					} else {
						// 数据异常
						Toast.makeText(DevEncodeSettingActivity.this,
								FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 数据异常
					Toast.makeText(DevEncodeSettingActivity.this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sp_sub_frame:
				int main_resolution_index2 = getViewValue(R.id.sp_main_resolution);
				int main_frame_index2 = getViewValue(R.id.sp_main_frame);
				long remain_encode_power2 = calcRemainingPower(
						maxEncodePower, main_resolution_index2,
						main_frame_index2);
				if (remain_encode_power2 >= 0) {
					int sub_resolution = getViewValue(R.id.sp_sub_resolution);
					// Builds the sub frame list from 1 to the highest rate at which the chosen sub
					// resolution fits in what the main stream leaves.
					int max_frame_index2 = findMaxFrame(remain_encode_power2, sub_resolution);
					if (max_frame_index2 >= 0) {
						setFrameOptions(R.id.sp_sub_frame, max_frame_index2);
					} else {
						// 数据异常
						Toast.makeText(DevEncodeSettingActivity.this,FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),Toast.LENGTH_SHORT).show();
					}
				} else {
					// 数据异常
					Toast.makeText(DevEncodeSettingActivity.this,
							FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		// 未处理，下抛
		return false;
	}

	@Override
	public int saveConfig() {
		// Fills mainResolutionIndex if it is still unset, then copies each control into the active
		// encode object. Resolution numbers become device labels through getResolutionLabel, rate
		// and quality spinner values are used directly, and a checkbox value of 1 means true.
		if (mainResolutionIndex == -1) {
			initDefaultResolution();
		}
		if (digitalMode) {
			// 数字通道
			digitalEncode.setResolution(getResolutionLabel(getViewValue(R.id.sp_main_resolution)));
			digitalEncode.setFPS(getViewValue(R.id.sp_main_frame));
			digitalEncode.setAudioEnable(getViewValue(R.id.ck_main_voice) == 1);
			digitalEncode.setQuality(getViewValue(R.id.sp_main_definition));
			digitalEncode.setEX_Resolution(getResolutionLabel(getViewValue(R.id.sp_sub_resolution)));
			digitalEncode.setEX_FPS(getViewValue(R.id.sp_sub_frame));
			digitalEncode.setEX_Quality(getViewValue(R.id.sp_sub_definition));
			digitalEncode.setEX_VideoEnable(getViewValue(R.id.ck_sub_video) == 1);
			// Sub audio can only be on together with sub video; otherwise it is forced off in both
			// the object and the checkbox.
			if (!digitalEncode.isEX_VideoEnable()) {
				digitalEncode.setEX_AudioEnable(false);
				setViewValue(R.id.ck_sub_voice, 0);
			} else {
				digitalEncode.setEX_AudioEnable(getViewValue(R.id.ck_sub_voice) == 1);
			}
		} else {
			encodeSimplify.setResolution(getResolutionLabel(getViewValue(R.id.sp_main_resolution)));
			encodeSimplify.setFPS(getViewValue(R.id.sp_main_frame));
			encodeSimplify.setAudioEnable(getViewValue(R.id.ck_main_voice) == 1);
			encodeSimplify.setQuality(getViewValue(R.id.sp_main_definition));
			encodeSimplify.setEX_Resolution(getResolutionLabel(getViewValue(R.id.sp_sub_resolution)));
			encodeSimplify.setEX_FPS(getViewValue(R.id.sp_sub_frame));
			encodeSimplify.setEX_Quality(getViewValue(R.id.sp_sub_definition));
			encodeSimplify.setEX_VideoEnable(getViewValue(R.id.ck_sub_video) == 1);
			if (!encodeSimplify.isEX_VideoEnable()) {
				encodeSimplify.setEX_AudioEnable(false);
				setViewValue(R.id.ck_sub_voice, 0);
			} else {
				encodeSimplify.setEX_AudioEnable(getViewValue(R.id.ck_sub_voice) == 1);
			}

		}

		if (h264Config != null) {
			h264Config.setSmartH264(getViewValue(R.id.ck_h264) == 1);
		}

		return 0;
	}

	@Override
	public void onConfigParsed(String value, String key) {
		// Runs for each parsed key. The default index is set by the first call that finds mask
		// bits, which requires EncodeCapability or DigitalAbility to have parsed already. Every
		// branch stops when onParse does not return 100.
		if (mainResolutionIndex == -1) {
			initDefaultResolution();
		}
		if (key.equals(simplifyEncodeKey)) {
			if (100 != encodeSimplify.onParse(value, channelCount)) {
				return;
			}
			mainLayout.setVisibility(View.VISIBLE);
			subLayout.setVisibility(View.VISIBLE);
			// Each spinner gets one entry holding the device's current value, and the full lists
			// are built on touch. Rates above maxFps are clamped, so with maxFps 25 a stored 30
			// shows as 25.
			mainResolution = resolutionIndexOf(encodeSimplify.getResolution());
			mainFrame = encodeSimplify.getFPS() <= maxFps ? encodeSimplify.getFPS() : maxFps;
			initSpinner(R.id.sp_main_resolution,
					new String[] { getResolutionName(resolutionIndexOf(encodeSimplify.getResolution())) },
					new int[] { resolutionIndexOf(encodeSimplify.getResolution()) });
			initSpinner(R.id.sp_sub_resolution,
					new String[] { getResolutionName(resolutionIndexOf(encodeSimplify.getEX_Resolution())) },
					new int[] { resolutionIndexOf(encodeSimplify.getEX_Resolution()) });
			initSpinner(R.id.sp_main_frame, new String[] { (encodeSimplify.getFPS() <= maxFps ? encodeSimplify.getFPS() : maxFps) + "" },
					new int[] { encodeSimplify.getFPS() <= maxFps ? encodeSimplify.getFPS() : maxFps });
			initSpinner(R.id.sp_sub_frame,
					new String[] { (encodeSimplify.getEX_FPS() <= maxFps ? encodeSimplify.getEX_FPS() : maxFps) + "" },
					new int[] { encodeSimplify.getEX_FPS() <= maxFps ? encodeSimplify.getEX_FPS() : maxFps });

			// An unknown device label gives index -1, which shows as an empty name.
			setViewValue(R.id.sp_main_resolution, mainResolution);
			setViewValue(R.id.sp_main_frame, mainFrame);

			setViewValue(R.id.sp_main_definition, encodeSimplify.getQuality());
			setViewValue(R.id.ck_main_voice, (encodeSimplify.isAudioEnable() ? 1 : 0));

			setViewValue(R.id.sp_sub_resolution, resolutionIndexOf(encodeSimplify.getEX_Resolution()));
			setViewValue(R.id.sp_sub_frame, encodeSimplify.getEX_FPS() <= maxFps ? encodeSimplify.getEX_FPS() : maxFps);
			setViewValue(R.id.sp_sub_definition, encodeSimplify.getEX_Quality());
			setViewValue(R.id.ck_sub_voice, (encodeSimplify.isEX_AudioEnable() ? 1 : 0));
			setViewValue(R.id.ck_sub_video, (encodeSimplify.isEX_VideoEnable() ? 1 : 0));
		} else if (key.equals(encodeCapabilityKey)) {
			if (100 != encodeAbility.onParse(value, channelCount)) {
				return;
			}

			// These fields feed every later budget calculation; the digital branch sets the same
			// fields for digital channels.
			imageSizePerChannel = encodeAbility.getImageSizePerChannel();
			resolutionMask = encodeAbility.getResolutionMask();
			exImageSizePerChannelEx = encodeAbility
					.getExImageSizePerChannelEx();
			combResolutionMask = encodeAbility.getComb_ResolutionMask();
			maxEncodePower = encodeAbility.getMaxEncodePowerPerChannel();
		} else if (key.equals(systemFunctionKey)) {
			if (100 != systemFunctionAbility.onParse(value)) {
				return;
			}
			smartH264Supported = systemFunctionAbility.getSmartH264();
			// When smart H.264 is unsupported, its config is taken out of the config list and the
			// h264 row stays hidden.
			if (smartH264Supported) {
				// 支持H264选择
				h264Layout.setVisibility(View.VISIBLE);
			} else {
				// 不支持H264选择
				removeConfig(smartH264Config);
			}

		} else if (key.equals(smartH264Key)) {
			if (100 != h264Config.onParse(value, channelCount)) {
				return;
			}
			boolean smart264 = h264Config.getSmartH264();
			setViewValue(R.id.ck_h264, smart264);
		} else if (key.equals("NetUse.DigitalAbility")) {
			// Digital mode needs a successful parse with encoding enabled. Otherwise the encode
			// config is removed, loading is dismissed, and the not-supported notice appears unless
			// SystemFunction has set smartH264Supported.
			if(100 == digitalAbility.onParse(value, digitalAbilityConfig.channel) && digitalAbility.isEncodeEnable()) {
				// 数字通道
				digitalMode = true;
				imageSizePerChannel = digitalAbility.getImageSizePerChannel();
				resolutionMask = digitalAbility.getResolutionMask();
				exImageSizePerChannelEx = digitalAbility.getExImageSizePerChannelEx();
				combResolutionMask = digitalAbility.getComb_ResolutionMask();
				maxEncodePower = digitalAbility.getMaxEncodePowerPerChannel();
			} else {
				removeConfig(digitalEncodeConfig);
				LoadingDialog.dismiss();
				if(!smartH264Supported) {
					findViewById(R.id.TxtNotSupport).setVisibility(View.VISIBLE);
				}
			}
		} else if (key.equals("NetUse.DigitalEncode")) {
			// Mirrors the Simplify.Encode branch, but uses the digital encode object.
			if(100 == digitalEncode.onParse(value, digitalEncodeConfig.channel)) {
				mainLayout.setVisibility(View.VISIBLE);
				subLayout.setVisibility(View.VISIBLE);
				mainResolution = resolutionIndexOf(digitalEncode.getResolution());
				mainFrame = digitalEncode.getFPS() <= maxFps ? digitalEncode.getFPS() : maxFps;
				initSpinner(R.id.sp_main_resolution,
						new String[] { getResolutionName(resolutionIndexOf(digitalEncode.getResolution())) },
						new int[] { resolutionIndexOf(digitalEncode.getResolution()) });
				initSpinner(R.id.sp_sub_resolution,
						new String[] { getResolutionName(resolutionIndexOf(digitalEncode.getEX_Resolution())) },
						new int[] { resolutionIndexOf(digitalEncode.getEX_Resolution()) });
				initSpinner(R.id.sp_main_frame, new String[] { (digitalEncode.getFPS() <= maxFps ? digitalEncode.getFPS() : maxFps) + "" },
						new int[] { digitalEncode.getFPS() <= maxFps ? digitalEncode.getFPS() : maxFps });
				initSpinner(R.id.sp_sub_frame,
						new String[] { (digitalEncode.getEX_FPS() <= maxFps ? digitalEncode.getEX_FPS() : maxFps) + "" },
						new int[] { digitalEncode.getEX_FPS() <= maxFps ? digitalEncode.getEX_FPS() : maxFps });

				setViewValue(R.id.sp_main_resolution, mainResolution);
				setViewValue(R.id.sp_main_frame, mainFrame);

				setViewValue(R.id.sp_main_definition, digitalEncode.getQuality());
				setViewValue(R.id.ck_main_voice, (digitalEncode.isAudioEnable() ? 1 : 0));

				setViewValue(R.id.sp_sub_resolution, resolutionIndexOf(digitalEncode.getEX_Resolution()));
				setViewValue(R.id.sp_sub_frame, digitalEncode.getEX_FPS() <= maxFps ? digitalEncode.getEX_FPS() : maxFps);
				setViewValue(R.id.sp_sub_definition, digitalEncode.getEX_Quality());
				setViewValue(R.id.ck_sub_voice, (digitalEncode.isEX_AudioEnable() ? 1 : 0));
				setViewValue(R.id.ck_sub_video, (digitalEncode.isEX_VideoEnable() ? 1 : 0));
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	/**
	 * Returns the budget left after the main stream, computed as pixels times frame rate; it is
	 * negative when the main stream alone exceeds the budget, which the touch handlers check. The
	 * product is int arithmetic: the largest entry at 30 fps gives 360000000.
	 */
	public long calcRemainingPower(long max_encode_power, int main_resultion,
			int main_frame) {
		return max_encode_power - getResolutionPixels(main_resultion)
				* main_frame;
	}

	/**
	 * The fallback narrows resolutionMask to int, so only its low 32 bits remain, and a set bit 31
	 * makes the value negative.
	 */
	public long getResolutionMaskValue() {
		if (imageSizePerChannel == 0) {
			// 兼容
			return (int) (resolutionMask);
		} else {
			return imageSizePerChannel;
		}
	}

	/**
	 * Tries rates from maxFps down to 0 and returns the first whose cost fits the budget. It
	 * returns 0 when only zero fits and -1 only for a negative budget. For example, CIF (101376)
	 * within 3160000 gives 25 when maxFps is 25.
	 */
	public int findMaxFrame(long resolution_pixels_frame, int next_resolution) {
		int next_pixels = getResolutionPixels(next_resolution);
		int max_frame_index = -1;
		for (int k = maxFps; k > -1; k--) {
			if (next_pixels * k <= resolution_pixels_frame) {
				max_frame_index = k;
				break;
			}
		}
		return max_frame_index;
	}

	public String getResolutionName(int index) {
		// An index outside 0–31, such as -1 from resolutionIndexOf, gives an empty name.
		if (index >= 0 && index <= 31) {
			return resolutionNames[index];
		} else {
			// 默认
			return "";
		}
	}

	/**
	 * Keeps each bit of resolution_bits from 0 to 31 whose pixels times next_frame fit within the
	 * budget, so a negative budget yields 0. For example, a budget of 3160000 at 25 fps keeps CIF
	 * but drops D1.
	 */
	public long filterResolutionMask(long resolution_pixels_frame,
			int next_frame, long resolution_bits) {
		long resolution_mask = 0;
		for (int i = 0; i <= 31; i++) {
			long bit = 1L << i;
			if ((0 != (resolution_bits & bit))) {
				// 支持此分辨率
				int bit_pixels = getResolutionPixels(i);
				if ((bit_pixels * next_frame) <= resolution_pixels_frame) {
					// 容许此分类率
					resolution_mask |= bit;
				}
			}
		}
		return resolution_mask;
	}

	public int getResolutionPixels(int resolution_index) {
		// An out-of-range index, including -1 from resolutionIndexOf or an unset
		// mainResolutionIndex, costs the same as D1.
		if (resolution_index >= 0 && resolution_index <= 31) {
			return resolutionPixels[resolution_index];
		} else {
			// 默认
			return resolutionPixels[0];
		}
	}

	/**
	 * Combination mask of sub-stream resolutions allowed next to the given main resolution. The
	 * first two characters of the exImageSizePerChannelEx entry are dropped and the rest is read
	 * as hex, so "0x80" gives 128. A missing, short or zero entry falls back to
	 * combResolutionMask, and optString returns "" for an index past the end of the array.
	 * Long.parseLong throws on non-hex text; the value is narrowed to int, so bit 31 is kept.
	 */
	public int getCombMask(int main_resolution) {
		String combmast_str = null;
		if (exImageSizePerChannelEx != null) {
			combmast_str = exImageSizePerChannelEx.optString(main_resolution);
		}
		int combine_resolution = 0;
		if ((combmast_str != null && combmast_str.length() > 2)) {
			String sub = combmast_str.substring(2, combmast_str.length());
			combine_resolution = (int) Long.parseLong(sub, 16);
		}
		if (combine_resolution == 0) {
			combine_resolution = (int) combResolutionMask;
		}
		return combine_resolution;
	}

	/**
	 * Gives the device label for a resolution number and is the inverse of resolutionIndexOf; any
	 * number outside 1–31, including -1, becomes D1.
	 */
	public String getResolutionLabel(int resolutionNumber) {
		switch (resolutionNumber) {
		case 1:
			return "HD1";
		case 2:
			return "BCIF";
		case 3:
			return "CIF";
		case 4:
			return "QCIF";
		case 5:
			return "VGA";
		case 6:
			return "QVGA";
		case 7:
			return "SVCD";
		case 8:
			return "QQVGA";
		case 9:
			return "ND1";
		case 10:
			return "650TVL";
		case 11:
			return "720P";
		case 12:
			return "1_3M";
		case 13:
			return "UXGA";
		case 14:
			return "1080P";
		case 15:
			return "WUXGA";
		case 16:
			return "2_5M";
		case 17:
			return "3M";
		case 18:
			return "5M";
		case 19:
			return "1080N";
		case 20:
			return "4M";
		case 21:
			return "6M";
		case 22:
			return "8M";
		case 23:
			return "12M";
		case 24:
			return "4K";
		case 25:
			return "720N";
		case 26:
			return "WSVGA";
		case 27:
			return "NHD";
		case 28:
			return "3M_N";
		case 29:
			return "4M_N";
		case 30:
			return "5M_N";
		case 31:
			return "4K_N";
		case 0:
		default:
			return "D1";
		}
	}

	/**
	 * Matches device labels exactly and case-sensitively. Unknown text returns -1, and a null
	 * argument throws NullPointerException.
	 */
	public static final int resolutionIndexOf(String str) {
		if (str.equals("D1")) {
			return 0;
		} else if (str.equals("HD1")) {
			return 1;
		} else if (str.equals("BCIF")) {
			return 2;
		} else if (str.equals("CIF")) {
			return 3;
		} else if (str.equals("QCIF")) {
			return 4;
		} else if (str.equals("VGA")) {
			return 5;
		} else if (str.equals("QVGA")) {
			return 6;
		} else if (str.equals("SVCD")) {
			return 7;
		} else if (str.equals("QQVGA")) {
			return 8;
		} else if (str.equals("ND1")) {
			return 9;
		} else if (str.equals("650TVL")) {
			return 10;
		} else if (str.equals("720P")) {
			return 11;
		} else if (str.equals("1_3M")) {
			return 12;
		} else if (str.equals("UXGA")) {
			return 13;
		} else if (str.equals("1080P")) {
			return 14;
		} else if (str.equals("WUXGA")) {
			return 15;
		} else if (str.equals("2_5M")) {
			return 16;
		} else if (str.equals("3M")) {
			return 17;
		} else if (str.equals("5M")) {
			return 18;
		} else if (str.equals("1080N")) {
			return 19;
		} else if (str.equals("4M")) {
			return 20;
		} else if (str.equals("6M")) {
			return 21;
		} else if (str.equals("8M")) {
			return 22;
		} else if (str.equals("12M")) {
			return 23;
		} else if (str.equals("4K")) {
			return 24;
		} else if (str.equals("720N")) {
			return 25;
		} else if (str.equals("WSVGA")) {
			return 26;
		} else if (str.equals("NHD")) {
			return 27;
		} else if (str.equals("3M_N")) {
			return 28;
		} else if (str.equals("4M_N")) {
			return 29;
		} else if (str.equals("5M_N")) {
			return 30;
		} else if (str.equals("4K_N")) {
			return 31;
		} else {
			return -1;
		}
	}
}

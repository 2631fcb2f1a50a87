/*
 * Runs the two third-party sign-in flows. Facebook reports back through a CallbackManager, which
 * the host activity must feed from onActivityResult. WeChat answers asynchronously to a static
 * slot that remembers which helper asked last. Call setCallback before either login and
 * initFacebookSdk before loginFacebook. Call release when the activity ends, so the static slot
 * and the SDK registrations are dropped.
 */
package common.app.core.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Collections;

/**
 * Logs in through WeChat or Facebook and hands the user's id (and the Facebook token) to the
 * callback, which logs in to the account server with it. The WeChat answer comes to the app's
 * WeChat entry activity, which passes it on with onWechatResponse.
 */
public class LoginHelper {

    /**
     * Receives successful logins only; cancels, errors and refused authorisations never reach it.
     */
    public interface LoginCallback {
        void onWechatLogin(String openId);

        void onFacebookLogin(String openId, String accessToken);
    }

    /**
     * The helper waiting for a WeChat answer.
     */
    private static LoginHelper wechatWaiting;

    public Activity activity;
    public LoginCallback callback;
    /**
     * Created on the first loginFacebook and reused after that, so the Facebook callback is
     * registered only once per helper.
     */
    public CallbackManager callbackManager;
    /**
     * Created on the first loginWeixin with the app id read at that time; later calls reuse it.
     */
    public IWXAPI wxApi;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void initFacebookSdk() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    public void loginFacebook(Activity activity) {
        // The Facebook answer reaches this manager only through handleActivityResult, so the
        // activity's onActivityResult must forward to it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // The callback field is read when the answer arrives, so a callback set after
                    // loginFacebook is still reached.
                    AccessToken token = result.getAccessToken();
                    if (callback != null) {
                        callback.onFacebookLogin(token.getUserId(), token.getToken());
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
        }
        // Asks only for the public profile permission.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Asks WeChat for the user's authorisation; the app id is the manifest meta-data WX_APP_ID.
     */
    public void loginWeixin(Activity activity) {
        String appId;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            appId = info.metaData == null ? null : info.metaData.getString("WX_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, nothing is sent and no helper is marked as
            // waiting.
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
            wxApi.registerApp(appId);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The package name goes out as the request's state.
        req.state = activity.getPackageName();
        // Set before sending, because the answer arrives at the entry activity rather than here
        // and must find this helper; a later login from another helper replaces it.
        wechatWaiting = this;
        wxApi.sendReq(req);
    }

    /**
     * WeChat's answer to loginWeixin; a granted authorisation logs in with its code.
     */
    public static void onWechatResponse(BaseResp resp) {
        LoginHelper helper = wechatWaiting;
        // The slot is cleared before the checks, so one request's answer is used at most once and
        // a second answer is dropped.
        wechatWaiting = null;
        if (helper != null && helper.callback != null && resp.errCode == BaseResp.ErrCode.ERR_OK
                && resp instanceof SendAuth.Resp) {
            helper.callback.onWechatLogin(((SendAuth.Resp) resp).code);
        }
    }

    /**
     * Before the first loginFacebook there is no manager, and the call does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        // Clears the slot only if this helper is the one waiting, so another helper's pending
        // WeChat login is left intact.
        if (wechatWaiting == this) {
            wechatWaiting = null;
        }
        if (wxApi != null) {
            wxApi.detach();
        }
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }
}

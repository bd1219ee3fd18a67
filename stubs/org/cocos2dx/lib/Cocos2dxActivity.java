// Stand-in for the Cocos2d-x engine: the activity base class; calls into the script layer are logged.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The script-facing methods the app implements are abstract here. Calls that go to the script
 * layer write one log line each: the method name, then the arguments, separated by single spaces,
 * e.g. "dispatchCustomStringEvent NATIVE.APP.SET.USER.AGE ONERROR".
 */
public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static final String DEFAULT_ENVIRONMENT_NAME = "production";
    private static final String DEFAULT_ENVIRONMENT_TYPE = "prod";

    private static Context sContext = null;

    /** The URL the app was opened with, as the script layer reads it. */
    protected String openAppUrl;

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the engine's onCreate, this loads no native game library, so no engine code runs
        // behind the view.
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mGLSurfaceView = onCreateView();
        frameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());

        // The splash screen lies over the game view.
        getLayoutInflater().inflate(getSplashScreenLayout(), frameLayout, true);

        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) {
            sContext = null;
        }
        Cocos2dxHelper.onActivityDestroyed(this);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        // Unlike the engine, which gives its view an EGL configuration chooser built from the
        // game's context attributes, this sets none.
        return new Cocos2dxGLSurfaceView(this);
    }

    public void setOpenUrl(String url) {
        openAppUrl = url;
        toScript("setOpenUrl", url);
    }

    public void setKeepScreenOn(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /** The build's default environment name. */
    public String getEnvironmentName() {
        return DEFAULT_ENVIRONMENT_NAME;
    }

    /** The build's default environment type. */
    public String getEnvironmentType() {
        return DEFAULT_ENVIRONMENT_TYPE;
    }

    // ---- Calls to the script layer: logged ----

    public void dispatchCustomEvent(String event) {
        toScript("dispatchCustomEvent", event);
    }

    public void dispatchCustomStringEvent(String event, String value) {
        toScript("dispatchCustomStringEvent", event, value);
    }

    public void setAppSetId(String appSetId) {
        toScript("setAppSetId", appSetId);
    }

    public void setMarketingId(String marketingId) {
        toScript("setMarketingId", marketingId);
    }

    public void keyboardHeightRecieved(int height) {
        toScript("keyboardHeightRecieved", height);
    }

    public void dispatchViewRectChanged() {
        toScript("dispatchViewRectChanged");
    }

    public void notificationTokenRecieved(String token) {
        toScript("notificationTokenRecieved", token);
    }

    /** The purchase result for the script. */
    public void purchaseItemCallback(int responseCode, String orderId) {
        toScript("purchaseItemCallback", responseCode, orderId);
    }

    private static void toScript(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        Log.i(TAG, line.toString());
    }

    // ---- Called by the script layer: implemented by the app ----

    public abstract void getPushToken();

    public abstract String getPendingPushTrack();

    public abstract void trackFirebaseEvent(String event, String params);

    public abstract void trackSingularEvent(String event, String value, String params);

    public abstract void retrieveOfferInfo(String sku);

    public abstract String getOfferCurrency();

    public abstract String getOfferValue();

    public abstract void purchaseItem(String skuId, String extData);

    public abstract void initFBSDK(String appId, String appSecret);

    public abstract void setUserName(String username);

    public abstract void reportJSError(String ex, String url, int line);

    public abstract void reportNonFatalError(String ex, String stack);

    public abstract void sendFirebaseLog(String message);

    public abstract void setFirebaseCustomKeys(String key, String value);

    public abstract void finishTransaction(String orderId);

    public abstract String getTransactionInfo(String orderId);

    public abstract String getTransactionsList();

    public abstract void requestTransactions();

    public abstract void environmentUpdated(String envName, String envType);

    public abstract void setDeviceOrientation(int orientation);

    public abstract void enablePushMessaging();

    public abstract void disablePushMessaging();

    public abstract String getCurrentNetworkState();

    public abstract void terminateApplication();

    public abstract boolean getNotificationEnabled();

    public abstract void loadRewardVideo(String adId);

    public abstract void showRewardVideo(String adId, String params);

    public abstract void loadInterstitial(String adId);

    public abstract void showInterstitial(String adId, String params);

    public abstract void copyTextToClipboard(String text);

    public abstract String getPlatformCountryCode();

    protected abstract int getSplashScreenLayout();
}

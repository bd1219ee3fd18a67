/*
 * Runs the Cocos2d-x game as its Android activity and acts as the native side of the script
 * bridge. Overridden methods take calls from the script, and results go back as named events
 * through dispatchCustomEvent and dispatchCustomStringEvent, often from asynchronous callbacks.
 * Values such as the offer price, the App Set ID and the pending push track are stored first, so
 * the script can read them when the event arrives. onCreate sets up the install referrer, the push
 * preference, device IDs, billing helpers, broadcast receivers and the ad and tracking adapters,
 * but only for the task's root activity. onDestroy releases what was created and then kills the
 * process.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dratatro.lts.facebook.Facebook;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvafen.empire88slots.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.localNotification.NotificationScheduler;
import org.cocos2dx.javascript.network.NetworkStateReceiverWrapper;
import org.cocos2dx.javascript.network.NetworkStateSubscriber;
import org.cocos2dx.javascript.tracker.SingularAdapter;
import org.cocos2dx.javascript.util.PurchaseHelper;
import org.cocos2dx.javascript.util.PurchaseHelperListener;
import org.cocos2dx.javascript.util.TransactionRetrieveHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.JSError;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushTokenReceiver is built with this activity in onCreate, and onTokenReceived is the listener
 * entry that forwards a token to notificationTokenRecieved.
 */
public class AppActivity extends Cocos2dxActivity implements PushTokenListener {
    protected Cocos2dxGLSurfaceView glSurfaceView;
    /**
     * Set in onCreate and replaced by environmentUpdated. getUserIdPrefix reads both, so they must
     * be set before setUserName or environmentUpdated runs.
     */
    public String envName;
    public String envType;

    /**
     * Preference key for the stored referrer. Any non-null value, including the empty string
     * written when the feature is unsupported, stops initInstallReferrerClient from querying
     * again.
     */
    public static final String INSTALL_REFERRER_PARAMS = "installReferrerParams";
    /**
     * Preference that holds GCM_STATUS_ENABLED or GCM_STATUS_DISABLED. getGcmStatus treats a
     * missing value as enabled.
     */
    public static final String GCM_STATUS_KEY = "gcmStatus";
    public static final String GCM_STATUS_ENABLED = "gcmEnabled";
    public static final String GCM_STATUS_DISABLED = "gcmDisabled";
    /**
     * Broadcast action that pushTokenReceiver listens for. The receiver is registered as not
     * exported.
     */
    public static final String SENT_TOKEN_TO_SERVER = "com.norvafen.e88s.sentTokenToServer";
    /**
     * The envType value for which getUserIdPrefix adds no prefix to user ids.
     */
    private static final String PRODUCTION_ENV_TYPE = "prod";

    /**
     * A single worker thread runs every sendFirebaseLog call, so log lines reach Crashlytics in
     * the order they were submitted and the caller is never blocked.
     */
    private final ExecutorService firebaseLogExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created only when no referrer is stored yet. The connection is ended after the first setup
     * response and again in onDestroy.
     */
    private InstallReferrerClient referrerClient;

    private static final int RC_REQUEST = 10001;
    private static final String TAG = "AppActivity";

    /**
     * Billing helper created in setupIAPOnCreate and nulled in onDestroy. The purchase, offer and
     * transaction methods call it directly, so they depend on onCreate having finished its full
     * setup.
     */
    public PurchaseHelper mHelper;
    /**
     * Holds the purchase list that getTransactionInfo and getTransactionsList read. ready() tells
     * it whether billing setup succeeded.
     */
    private TransactionRetrieveHelper tHelper;


    /**
     * Shared flag read by enablePushMessaging, enableNotifications and
     * handleNotificationPermissionRequest. While it is true, the next attempt that finds
     * notifications off prompts once and then clears the flag, and the stored status is not forced
     * to enabled.
     */
    public static boolean showRequestedPermissionPrompt = false;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the notification prompt.
     */
    private static final int RC_NOTIFICATION = 10099;
    PushTokenReceiver pushTokenReceiver;
    NetworkStateReceiverWrapper networkStateReceiver;
    private SingularAdapter singularAdapter;
    private AdMobAdapter adMobAdapter = null;

    /**
     * Static, so a push payload parsed during onCreate survives until the script pulls it.
     * getPendingPushTrack hands it out once and clears it.
     */
    private static String pendingPushTrack;

    /**
     * Filled by retrieveOfferInfo just before PURCHASE_OFFER_INFO_RETREIVED is dispatched. It
     * stays null until the first lookup completes.
     */
    private String offerValue;
    private String offerCurrency;

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // An app targeting Android 14 must pass an export flag when registering for non-system
        // broadcasts, or registration throws. This override passes RECEIVER_EXPORTED in that case
        // and uses the two-argument form otherwise. onCreate's network receiver is registered
        // through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return super.registerReceiver(receiver, filter, RECEIVER_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the task-root check, so a push payload in the intent is still recorded even
        // when the rest of setup is skipped.
        parseIntentData(getIntent());

        if (!isTaskRoot()) {
            // Another instance of the root activity was launched into an existing task, so skip the setup
            return;
        }

        // Starts the asynchronous referrer lookup. Its result arrives later and is announced by
        // NATIVE.STARTUP_URL.CHANGED.
        initInstallReferrerClient();
        envName = getEnvironmentName();
        envType = getEnvironmentType();
        Log.d(TAG, "Current environment name: " + envName + " type: " + envType);

        // Gives the stored push status its first value from the current channel state. Once a
        // value exists, later launches keep it.
        processGcmStatus();
        getAppSetID();

        setKeepScreenOn(true);

        // Billing setup finishes asynchronously, and tHelper learns the outcome through ready().
        setupIAPOnCreate();

        retrieveAdvertisingID();

        IntentFilter iFilter = new IntentFilter(SENT_TOKEN_TO_SERVER);
        pushTokenReceiver = new PushTokenReceiver(this);
        // The ContextCompat form with RECEIVER_NOT_EXPORTED leaves this receiver unexported,
        // unlike the network receiver registered below.
        ContextCompat.registerReceiver(getContext(), pushTokenReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateReceiver = new NetworkStateReceiverWrapper();
        networkStateReceiver.subscribe(new NetworkStateSubscriber());
        // Goes through the registerReceiver override, so on Android 14 targets this receiver is
        // registered as exported.
        registerReceiver(networkStateReceiver, iFilter);

        singularAdapter = new SingularAdapter(this);
        adMobAdapter = new AdMobAdapter(this);

        // Landscape that follows the sensor is the default until the script calls
        // setDeviceOrientation.
        setSensorLandscape();
        NotificationScheduler.configureNotificationData();

        // Removes every notification this app has posted, so any shown before launch disappear
        // once the game opens.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        Log.d(TAG, "Before age rating");
        Log.d(TAG, "After age rating");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences prefs = getSharedPreferences("NotificationPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both the rationale branch and the granted branch write the same stored flag.
        // handleNotificationPermissionRequest later reads it to choose between prompting again and
        // opening settings.
        if (requestCode == RC_NOTIFICATION) {

            // A true rationale means the user declined but can still be asked. The flag is stored
            // and not-allowed is reported; because the permission is then not granted, the check
            // below also reports disabled.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                editor.putBoolean("isNotificationPermissionGranted", true);
                editor.apply();
                dispatchCustomStringEvent("NATIVE.PERMISSION.STATUS", "not-allowed");
            }

            // Check the result of the permission request
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {

                // Permission granted
                Log.d(TAG, "NOTIFICATION: PERMISSION GRANTED");
                editor.putBoolean("isNotificationPermissionGranted", true);
                editor.apply();
                dispatchCustomStringEvent("NATIVE.PERMISSION.STATUS", "allowed");
                dispatchNotificationState(true);

                // Set the GCM status to enabled
                Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_ENABLED);
            } else {
                // Permission denied
                Log.d(TAG, "NOTIFICATION: PERMISSION DENIED");
                dispatchNotificationState(false);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every result goes to the Facebook wrapper first and then to the base class.
        Facebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Each resource is released only if it was set. onCreate returns early for a non-root
        // activity, and the referrer client is never created once a referrer is stored.
        if (pushTokenReceiver != null) {
            unregisterReceiver(pushTokenReceiver);
            pushTokenReceiver = null;
        }
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver.onDestroy();
            networkStateReceiver = null;
        }
        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
        super.onDestroy();

        if (tHelper != null) tHelper.dispose();

        Log.d(TAG, "Destroying purchase helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        // Ends by killing the process, so destroying this activity also stops the app, including
        // after terminateApplication.
        terminateDefault();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Push taps delivered to the running activity go through the same parsing as the launch
        // intent.
        parseIntentData(intent);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        glSurfaceView = new LTSGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // Runs on every layout pass of the GL view. It reports the keyboard height only when that
        // height is positive, but always reports the view rect change.
        glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                glSurfaceView.getWindowVisibleDisplayFrame(r);

                final int screenHeight = glSurfaceView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // Example: a root height of 2400 with a visible frame from top 0 to bottom 1500
                // gives 900, which is passed to keyboardHeightRecieved. A full-height frame gives
                // 0 and skips the call.
                if (keypadHeight > 0) {
                    keyboardHeightRecieved(keypadHeight);
                }

                dispatchViewRectChanged();
            }
        });

        return glSurfaceView;
    }

    @Override
    public void getPushToken() {
        // Fetches the messaging token asynchronously. On success the token goes to
        // notificationTokenRecieved and, with timezone data, to the script as
        // NATIVE.TRINITY.PUSH_TOKEN. A failed task is only logged, so the script receives no
        // event.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "FirebaseMessaging:getInstanceId failed",
                                    task.getException());
                            return;
                        }

                        // Get the token
                        String token = task.getResult();
                        Log.d(TAG, "FirebaseMessaging:getInstanceId token received: " + token);
                        notificationTokenRecieved(token);
                        dispatchPushToken(token);
                    }
                });
    }

    @Override
    public void onTokenReceived(String s) {
        Log.i(TAG, "onTokenReceived token: " + s);
        notificationTokenRecieved(s);
    }

    /**
     * Acts only on intents whose extras contain google.message_id, which carry a Firebase
     * messaging message id. Any other launch returns at once.
     */
    private void parseIntentData(final Intent intent) {
        Bundle intentBundle = intent.getExtras();
        if (intentBundle == null || intentBundle.get("google.message_id") == null) {
            return;
        }

        // An action extra becomes the startup URL, and the script is told to read it again.
        String action = intentBundle.getString("action");
        if (action != null) {
            setOpenUrl(action);
            dispatchCustomEvent("NATIVE.STARTUP_URL.CHANGED");
        }

        // otrack may be absent; dispatchPushTrack ignores null.
        String pushTrack = intentBundle.getString("otrack");
        dispatchPushTrack(pushTrack);
    }

    /**
     * Formats a UTC offset as a sign, two-digit hours, a colon and two-digit minutes. For
     * -19800000 ms, offsetMinutes is -330, the sign becomes '-' and the value 330, which gives 5
     * hours and 30 minutes, so the result is "-05:30". An offset of zero gives "+00:00".
     */
    private String getGmtOffsetString(int offsetMillis) {
        // Integer division truncates toward zero, so any seconds within the offset are dropped.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        builder.append(':');
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits but never truncates. With count 2, the value 7 gives
     * "07" and 123 gives "123".
     */
    private void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Sends the token as JSON with the keys token, timezone_id and timezone_offset. The offset is
     * taken for the current time, so any daylight saving time now in effect is included.
     */
    private void dispatchPushToken(String token) {
        JSONObject jObject;
        try {
            jObject = new JSONObject();
            jObject.put("token", token);
            TimeZone timeZone = TimeZone.getDefault();
            Date today = new Date();
            jObject.put("timezone_id", timeZone.getID());
            jObject.put("timezone_offset", getGmtOffsetString(timeZone.getOffset(today.getTime())));
            dispatchCustomStringEvent("NATIVE.TRINITY.PUSH_TOKEN", jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the JSON; nothing is dispatched, so the script must pull it through
     * getPendingPushTrack.
     */
    private void dispatchPushTrack(String pushTrack) {
        if (pushTrack == null) return;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("otrack", pushTrack);
            pendingPushTrack = jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPendingPushTrack() {
        String pushTrack = pendingPushTrack;
        pendingPushTrack = null;
        return pushTrack;
    }

    @Override
    public void trackFirebaseEvent(String event, String params) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // params is a JSON string, converted to a Bundle before logging.
        Bundle bundle = Cocos2dxHelper.JSON2Bundle(params);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void trackSingularEvent(String event, String value, String params) {
        Log.i(TAG, String.format("trackSingularEvent event: '%s', params: '%s'", event, params));
        if (singularAdapter != null) {
            singularAdapter.event(event, value, params);
        }
    }

    /**
     * Looks up the price of the purchase's SKUs and reports revenue in whole currency units, so a
     * priceMicro of 1990000 becomes 1.99. finishTransaction calls this on the UI thread after
     * consuming the purchase.
     */
    public void trackRevenue(Purchase purchase) {
        Log.i(TAG, "trackRevenue");
        if (purchase != null) {
            mHelper.retrieveOfferInfo(purchase.getSkus(), (sku, priceMicro, currency) -> {
                if (singularAdapter != null) {
                    singularAdapter.revenue(((double) priceMicro) / 1000000, currency, purchase);
                }
            });
        }
    }

    @Override
    public void retrieveOfferInfo(String sku) {
        // The price is stored as the string form of a double, so 2000000 micros becomes "2.0" and
        // 1990000 becomes "1.99". The script reads it with getOfferValue and getOfferCurrency once
        // PURCHASE_OFFER_INFO_RETREIVED fires.
        mHelper.retrieveOfferInfo(sku, (sku1, priceMicro, currency) -> {
            setOfferValue(String.valueOf(((double) priceMicro) / 1000000));
            setOfferCurrency(currency);
            dispatchCustomEvent("PURCHASE_OFFER_INFO_RETREIVED");
        });
    }


    @Override
    public String getOfferCurrency() {
        return offerCurrency;
    }

    @Override
    public String getOfferValue() {
        return offerValue;
    }

    public void setOfferCurrency(String offerCurrency) {
        this.offerCurrency = offerCurrency;
    }

    public void setOfferValue(String offerValue) {
        this.offerValue = offerValue;
    }

    @Override
    public void purchaseItem(String skuId, String extData) {
        Log.i(TAG, "purchaseItem id: " + skuId + " extData: " + extData);
        // The purchase outcome arrives later through the purchase callback registered in
        // setupIAPOnCreate.
        mHelper.launchPurchaseFlow(this, skuId, extData);
    }

    @Override
    public void initFBSDK(String appId, String appSecret) {
        Facebook.create(appSecret, appId);
        Log.d(TAG, "J: FacebookSdk version: " + Facebook.getSdkVersion());
    }

    @Override
    public void setUserName(String username) {
        // The same id goes to both Crashlytics and Analytics. With a non-prod envType and envName
        // "qa1", user "u42" becomes "qa1#u42"; a prod envType leaves it as "u42".
        String userIdPrefix = getUserIdPrefix();
        Log.i(TAG, String.format("setUserName: name:'%s', environment: '%s'", username, userIdPrefix));

        String userId = userIdPrefix + username;
        FirebaseCrashlytics.getInstance().setUserId(userId);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserId(userId);
    }

    @Override
    public void reportJSError(String ex, String url, int line) {
        Log.e(TAG, String.format("J: reportJSError: '%s', at '%s:%d'", ex, url, line));
        // Wrapping the script error in JSError lets Crashlytics record it as a non-fatal exception
        // that carries the script URL and line.
        FirebaseCrashlytics.getInstance().recordException(new JSError(ex, url, line));
    }

    @Override
    public void reportNonFatalError(String ex, String stack) {
        Log.e(TAG, String.format("J: reportNonFatalError: '%s', at:\n%s", ex, stack));
        FirebaseCrashlytics.getInstance().recordException(new JSError(ex, stack));
    }

    @Override
    public void sendFirebaseLog(String message) {
        firebaseLogExecutor.execute(() -> FirebaseCrashlytics.getInstance().log(message));
    }

    @Override
    public void setFirebaseCustomKeys(String key, String value) {
        Log.d(TAG, String.format("J: setFirebaseCustomKeys: key: %s, value: %s", key, value));
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Creates the billing helper and the transaction helper that depends on it, then starts
     * billing setup. tHelper gets ready(true) only if setup succeeds and mHelper has not been
     * nulled by onDestroy in the meantime.
     */
    private void setupIAPOnCreate() {
        Log.d(TAG, "setupIAPOnCreate called");
        // initiate purchase handler
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmiOrbUAKVMtxYFBhGdKsyClvgc9hiOWxYZZJISbWjw5wrBHugn+E3uDgydx7BiUA+/3CoipWGMGfcWX41ZZ01hUy6EIfCzXjwjTgSxfyngZ8ty+vcenCEuYWxVIj8q7fYOnigd4gSpgoCEu3Pn6jNFNuWjI9HaQ7WAF6HAcsUwzP70/SCa9CZi6SrhSFKixA0C0rxaZBSQTvMfI1ZQP9jrJc9Tf236+VH7l/CyvJUhLLjzzYlvpcwfjRW/7B/1OL1Umm0j+hcPEFJcmhOJrUyrvpsr4kjis/eRr/dnWL/ObiweG4wXWn2UGmjECoT2VJIyzw67fPbLmWakHTHk85IwIDAQAB";

        mHelper = new PurchaseHelper(this, base64EncodedPublicKey);
        tHelper = new TransactionRetrieveHelper(mHelper, this);

        PurchaseHelperListener.PurchaseCallbackListener onIabPurchaseFinishedListener =
                this::purchaseItemCallback;

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new PurchaseHelperListener.BillingSetupListener() {
            @Override
            public void onSetup() {
                tHelper.ready(mHelper != null);
            }

            @Override
            public void onFailure() {
                tHelper.ready(false);
            }
        }, onIabPurchaseFinishedListener);
    }

    public void getAppSetID() {
        // Requests the App Set ID asynchronously. On success it is stored with setAppSetId before
        // NATIVE.ASID_RETRIEVED is dispatched, so the script can read it on the event.
        // Cancellation and failure are only logged.
        AppSetIdClient client = AppSet.getClient(getApplicationContext());
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        Log.d(TAG, "getAppSetID start");
        task.addOnSuccessListener(appSetIdInfo -> {
            int scope = appSetIdInfo.getScope();
            String scopeString = "UNKNOWN";
            // The scope name is used only in the log; any unlisted scope value logs as UNKNOWN.
            switch (scope) {
                case AppSetIdInfo.SCOPE_APP:
                    scopeString = "SCOPE_APP";
                    break;
                case AppSetIdInfo.SCOPE_DEVELOPER:
                    scopeString = "SCOPE_DEVELOPER";
                    break;
            }
            String id = appSetIdInfo.getId();
            Log.d(TAG, String.format("getAppSetID: SUCCESS: id: '%s' scope: '%s' (%d)", id, scopeString, scope));
            setAppSetId(id);
            dispatchCustomEvent("NATIVE.ASID_RETRIEVED");
        });
        task.addOnCanceledListener(() -> {
            Log.d(TAG, "getAppSetID: CANCELLED");
        });

        task.addOnFailureListener(e -> {
            Log.d(TAG, String.format("getAppSetID: ERROR: '%s'", e));
        });
    }

    public void receivedReferrer(String referrerParams) {
        // Uses the same mergeTwoUrls merge as the install-referrer path, then tells the script to
        // reread the startup URL.
        openAppUrl = Cocos2dxHelper.mergeTwoUrls(referrerParams, openAppUrl);
        dispatchCustomEvent("NATIVE.STARTUP_URL.CHANGED");
    }

    @Override
    public void finishTransaction(String orderId) {
        Log.d(TAG, String.format("#A: AppActivity.finishTransaction: %s", orderId));

        // Queries owned purchases asynchronously and consumes the first one whose order id
        // matches, then reports its revenue, both on the UI thread. A failed query or no match
        // does nothing, and no event is sent.
        mHelper.queryInventoryAsync((success, inv) -> {
            if (!success || inv == null) {
                return;
            }
            for (Purchase purchase : inv) {
                if (purchase.getOrderId().equals(orderId)) {
                    // ready, found our transaction
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHelper.consumeAsync(purchase.getPurchaseToken());
                            trackRevenue(purchase);
                        }
                    });
                    break;
                }
            }
        });
    }

    @Override
    public String getTransactionInfo(String orderId) {
        Log.d(TAG, String.format("#A: AppActivity.getTransactionInfo: %s", orderId));
        // Searches whatever purchase list tHelper currently holds. The JSON carries the first SKU,
        // the raw purchase JSON and its signature. An unknown order id or a JSON error falls
        // through to {"invalid": true}.
        for (Purchase purchase : tHelper.getAllPurchases()) {
            if (purchase.getOrderId().equals(orderId)) {
                try {
                    JSONObject out = new JSONObject();
                    out.put("externalId", purchase.getSkus().get(0));
                    out.put("originalJson", purchase.getOriginalJson());
                    out.put("signature", purchase.getSignature());
                    out.put("offerOriginName", "cashier");
                    Log.d(TAG, String.format("#A: AppActivity.getTransactionInfo: found: %s", out.toString()));
                    return out.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "{\"invalid\": true}";
    }

    @Override
    public String getTransactionsList() {
        Log.d(TAG, "#A: AppActivity.getTransactionsList");
        // Joins order ids with commas and no trailing comma: two purchases give "A,B", and none
        // gives an empty string.
        StringBuilder out = new StringBuilder();
        List<Purchase> purchases = tHelper.getAllPurchases();
        for (int i = 0; i < purchases.size(); ++i) {
            out.append(purchases.get(i).getOrderId());
            if (i < purchases.size() - 1) {
                out.append(",");
            }
        }
        return out.toString();
    }

    @Override
    public void requestTransactions() {
        Log.d(TAG, "#A: AppActivity.requestTransactions");
        this.tHelper.request();
    }

    private void retrieveAdvertisingID() {
        Log.i(TAG, "retrieveAdvertisingID called");
        final Context context = getContext();

        // getAdvertisingIdInfo blocks and must not run on the main thread, so a separate thread
        // makes the call. Each caught failure leaves adInfo null, and no marketing id is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException e) {
                    // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                } catch (GooglePlayServicesRepairableException e) {
                    // Google Play services is not available but could be repaired.
                }

                if (adInfo != null) {
                    String id = adInfo.getId();
                    Log.i(TAG, "Retrieved Advertising ID: " + id);
                    setMarketingId(id);
                }
            }
        }).start();
    }

    private void initInstallReferrerClient() {
        // Any stored value skips the query. A non-blank referrer from an OK response is merged
        // into openAppUrl, stored, and signalled to the script. A blank referrer or
        // SERVICE_UNAVAILABLE stores nothing, so the next launch tries again.
        String params = Cocos2dxHelper.getStringForKey(INSTALL_REFERRER_PARAMS,null);
        if (params != null){
            Log.i(TAG, "Install referrer is already filled.");
            return;
        }
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        InstallReferrerStateListener listener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Connection established.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            Log.i(TAG, "Install referrer. referrer URL: " + referrerUrl);
                            if (!referrerUrl.trim().isEmpty()) {
                                // Only if we have actual info from Google
                                openAppUrl = Cocos2dxHelper.mergeTwoUrls(referrerUrl, openAppUrl);

                                Cocos2dxHelper.setStringForKey(INSTALL_REFERRER_PARAMS, referrerUrl);
                                dispatchCustomEvent("NATIVE.STARTUP_URL.CHANGED");
                                Log.i(TAG, "Install referrer. openAppUrl: " + openAppUrl);
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "Cant get install referrer.");
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.i(TAG, "Install Referrer feature is not supported.");
                        //Do not make several requests in case this fails on the first try.
                        Cocos2dxHelper.setStringForKey(INSTALL_REFERRER_PARAMS,"");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.i(TAG, "Install referrer service is unavailable.");
                        break;
                }
                // The connection is closed after any response code, including ones the switch does
                // not list.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        };

        try {
            // A failure to start the connection is recorded in Crashlytics instead of propagating
            // out of onCreate.
            referrerClient.startConnection(listener);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public Boolean isProductionBuild() {
        String installer = getApplicationContext().getPackageManager()
                .getInstallerPackageName("com.norvafen.empire88slots");

        // True only when the recorded installer is the Play Store package, com.android.vending.
        // Any other installer, or none, returns false.
        return installer != null && installer.equals("com.android.vending");
    }

    @Override
    public void environmentUpdated(String envName, String envType) {
        // Leaves everything untouched when both values are unchanged. Otherwise, later setUserName
        // calls use the new prefix.
        if (this.envName.equals(envName) && this.envType.equals(envType)) {
            return;
        }
        Log.d(TAG, "Environment updated to name: " + envName + " type: " + envType);
        this.envName = envName;
        this.envType = envType;
    }

    public String getUserIdPrefix() {
        if (this.envType.equals(PRODUCTION_ENV_TYPE)) {
            return "";
        } else {
            return this.envName + "#";
        }
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        // The current landscape direction is reported before the new orientation is requested.
        // Orientation values other than the three handled cases are ignored.
        detectCurrentOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * Reports "90" or "-90" only while in landscape with the display rotated 90 or 270 degrees.
     * Portrait or any other rotation sends nothing.
     */
    public void detectCurrentOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int mode = getResources().getConfiguration().orientation;
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_90) {
                dispatchCustomStringEvent("LAST_ORIENTATION_DIRECTION", "90");
            } else if (rotation == Surface.ROTATION_270) {
                dispatchCustomStringEvent("LAST_ORIENTATION_DIRECTION", "-90");
            }
        }
    }

    @Override
    protected int getSplashScreenLayout() {
        return R.layout.main;
    }

    @Override
    public void enablePushMessaging() {
        Log.d(TAG, "enablePushMessaging");
        // While a prompt is pending, the stored status is left alone, so
        // onRequestPermissionsResult sets it to enabled only after a grant.
        if (!showRequestedPermissionPrompt) {
            Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_ENABLED);
        }
        enableNotifications();
    }

    @Override
    public void disablePushMessaging() {
        // Only the stored preference changes. System permission and channel settings stay as they
        // are, and getNotificationEnabled then returns false.
        Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_DISABLED);
    }

    @Override
    public String getCurrentNetworkState() {
        return NetworkStateReceiverWrapper.getNetworkState();
    }

    private void processGcmStatus() {
        if (Cocos2dxHelper.getStringForKey(GCM_STATUS_KEY, null) == null) {
            if (isNotificationChannelEnabled(this, LTSFirebaseMessagingService.CHANNEL_ID)) {
                Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_ENABLED);
            } else {
                Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_DISABLED);
            }
        }
    }

    public boolean getGcmStatus()  {
        return GCM_STATUS_ENABLED.equals(Cocos2dxHelper.getStringForKey(GCM_STATUS_KEY, GCM_STATUS_ENABLED));
    }

    public void terminateDefault() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void terminateApplication() {
        finishAndRemoveTask();
    }

    /**
     * Chooses between the system prompt and the settings screen. A pending prompt flag asks once
     * on Android 13+ and clears the flag. Otherwise, an unset stored flag asks. A set flag without
     * a rationale is treated as permanently denied and opens settings, while a rationale allows
     * asking again.
     */
    private void handleNotificationPermissionRequest(String channelId) {
        SharedPreferences prefs = getSharedPreferences("NotificationPrefs", MODE_PRIVATE);
        boolean isPermissionGranted = prefs.getBoolean("isNotificationPermissionGranted", false);

        if (showRequestedPermissionPrompt) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, RC_NOTIFICATION);
            }
            showRequestedPermissionPrompt = false;
        } else {
            if (!isPermissionGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, RC_NOTIFICATION);
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                    Log.d(TAG, "NOTIFICATION: PERMISSION PERMANENTLY DENIED - SENDING TO SETTINGS");
                    dispatchCustomStringEvent("NATIVE.PUSH_PERMISSIONS.ENABLE", "settings");
                    goToNotificationSettings(this, channelId);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Log.d(TAG, "NOTIFICATION: PERMISSION TEMPORARILY DENIED - TRY AGAIN");
                        requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, RC_NOTIFICATION);
                    } else {
                        dispatchCustomStringEvent("NATIVE.PUSH_PERMISSIONS.ENABLE", "settings");
                        goToNotificationSettings(this, channelId);
                    }
                }
            }
        }
    }

    /**
     * Works on the current Cocos activity and answers asynchronously with NATIVE.APP.SET.USER.AGE.
     * The value is a status name, "UNKNOWN" for a null or unmapped status, or "ONERROR" on
     * failure.
     */
    public static void getPlayerAge() {
        Log.d(TAG, "Triggered get player age");
        AgeSignalsManager ageSignalsManager =
                AgeSignalsManagerFactory.create(Cocos2dxHelper.getActivity().getApplicationContext());

        Task<AgeSignalsResult> ageSignalsResultTask =
                ageSignalsManager.checkAgeSignals(
                        AgeSignalsRequest.builder()
                                .build());

        ageSignalsResultTask
                .addOnSuccessListener(
                        result -> {
                            // Get the age signal values from the result.
                            Integer userStatus = result.userStatus();
                            String userStatusString = "UNKNOWN";
                            if (userStatus != null) {
                                switch (userStatus) {
                                    case 0:
                                        userStatusString = "VERIFIED";
                                        break;
                                    case 1:
                                        userStatusString = "SUPERVISED";
                                        break;
                                    case 2:
                                        userStatusString = "SUPERVISED_APPROVAL_PENDING";
                                        break;
                                    case 3:
                                        userStatusString = "SUPERVISED_APPROVAL_DENIED";
                                        break;
                                }
                            }
                            // The activity is looked up again inside the callback, and the event
                            // is skipped when none is current.
                            final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                            Log.d(TAG, "Triggered get player age" + userStatusString);
                            if (activity != null) {
                                activity.dispatchCustomStringEvent("NATIVE.APP.SET.USER.AGE", userStatusString);
                            }
                        })
                .addOnFailureListener(e -> {
                    final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                    if (activity != null) {
                        activity.dispatchCustomStringEvent("NATIVE.APP.SET.USER.AGE", "ONERROR");
                    }
                    Log.e(TAG, "AgeCheck error", e);
                });

    }

    /**
     * Notifications count as enabled only when both the app-level switch and the messaging channel
     * are on. channelId stays null when the app-level switch is off, so settings opens the app
     * page instead of the channel page. The RECEIVED event at the end is sent on every path,
     * before any permission prompt is answered.
     */
    private void enableNotifications() {
        boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        String channelId = null;
        if (isEnabled) {
            isEnabled = isNotificationChannelEnabled(this, LTSFirebaseMessagingService.CHANNEL_ID);
            channelId = LTSFirebaseMessagingService.CHANNEL_ID;
        }
        Log.d(TAG, String.format("NOTIFICATIONS: %b", isEnabled));

        if (!isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Ask for notification and then dispatch custom string
                handleNotificationPermissionRequest(channelId);
            } else {
                // Before Android 13 there is no runtime prompt, so unless a prompt was pending,
                // the user is sent to settings and the status is marked enabled. The flag is
                // cleared either way.
                if (!showRequestedPermissionPrompt) {
                    dispatchCustomStringEvent("NATIVE.PUSH_PERMISSIONS.ENABLE","settings");
                    goToNotificationSettings(this, channelId);
                    Cocos2dxHelper.setStringForKey(GCM_STATUS_KEY, GCM_STATUS_ENABLED);
                }
                showRequestedPermissionPrompt = false;
            }
        } else {
            dispatchCustomStringEvent("NATIVE.PUSH_PERMISSIONS.ENABLE", "skip");
        }
        dispatchCustomEvent("NATIVE.PUSH_PERMISSIONS.RECEIVED");
    }

    @Override
    public boolean getNotificationEnabled() {
        // Needs both the stored preference and the system channel state; if either is off, the
        // result is false.
        return getGcmStatus() && isNotificationChannelEnabled(this, LTSFirebaseMessagingService.CHANNEL_ID);
    }

    public void dispatchNotificationState(boolean enabled) {
        dispatchCustomStringEvent("NOTIFICATION.STATE.CHANGED", enabled ? "enabled" : "disabled");
    }

    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        // On Android 8+ with a non-empty id, the channel must exist and have an importance other
        // than NONE, and a missing channel counts as disabled. Below Android 8, or with no id,
        // only the app-level switch counts.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = manager != null ? manager.getNotificationChannel(channelId) : null;
            return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return enabled;
        }
    }

    /**
     * Opens this app's notification settings: the channel's page when a channel id is given, the
     * app's page when it is null.
     */
    public static void goToNotificationSettings(Context context, String channelId) {
        Intent intent;
        if (channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        }
        // Both settings actions read this package extra to know which app's page to open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    private void setSensorLandscape() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void loadRewardVideo(String adId) {
        // Load requests carry no action key. Show requests set action SHOW_ADS and also pass params.
        Bundle bundle = new Bundle();
        bundle.putString("adUnitId", adId);
        Message msg = new Message();
        msg.setData(bundle);
        // adMobAdapter exists only when onCreate ran its full setup as the task root. The same
        // holds for each ad method below.
        adMobAdapter.sendMessage(msg);
    }

    @Override
    public void showRewardVideo(String adId, String params) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", AdMobAdapter.SHOW_ADS);
        bundle.putString("adUnitId", adId);
        // params passes through as the raw string, without parsing.
        bundle.putString("params", params);
        Message msg = new Message();
        msg.setData(bundle);
        adMobAdapter.sendMessage(msg);
    }

    @Override
    public void loadInterstitial(String adId) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", AdMobAdapter.LOAD_INTERSTITIAL_ADS);
        bundle.putString("adUnitId", adId);
        Message msg = new Message();
        msg.setData(bundle);
        adMobAdapter.sendMessage(msg);
    }

    @Override
    public void showInterstitial(String adId, String params) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", AdMobAdapter.SHOW_INTERSTITIAL_ADS);
        bundle.putString("adUnitId", adId);
        bundle.putString("params", params);
        Message msg = new Message();
        msg.setData(bundle);
        adMobAdapter.sendMessage(msg);
    }

    @Override
    public void copyTextToClipboard(final String text) {
        // Posted to the UI thread so callers on any thread can set the clipboard.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        // Each start checks the activity's intent for a dynamic link. A found link is stored with
        // setDeepLinkData before NATIVE.DEEPLINK.RECEIVED fires. The listeners are bound to this
        // activity, so they are removed when it stops.
        super.onStart();
        // Point the intent to dynamic link intent, and get the deep link path.
        try {
            FirebaseApp firebaseApp = null;
            try {
                // getInstance throws IllegalStateException when no default app exists, and this
                // turns that case into null.
                firebaseApp = FirebaseApp.getInstance();
            } catch (IllegalStateException e) {
                // FirebaseApp not initialized
            }

            if (firebaseApp == null) {
                Log.w(TAG, "FirebaseApp not initialized, skipping Dynamic Links");
            } else {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                Log.d(TAG, "Firebase getDynamicLink:onSuccess");
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                }
                                if (deepLink != null) {
                                    String link = deepLink.toString();
                                    Log.d(TAG, "Firebase deep link: " + link);
                                    Cocos2dxHelper.setDeepLinkData(link);
                                    dispatchCustomStringEvent("NATIVE.DEEPLINK.RECEIVED", link);
                                } else {
                                    Log.d(TAG, "Firebase deep link is empty!");
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG, "Firebase getDynamicLink:onFailure", e);
                            }
                        });
            }
        } catch (Exception e) {
            // Any other failure from the lookup is only logged, so onStart still completes.
            Log.e(TAG, "Firebase Dynamic Links failed", e);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getPlatformCountryCode() {
        String countryCode;

        // Android N and later read the first locale in the list, while older versions use the
        // single locale field. The result is empty when the locale has no country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = getApplicationContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            countryCode = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }

        return countryCode;
    }
}

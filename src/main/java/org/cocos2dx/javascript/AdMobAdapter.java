/*
 * Bridges the AdMob SDK to the game's JavaScript layer: commands arrive as Android Messages, and
 * results go back as JSON events through the activity. The handler built in the constructor reads
 * each message's action and calls the matching load or show method for rewarded or interstitial
 * ads. Loaded rewarded ads are cached per ad unit id, while a single interstitial slot is shared
 * by all unit ids, and the SDK callbacks fill and clear both. Each outcome is reported by building
 * an EventBuilder subclass and sending it on the rewarded or interstitial channel. A load is
 * expected before a show, because show reports NOT_LOADED when nothing is cached.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construct it on a thread that has a Looper, because the constructor creates the message handler
 * there and starts SDK initialization at once.
 */
public class AdMobAdapter {
    /**
     * Values of the "action" int in a message's data Bundle, dispatched by createMessageHandler.
     */
    public static final int LOAD_ADS = 0;
    public static final int SHOW_ADS = 1;
    public static final int LOAD_INTERSTITIAL_ADS = 2;
    public static final int SHOW_INTERSTITIAL_ADS = 3;
    private static final String PLATFORM = "android";

    private static final String TAG = "AdMobAdapter";
    /**
     * Rewarded ads keyed by the ad unit id they were requested with. An entry exists from a
     * successful load until the ad is dismissed, fails to show, or fails to load again.
     */
    private final Map<String, RewardedAd> mRewardedAdMap = new HashMap<>();
    private AppActivity activity;
    /**
     * Shared by all rewarded units. showRewardVideo clears it, the earned-reward callback sets it,
     * and dismissal reads it to pick REWARDED or NOT_REWARDED.
     */
    private boolean isRewarded;
    private Handler handler;
    /**
     * Sentinel meaning "no error code". buildJSONObject omits the "code" key while a builder's
     * code still equals it, so a real error code of -1 would also be left out.
     */
    int ER_NONE = -1;
    /**
     * The one interstitial slot. It is set by a successful load and cleared on dismissal, on a
     * failure to show, or on a failure to load.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Names reported in the "precisionType" field of PAID events, mapped from the SDK's
     * AdValue.PrecisionType ints by PaidEvent.setPrecisionType.
     */
    public enum PrecisionTypeEnum {
        // The precision type of the ad impression revenue is unknown.
        UNKNOWN,
        // The precision type of the ad impression revenue is an estimate.
        ESTIMATED,
        // The precision type of the ad impression revenue is publisher-provided.
        PUBLISHER_PROVIDED,
        // The precision type of the ad impression revenue is precise.
        PRECISE,
    }

    /**
     * Mediation networks recognised by a substring of an adapter class name. The enum constant
     * name, such as APPLOVIN, is what gets reported as the network.
     */
    public enum SupportMediation {
        UNITY("Unity"),
        IRONSOURCE("IronSource"),
        ADCOLONY("AdColony"),
        APPLOVIN("AppLovin"),
        TAPJOY("Tapjoy"),
        VUNGLE("Vungle"),
        ADMOB("AdMob");

        public final String mediationName;

        SupportMediation(String mediationName) {
            this.mediationName = mediationName;
        }

        /**
         * Returns the first constant, in declaration order, whose mediationName occurs in the
         * class name, and null if none does. The match is case sensitive, so a class name
         * containing "AppLovin" gives APPLOVIN while one containing only "applovin" gives null.
         */
        public static SupportMediation getMediationFromClassName(String className) {
            for (SupportMediation mediation : SupportMediation.values()) {
                if (className.contains(mediation.mediationName)) {
                    return mediation;
                }
            }
            return null;
        }
    }

    public AdMobAdapter(Context context) {
        // Only an AppActivity is kept, because ad loading, showing and event dispatch all go
        // through this field.
        if (context instanceof AppActivity) {
            this.activity = (AppActivity) context;
        } else {
            this.activity = null;
            Log.i(TAG, "Context required instance of AppActivity");
        }

        this.handler = createMessageHandler();

        // Reference the SDK initialization here, right after the handler exists.
        this.initSDK_AndRewardAd();

    }

    /**
     * Queues the message on the handler, so the load or show call runs later on the handler's
     * thread instead of the caller's.
     */
    public void sendMessage(Message msg) {
        this.handler.sendMessage(msg);
    }

    /**
     * Serves a cached ad without a network request: it re-attaches the full-screen and paid
     * callbacks and reports LOADED SUCCESS again. Otherwise it requests a new ad and reports
     * through the load callback.
     */
    public void loadRewardVideo(String adUnitId) {
        Log.i(TAG, "AdMob_: loadRewardVideo ID: " + adUnitId);
        RewardedAd rewardedAd = mRewardedAdMap.get(adUnitId);
        // The cached ad's own unit id must also match the key before it is reused.
        if (rewardedAd != null && rewardedAd.getAdUnitId().equals(adUnitId)) {
            // The callback is attached again on each load so show events use this unit's callback.
            rewardedAd.setFullScreenContentCallback(createFullScreenContentCallback(adUnitId));
            AdapterResponseInfo adapterResponse = mRewardedAdMap
                    .get(adUnitId)
                    .getResponseInfo()
                    .getLoadedAdapterResponseInfo();
            String mediationNetworkName = getMediationName(adapterResponse);
            Log.d(TAG, "Ad_Mob_: loadRewardVideo ID: " + adUnitId);
            new LoadedEvent(adUnitId, "SUCCESS")
                    .setNetworkName(mediationNetworkName)
                    .send();
            mRewardedAdMap
                    .get(adUnitId)
                    .setOnPaidEventListener(
                            adValue -> new PaidEvent(adUnitId)
                                    .setValueMicros(adValue.getValueMicros())
                                    .setPrecisionType(adValue.getPrecisionType())
                                    .setNetworkName(mediationNetworkName)
                                    .send());
            return;
        }
        // This path runs only when no ad is cached for the unit.
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                activity,
                adUnitId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Stays empty when no adapter response names a supported network, and
                        // buildJSONObject then leaves out the "network" key.
                        String mediationNetworkName = "";

                        ResponseInfo responseInfo = loadAdError.getResponseInfo();
                        if (responseInfo != null) {
                            // Scans adapters in response order and takes the first recognised one.
                            // For example, responses from an unknown adapter followed by an
                            // AppLovin adapter report APPLOVIN.
                            for (AdapterResponseInfo adapterResponseInfo :
                                    responseInfo.getAdapterResponses()) {
                                SupportMediation mediation = SupportMediation.getMediationFromClassName(
                                        adapterResponseInfo.getAdapterClassName());
                                if (mediation != null) {
                                    mediationNetworkName = mediation.toString();
                                    break;
                                }
                            }
                        }
                        new LoadedEvent(adUnitId, "FAILED")
                                .setErrorCode(loadAdError.toString(), loadAdError.getCode())
                                .setNetworkName(mediationNetworkName)
                                .send();


                        Log.d(TAG, loadAdError.getMessage());
                        // Clears any stale entry so a later load starts a fresh request.
                        mRewardedAdMap.remove(adUnitId);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // The ad is stored before the callback is attached, because
                        // createFullScreenContentCallback looks the ad up in the map when its
                        // events fire.
                        mRewardedAdMap.put(adUnitId, ad);
                        mRewardedAdMap.get(adUnitId).setFullScreenContentCallback(createFullScreenContentCallback(adUnitId));
                        AdapterResponseInfo adapterResponse = ad.getResponseInfo().getLoadedAdapterResponseInfo();
                        String mediationNetworkName = getMediationName(adapterResponse);
                        Log.d(TAG, "Ad_Mob_: loadRewardVideo ID: " + adUnitId);
                        new LoadedEvent(adUnitId, "SUCCESS")
                                .setNetworkName(mediationNetworkName)
                                .send();
                        // Each paid impression reports its revenue tagged with the network that
                        // served this load.
                        ad.setOnPaidEventListener(
                                adValue -> new PaidEvent(adUnitId)
                                        .setValueMicros(adValue.getValueMicros())
                                        .setPrecisionType(adValue.getPrecisionType())
                                        .setNetworkName(mediationNetworkName)
                                        .send());
                    }
                }
        );
    }


    /**
     * Shows the cached ad for the unit, or reports STARTED NOT_LOADED when none is cached. The
     * STARTED, CLOSED and error events for a shown ad come from the callback attached at load
     * time.
     */
    public void showRewardVideo(String adUnitId, String params) {
        // Reset before every show so an earlier reward does not carry over into this ad's CLOSED
        // status.
        isRewarded = false;
        Log.i(TAG, "AdMob_: showRewardVideo ID: " + adUnitId);
        RewardedAd rewardedAd = mRewardedAdMap.get(adUnitId);
        if (rewardedAd != null && rewardedAd.getAdUnitId().equals(adUnitId)) {
            rewardedAd.show(
                    activity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            Log.d(TAG, "The user earned the reward.");

                            isRewarded = true;
                            // COMPLETED is sent when the reward is earned, which can come before
                            // the ad is closed.
                            new CompletedEvent(adUnitId, "SUCCESS")
                                    .send();
                        }
                    });
        } else {
            new StartedEvent(adUnitId, "NOT_LOADED")
                    .send();
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Any interstitial already in the slot counts as loaded for whichever unit id is requested, so
     * SUCCESS is reported without a new request.
     */
    public void loadInterstitialAd(String adUnitId) {
        Log.i(TAG, "AdMob_: loadInterstitialAd ID: " + adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        if (mInterstitialAd != null) {
            new LoadedEvent(adUnitId, "SUCCESS")
                    .sendInterstitial();
            return; // Interstitial ad already loaded
        }
        InterstitialAd.load(
                activity,
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.d(TAG, "AdMob_: Interstitial ad loaded.");

                        new LoadedEvent(adUnitId, "SUCCESS")
                                .sendInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, "AdMob_: Failed to load interstitial ad: " + loadAdError.getMessage());
                        new LoadedEvent(adUnitId, "FAILED")
                                .setErrorCode(loadAdError.toString(), loadAdError.getCode())
                                .sendInterstitial();

                        // Leaves the slot empty so showInterstitialAd reports NOT_LOADED until a
                        // later load succeeds.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Attaches show callbacks just before showing. Dismissal and show failure both empty the slot,
     * so each loaded interstitial is shown at most once.
     */
    public void showInterstitialAd(String adUnitId) {
        Log.i(TAG, "AdMob_: showInterstitialAd ID: " + adUnitId);
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    new StartedEvent(adUnitId, "SUCCESS")
                            .sendInterstitial();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    new ClosedEvent(adUnitId, "CLOSED")
                            .sendInterstitial();
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    new StartedEvent(adUnitId, "ERROR")
                            .setErrorCode(adError.toString(), adError.getCode())
                            .sendInterstitial();
                    mInterstitialAd = null;
                }
            });
            mInterstitialAd.show(activity);

        } else {
            new StartedEvent(adUnitId, "NOT_LOADED")
                    .sendInterstitial();
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Binds to the Looper of the constructing thread. A missing "action" key reads as 0, which is
     * LOAD_ADS, and unknown actions are ignored. Returning true marks every message as handled.
     */
    private Handler createMessageHandler() {
        return new Handler(msg -> {
            switch (msg.getData().getInt("action")) {
                case LOAD_ADS:
                    loadRewardVideo(msg.getData().getString("adUnitId"));
                    break;
                case SHOW_ADS:
                    showRewardVideo(msg.getData().getString("adUnitId"), msg.getData().getString("params"));
                    break;
                case LOAD_INTERSTITIAL_ADS:
                    loadInterstitialAd(msg.getData().getString("adUnitId"));
                    break;
                case SHOW_INTERSTITIAL_ADS:
                    showInterstitialAd(msg.getData().getString("adUnitId"));
                    break;
            }
            return true;
        });
    }

    /**
     * MobileAds.initialize is called on a new thread, and completion is reported only through the
     * INIT event. The log line below runs as soon as the thread is started.
     */
    private void initSDK_AndRewardAd() {
        // initialize AdMob SDK
        new Thread(() -> {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // INIT carries no ad unit id, so its JSON has only "status" and "event".
                    new EventBuilder("INIT")
                            .setStatus("SUCCESS")
                            .send();
                }
            });
        }).start();
        Log.i(TAG, "AdMob SDK initialized.");
    }

    /**
     * Returns null for a missing adapter response or an empty class name. Otherwise it defers to
     * the substring match.
     */
    private SupportMediation getSupportMediation(
            AdapterResponseInfo adapterResponse) {
        if (adapterResponse == null) return null;

        String adapterClassName = adapterResponse.getAdapterClassName();
        if (adapterClassName.isEmpty()) return null;

        return SupportMediation.getMediationFromClassName(adapterClassName);
    }

    private String getMediationName(
            AdapterResponseInfo adapterResponse) {
        return getMediationName(this.getSupportMediation(adapterResponse));
    }

    /**
     * Turns a recognised network into its constant name, for example ADMOB, and anything else into
     * "", which leaves the "network" key out of events.
     */
    private String getMediationName(
            SupportMediation mediation) {
        if (mediation != null) {
            return mediation.name();
        }
        return "";
    }


    /**
     * Each handler reads the ad from mRewardedAdMap when it fires, so the entry for adUnitId must
     * still be present then. Dismissal and show failure both remove it afterward, so the next load
     * for the unit requests a fresh ad.
     */
    private FullScreenContentCallback createFullScreenContentCallback(String adUnitId) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                new StartedEvent(mRewardedAdMap.get(adUnitId).getAdUnitId(), "SUCCESS")
                        .send();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                new StartedEvent(mRewardedAdMap.get(adUnitId).getAdUnitId(), "ERROR")
                        .setErrorCode(adError.toString(), adError.getCode())
                        .send();
                // An ad that failed to show, e.g. because it expired, is dropped as well, so the
                // next load for this unit requests a new ad.
                mRewardedAdMap.remove(adUnitId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                String unitID = mRewardedAdMap.get(adUnitId).getAdUnitId();
                // isRewarded was cleared by showRewardVideo and set only if the reward callback
                // fired during this show.
                String status = isRewarded ? "REWARDED" : "NOT_REWARDED";
                new ClosedEvent(unitID, status)
                        .send();
                mRewardedAdMap.remove(adUnitId);
            }
        };
    }

    /*
    ====================================
    Sending Event
    ====================================
     */
    private class EventBuilder {
        private final String _event;
        private String _adUnitID = "";
        private String _status = "";
        private String _msg = "";
        private String _platform = "";
        private int _code = ER_NONE;
        private String _networkName = "";

        public EventBuilder(String event) {
            this._event = event;
        }

        /**
         * For example, new LoadedEvent("u1", "SUCCESS").setNetworkName("") builds
         * {"adUnitID":"u1","status":"SUCCESS","event":"LOADED"}. After a JSONException the object
         * built so far is still returned.
         */
        protected JSONObject buildJSONObject() {
            JSONObject jsEvent = null;
            try {
                jsEvent = new JSONObject();
                if (!this._adUnitID.equals("")) {
                    jsEvent.put("adUnitID", this._adUnitID);
                }
                if (!this._status.equals("")) {
                    jsEvent.put("status", this._status);
                }
                if (!this._msg.equals("")) {
                    jsEvent.put("msg", this._msg);
                }
                if (!this._platform.equals("")) {
                    jsEvent.put("platform", this._platform);
                }
                if (!this._networkName.equals("")) {
                    jsEvent.put("network", this._networkName);
                }
                if (this._code != ER_NONE) {
                    jsEvent.put("code", this._code);
                }
                jsEvent.put("event", this._event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsEvent;
        }

        /**
         * The rewarded and INIT channel. Both send methods hand the event name and JSON text to
         * the activity.
         */
        public void send() {
            JSONObject obj = buildJSONObject();
            if (obj != null) {
                activity.dispatchCustomStringEvent("NATIVE.REWARD.VIDEO", obj.toString());
            }
        }

        /**
         * The same payload goes on a separate channel name, so the script side can tell
         * interstitial events apart.
         */
        public void sendInterstitial() {
            JSONObject obj = buildJSONObject();
            if (obj != null) {
                activity.dispatchCustomStringEvent("NATIVE.REWARD.INTERSTITIAL", obj.toString());
            }
        }

        public EventBuilder setUnitId(String adUnitID) {
            this._adUnitID = adUnitID;
            return this;
        }

        public EventBuilder setStatus(String status) {
            this._status = status;
            return this;
        }

        /**
         * An error always carries the "android" platform tag along with the message and code, so
         * all three keys appear together in failure events.
         */
        public EventBuilder setErrorCode(String msg, int code) {
            this._msg = msg;
            this._code = code;
            this._platform = PLATFORM;
            return this;
        }

        public EventBuilder setNetworkName(String networkName) {
            this._networkName = networkName;
            return this;
        }
    }

    /**
     * The subclasses below fix the event name and preset the unit id and status. LOADED, STARTED,
     * COMPLETED and CLOSED differ only in that name.
     */
    private class LoadedEvent extends EventBuilder {
        public LoadedEvent(String adUnitId, String status) {
            super("LOADED");
            this.setUnitId(adUnitId);
            this.setStatus(status);
        }
    }

    private class StartedEvent extends EventBuilder {
        public StartedEvent(String adUnitId, String status) {
            super("STARTED");
            this.setUnitId(adUnitId);
            this.setStatus(status);
        }
    }

    private class CompletedEvent extends EventBuilder {
        public CompletedEvent(String adUnitId, String status) {
            super("COMPLETED");
            this.setUnitId(adUnitId);
            this.setStatus(status);
        }
    }

    private class ClosedEvent extends EventBuilder {
        public ClosedEvent(String adUnitId, String status) {
            super("CLOSED");
            this.setUnitId(adUnitId);
            this.setStatus(status);
        }
    }

    /**
     * Adds revenue fields on top of the common keys. paidValue stays 0 and precisionType stays
     * UNKNOWN unless the setters are called.
     */
    private class PaidEvent extends EventBuilder {
        private double paidValue = 0f;
        private String precisionType = PrecisionTypeEnum.UNKNOWN.toString();

        public PaidEvent(String adUnitId) {
            super("PAID");
            this.setUnitId(adUnitId);
        }

        /**
         * Converts micros to currency units, for example 1500000 becomes 1.5. Zero or negative
         * values are stored as 0.
         */
        public PaidEvent setValueMicros(long valueMicros) {
            this.paidValue = valueMicros > 0 ? valueMicros / 1000000.0 : 0;
            return this;
        }

        /**
         * Any int outside the three known SDK constants falls through to UNKNOWN.
         */
        public PaidEvent setPrecisionType(int precisionType) {
            switch (precisionType) {
                case AdValue.PrecisionType.ESTIMATED:
                    this.precisionType = PrecisionTypeEnum.ESTIMATED.toString();
                    break;
                case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                    this.precisionType = PrecisionTypeEnum.PUBLISHER_PROVIDED.toString();
                    break;
                case AdValue.PrecisionType.PRECISE:
                    this.precisionType = PrecisionTypeEnum.PRECISE.toString();
                    break;
                case AdValue.PrecisionType.UNKNOWN:
                default:
                    this.precisionType = PrecisionTypeEnum.UNKNOWN.toString();
                    break;
            }
            return this;
        }

        @Override
        protected JSONObject buildJSONObject() {
            // Extends the base JSON, so PAID events carry adUnitID, network and event as well as
            // the revenue fields.
            JSONObject jsEvent = super.buildJSONObject();
            if (jsEvent != null) {
                try {
                    jsEvent.put("paidValue", this.paidValue);
                    jsEvent.put("precisionType", this.precisionType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsEvent;
        }
    }
}

/*
 * Broadcast receiver that takes the "token" extra from the in-app token broadcast and passes it to
 * the listener given at construction.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushTokenReceiver extends BroadcastReceiver {

    private PushTokenListener tokenListener;

    public PushTokenReceiver(PushTokenListener listener) {
        this.tokenListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PushTokenReceiver","push token received" );
        // The intent must carry extras; a missing "token" key passes null to the listener.
        String pushToken = intent.getExtras().getString("token");
        tokenListener.onTokenReceived(pushToken);
    }
}

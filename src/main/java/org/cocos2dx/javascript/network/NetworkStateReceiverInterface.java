/*
 * Contract both receiver variants meet: handle a connectivity broadcast and register subscribers.
 */
package org.cocos2dx.javascript.network;

import android.content.Context;
import android.content.Intent;

public interface NetworkStateReceiverInterface {

    void onReceive(Context context, Intent intent);

    void subscribe(NetworkStateSubscriberInterface subscriber);
}

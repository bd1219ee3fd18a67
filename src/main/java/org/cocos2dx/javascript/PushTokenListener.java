/*
 * Callback through which PushTokenReceiver hands over a refreshed push token.
 */
package org.cocos2dx.javascript;

public interface PushTokenListener {
    void onTokenReceived(String pushToken);
}

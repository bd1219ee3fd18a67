/*
 * Connects either state type to the engine helper: each update overload serializes the new and old
 * states to JSON and passes them to Cocos2dxHelper.doNotifyChangeNetworkState in that order, new
 * first.
 */
package org.cocos2dx.javascript.network;

import org.cocos2dx.javascript.network.deprecated.NetworkStateDeprecated;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NetworkStateSubscriber implements NetworkStateSubscriberInterface {

    @Override
    public void update(NetworkState pNetworkState, NetworkState pOldNetworkState) {
        Cocos2dxHelper.doNotifyChangeNetworkState(pNetworkState.getJSONData(),
                pOldNetworkState.getJSONData());
    }

    @Override
    public void update(NetworkStateDeprecated pNetworkState, NetworkStateDeprecated pOldNetworkState) {
        Cocos2dxHelper.doNotifyChangeNetworkState(pNetworkState.getJSONData(),
                pOldNetworkState.getJSONData());
    }
}

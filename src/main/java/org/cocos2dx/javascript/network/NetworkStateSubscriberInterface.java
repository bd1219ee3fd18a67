/*
 * Change callback, overloaded so one subscriber serves both receiver variants; the new state comes
 * first, the old second.
 */
package org.cocos2dx.javascript.network;

import org.cocos2dx.javascript.network.deprecated.NetworkStateDeprecated;

public interface NetworkStateSubscriberInterface {

    void update(NetworkState pNetworkState, NetworkState pOldNetworkState);
    void update(NetworkStateDeprecated pNetworkState, NetworkStateDeprecated pOldNetworkState);
}

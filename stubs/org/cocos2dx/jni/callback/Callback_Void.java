// Stand-in for the Cocos2d-x engine (JNI callback bridge): a callback taking no arguments.
package org.cocos2dx.jni.callback;

public interface Callback_Void {
    void call();
}

// Stand-in for the Cocos2d-x engine (JNI callback bridge): a callback taking a text.
package org.cocos2dx.jni.callback;

public interface Callback_String {
    void call(String text);
}

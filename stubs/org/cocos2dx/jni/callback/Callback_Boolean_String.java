// Stand-in for the Cocos2d-x engine (JNI callback bridge): a callback taking a success flag and a text.
package org.cocos2dx.jni.callback;

public interface Callback_Boolean_String {
    void call(boolean success, String text);
}

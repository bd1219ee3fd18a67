// Stand-in for the Cocos2d-x engine (JNI callback bridge): a callback taking a code and a text.
package org.cocos2dx.jni.callback;

public interface Callback_Int_String {
    void call(int code, String text);
}

package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric hosts it. LtsApplication runs first, from the manifest, then
 * AppActivity is created, started and resumed, and every call it makes to the script layer is
 * printed. Run with: mvn -q test -Dtest=Launch -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The app set id, the ad SDK and billing answer on the main looper, some from other threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

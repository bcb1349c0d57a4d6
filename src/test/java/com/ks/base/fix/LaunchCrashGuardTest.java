/*
 * Reads ActivityThread's handler mH and its mCallback through ReflectionHelpers, so the test
 * depends on those framework field names.
 */
package com.ks.base.fix;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application's start installs the launch-crash guard. One test in its own class: the guard
 * keeps the process's one ActivityThread, and Robolectric makes a new one for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchCrashGuardTest {

    @Test
    public void startInstallsGuardThatSwallowsCrashMessageAndPassesOthers() {
        // Obtains the process's current ActivityThread through its static accessor, loaded by name
        // with the test's class loader.
        Object thread = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        Handler mH = ReflectionHelpers.getField(thread, "mH");

        // without the guard the system's handler throws on this message
        mH.dispatchMessage(Message.obtain(mH, LaunchCallback.LAUNCH_ACTIVITY));
        // The callback the guard installed answers false for this other message code, which leaves
        // the message to the handler's own handling.
        Handler.Callback callback = ReflectionHelpers.getField(mH, "mCallback");
        assertFalse(callback.handleMessage(Message.obtain(mH, 0x70)));
    }
}

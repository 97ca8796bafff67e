package com.norneVio.ADAgents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.norneVio.ADParam;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers for the agent tests: a fresh process's SDK state, looper idling, params. */
final class MiSdkSupport {
    /** MiInitUtil and the SDK keep their state per process; each test starts as a new process. */
    static void freshProcess() throws Exception {
        // The names must match the private static fields exactly, or getDeclaredField throws
        // NoSuchFieldException.
        setStatic(MiInitUtil.class, "canInitSdk", true);
        setStatic(MiInitUtil.class, "successFlag", false);
        setStatic(MimoSdk.class, "sdkReady", false);
    }

    private static void setStatic(Class<?> type, String name, boolean value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.setBoolean(null, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for answers from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 5 s. The 20 ms sleep gives other threads time to answer between idles.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static ADParam param(int id, String code, String... keyValues) {
        Map<String, String> values = new HashMap<String, String>();
        // keyValues are taken in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(id, code, values);
    }

    static View lastChild(ViewGroup group) {
        // For an empty group this asks for index -1, which ViewGroup.getChildAt answers with null.
        return group.getChildAt(group.getChildCount() - 1);
    }
}

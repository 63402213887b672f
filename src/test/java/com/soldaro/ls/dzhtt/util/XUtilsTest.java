/*
 * Checks that XUtils.addSend against an address refusing connections calls back exactly once, with
 * null.
 */
package com.soldaro.ls.dzhtt.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XUtilsTest {

    /** Every caller reads null as a failed request and then closes its loading state. */
    @Test
    public void anUnreachableServerAnswersNullOnce() throws Exception {
        List<String> got = new ArrayList<>();
        XUtils.addSend(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/a", got::add);
        // Waits up to 100 rounds of 50 ms, 5 seconds in all, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 200 ms and idle would catch a second callback before the list is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList((String) null), got);
    }
}

/*
 * Checks that NotificationActivity is already finishing once it has been created, started and
 * resumed.
 */
package com.brarimex.incase.help;

import static org.junit.Assert.assertTrue;

import com.brarimex.incase.incase.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void opensAndClosesItself() {
        assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
    }
}

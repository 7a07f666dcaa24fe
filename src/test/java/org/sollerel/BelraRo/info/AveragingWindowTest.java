/*
 * Checks that AveragingWindow groups timed samples into fixed-width buckets, averages those within
 * a look-back span, drops the oldest bucket when full and empties on reset.
 */
package org.sollerel.BelraRo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AveragingWindowTest {
    @Test
    public void averagesTheBucketsWithinTheTimeSpan() {
        AveragingWindow window = new AveragingWindow(1000, 10);
        window.add(0, 1);
        window.add(500, 3);      // same bucket as t=0
        window.add(1000, 5);
        window.add(2000, 7);

        assertEquals(7, window.averageAgo(0), 1e-9);          // the last value
        assertEquals(6, window.averageAgo(1), 1e-9);         // the buckets of t=1000 and t=2000
        // The expected 4 is 16 / 4, the mean of all four samples, not the 14 / 3 of the three
        // bucket means, so samples sharing a bucket each count.
        assertEquals(4, window.averageAgo(2000), 1e-9);      // everything
    }

    @Test
    public void forgetsBucketsPastItsCapacityAndAfterReset() {
        AveragingWindow window = new AveragingWindow(100, 2);
        window.add(0, 100);
        window.add(100, 2);
        window.add(200, 4);
        assertEquals(3, window.averageAgo(10_000), 1e-9);    // the t=0 bucket was overwritten

        window.reset();
        // With no samples the average is NaN rather than zero.
        assertTrue(Double.isNaN(window.averageAgo(10_000)));
    }
}

/*
 * Carries one pressure and altitude reading to the barometer calibration screen. Every run shows
 * the raw values and feeds them into two sample buffers. When more than 50 has passed since
 * lastSampleTime, it also smooths the altitude and shows a 20 s mean with its spread, a climb rate
 * and the sample rate. It then adds a graph point and advances lastSampleTime.
 */
package org.sollerel.BelraRo.config;

import org.sollerel.BelraRo.info.TimedValueBuffer;

public final class PressureUpdateTask implements Runnable {
    public final BaroCalibrateActivity activity;
    public final double pressure, altitude;
    public final long timestamp;

    public PressureUpdateTask(BaroCalibrateActivity activity, double pressure, double altitude, long timestamp) {
        this.activity = activity;
        this.pressure = pressure;
        this.altitude = altitude;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // Pressure is shown rounded to whole pascals, altitude to centimetres.
        activity.pressureText.setText(String.format("%.0fPa", pressure));
        double alt = altitude;
        activity.altitudeText.setText(String.format("%.2fm", alt));
        // Both buffers receive every sample, while the block below runs only after the throttle
        // gap.
        activity.altitudeStats.add(timestamp, alt);
        activity.recentWindow.add(timestamp, alt);
        if (timestamp - activity.lastSampleTime > 50) {
            // From here on, alt holds the smoothed value; the graph still gets the raw altitude as
            // well.
            alt = activity.calibrationState.smooth(alt);
            activity.pressureStats.add(timestamp, alt);

            // mean of the samples from the last 20 s
            final TimedValueBuffer stats = activity.altitudeStats;
            // The window is measured back from the previous lastSampleTime, not from this sample's
            // timestamp.
            final long since = activity.lastSampleTime - 20000;
            final double mean;
            // The ring buffer's arrays are read directly, so the lock keeps them consistent during
            // the scan.
            synchronized (stats) {
                final int capacity = stats.capacity;
                int index = stats.count;
                // This is the oldest logical index still held. For example, count 250 and capacity
                // 200 give indices 50 to 249; before the buffer wraps it is 0.
                int oldest = index - capacity;
                if (oldest < 0) {
                    oldest = 0;
                }
                final double[] values = stats.values;
                final long[] times = stats.times;
                index--;
                double sum = 0.0;
                int n = 0;
                // The scan walks back from the newest sample and stops at the oldest one held or
                // at the first sample older than the window. Slots are found by index modulo
                // capacity.
                for (; index >= oldest && times[index % capacity] >= since; index--) {
                    sum += values[index % capacity];
                    n++;
                }
                if (n > 0) {
                    // If every held sample fell inside the window, the window may be cut short by
                    // the ring size, so capacity grows, for example from 200 to 310.
                    if (n == capacity) {
                        stats.resize(stats.capacity * 3 / 2 + 10);
                    }
                    mean = sum / n;
                } else {
                    // NaN when no sample lies in the window.
                    mean = Double.NaN;
                }
            }
            // The text shows the mean with the square root of this variance.
            final double variance = activity.altitudeStats.varianceSince(activity.lastSampleTime - 20000, mean);
            activity.varianceText.setText(String.format("%.3fm\u00b1%.3fm", mean, Math.sqrt(variance)));
            // The change since valueBefore(100) is divided by 0.1, so a change of 0.05 m prints as
            // +0.50m/s.
            activity.liftText.setText(String.format("%+.2fm/s", (activity.pressureStats.last() - activity.pressureStats.valueBefore(100)) / .1));

            // samples per millisecond over the buffered span
            final TimedValueBuffer buffer = activity.altitudeStats;
            final int bufferCapacity = buffer.capacity;
            final int count = buffer.count;
            double eventsPerMs;
            compute: {
                int last;
                int first;
                if (count > bufferCapacity) {
                    last = count - 1;
                    first = buffer.oldest();
                } else {
                    // Fewer than two samples give no span, so the rate is NaN.
                    if (count < 2) {
                        eventsPerMs = Double.NaN;
                        break compute;
                    }
                    last = count - 1;
                    first = buffer.oldest();
                }
                final long firstTime = buffer.times[first % bufferCapacity];
                final long lastTime = buffer.lastTime;
                if (firstTime < lastTime) {
                    // For example, 200 samples spanning 4000 ms give 0.05 per ms, shown as
                    // (50/sec).
                    eventsPerMs = (double) (last - first + 1) / (lastTime - firstTime);
                } else {
                    // All samples sharing one time would give a zero span, so the result is NaN.
                    eventsPerMs = Double.NaN;
                }
            }
            activity.frequencyText.setText(String.format("(%.0f/sec)", eventsPerMs * 1000.0));
            activity.graph.addSample(altitude, alt, activity.recentWindow.average());
            // This is updated last so that the window and throttle checks above use the previous
            // sample time.
            activity.lastSampleTime = timestamp;
        }
    }
}

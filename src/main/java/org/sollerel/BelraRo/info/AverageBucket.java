/*
 * Plain holder for one averaging bucket: its start time, running sum and sample count.
 */
package org.sollerel.BelraRo.info;

public final class AverageBucket {
    public long startTime;
    public double sum;
    public int count;
}

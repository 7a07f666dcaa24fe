/*
 * A LiveGroupUpdate with no fields, exposed as one shared instance created when the class loads.
 */
package org.sollerel.BelraRo.live;

public final class ResultIdle extends LiveGroupUpdate {

    public static final ResultIdle instance = new ResultIdle();
}

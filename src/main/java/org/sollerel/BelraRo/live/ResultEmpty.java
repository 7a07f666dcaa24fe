/*
 * A LiveGroupUpdate with no fields, shared through one instance created when the class loads.
 */
package org.sollerel.BelraRo.live;

public final class ResultEmpty extends LiveGroupUpdate {

    public static final ResultEmpty instance;

    static {
        instance = new ResultEmpty();
    }
}

/*
 * Names the wind estimation choices: classic, particle drift, or none.
 */
package org.sollerel.BelraRo.info;

public enum WindAlgorithm {
    ALGO_CLASSIC,
    ALGO_PARTICLE_DRIFT,
    ALGO_NONE,
}

/*
 * Task format versions; each TaskJsonKey holds one property name per constant.
 */
package org.sollerel.BelraRo.navig;

public enum TaskVersion {
    TASK_VERSION_1,
    TASK_VERSION_QR,
}

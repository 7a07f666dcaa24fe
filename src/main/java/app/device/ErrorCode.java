/*
 * Declares four error kinds, whose ordinals run 0 to 3 in the listed order.
 */
package app.device;

public enum ErrorCode {
    CMD_ERROR,
    OVERFLOW,
    RESERVED,
    MISSING_CONFIG_ID;

    ErrorCode() {
    }
}

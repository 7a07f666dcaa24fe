/*
 * Mutable sensor status made of a state code, battery percent, charging flag, battery voltage and
 * radio id. Both the constructor and setState put the last four fields back to -1, false, NaN and
 * null. As a result, any state change discards earlier battery readings and the radio id. equals
 * and hashCode cover all five fields.
 */
package org.sollerel.BelraRo.info;

import java.util.Objects;

public final class SensorInfo {
    public int state;
    public int batteryPct;
    public boolean charging;
    public double batteryVoltage;
    public String flarmRadioId;

    public SensorInfo() {
        state = 2;
        batteryPct = -1;
        charging = false;
        batteryVoltage = Double.NaN;
        flarmRadioId = null;
    }

    public void setState(int newState) {
        state = newState;
        // Callers must set battery values and the radio id again after every state change, because
        // this clears them.
        charging = false;
        batteryPct = -1;
        batteryVoltage = Double.NaN;
        flarmRadioId = null;
    }

    @Override
    public String toString() {
        return "SensorInfo(state=" +
                Integer.toString(state) +
                ", batteryPct=" +
                batteryPct +
                ", charging=" +
                charging +
                ", batteryVoltage=" +
                batteryVoltage +
                ", flarmRadioId=" +
                flarmRadioId +
                ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SensorInfo)) {
            return false;
        }
        SensorInfo other = (SensorInfo) o;
        if (state != other.state) {
            return false;
        }
        if (batteryPct != other.batteryPct) {
            return false;
        }
        if (charging != other.charging) {
            return false;
        }
        // Double.compare treats two NaN voltages as equal, so two fresh instances compare equal;
        // it also treats 0.0 and -0.0 as different.
        if (Double.compare(batteryVoltage, other.batteryVoltage) != 0) {
            return false;
        }
        // Objects.equals lets two null radio ids match.
        return Objects.equals(flarmRadioId, other.flarmRadioId);
    }

    @Override
    public int hashCode() {
        // Mixes every field that equals compares using factor 31. The voltage goes in as its long
        // bits folded to an int, and doubleToLongBits agrees with Double.compare on NaN and signed
        // zero.
        int result = Integer.hashCode(state) * 31 + batteryPct;
        result = (result * 31 + (charging ? 1 : 0)) * 31;
        long bits = Double.doubleToLongBits(batteryVoltage);
        result += (int) (bits ^ bits >>> 32);
        return result * 31 + (flarmRadioId == null ? 0 : flarmRadioId.hashCode());
    }
}

/*
 * Mutable holder for device identity strings and a battery level. It has no constructor arguments,
 * so fields stay null or 0 until assigned, and toString quotes every value, including the integer
 * battery level.
 */
package app.device;

public final class DeviceInformation {
	public String manufacturerName;
	public String modelNumber;
	public String serialNumber;
	public String hardwareVersion;
	public String firmwareVersion;
	public String softwareVersion;
    public int batteryLevel;

    @Override
    public final String toString() {
        return "DeviceInformation{" + "manufacturerName='" + this.manufacturerName + '\'' + ", modelNumber='" + this.modelNumber + '\'' + ", serialNumber='" + this.serialNumber + '\'' + ", hardwareVersion='" + this.hardwareVersion + '\'' + ", firmwareVersion='" + this.firmwareVersion + '\'' + ", softwareVersion='" + this.softwareVersion + '\'' + ", batteryLevel='" + this.batteryLevel + '\'' + '}';
    }
}

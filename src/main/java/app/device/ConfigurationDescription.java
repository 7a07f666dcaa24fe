/*
 * Immutable record of one stored configuration: its name, size, version, usage and install counts,
 * and whether it is a system entry. toString formats it for logging.
 */
package app.device;

public final class ConfigurationDescription {
    public final String name;
    public final long size;
    public final long version;
    public final int usageCnt;
    public final int installCnt;
    public final boolean system;

    public ConfigurationDescription(final String name, final long size, final long version, final int usageCnt, final int installCnt, final boolean system) {
        this.name = name;
        this.size = size;
        this.version = version;
        this.usageCnt = usageCnt;
        this.installCnt = installCnt;
        this.system = system;
    }

    @Override
    public final String toString() {
        // The name is quoted and the system flag is labelled isSystem, so log text does not match
        // the field name exactly.
        return "ConfigurationDescription{" + "name='" + this.name + '\'' + ", size=" + this.size + ", version=" + this.version + ", usageCnt=" + this.usageCnt + ", installCnt=" + this.installCnt + ", isSystem=" + this.system + '}';
    }
}

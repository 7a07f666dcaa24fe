// Stand-in for a supertooltips helper (not served here): the ordinal of an enum constant (-1 for null).
package support;

public final class Helpers {
    private Helpers() {}

    public static int ordinal(Enum<?> value) {
        return value == null ? -1 : value.ordinal();
    }
}

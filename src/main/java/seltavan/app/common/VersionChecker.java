package seltavan.app.common;

/**
 * The answers of the server's version check that change what the app does. Any other answer means
 * the installed version may stay as it is.
 */
public enum VersionChecker {
    MUST_UPDATE("MustUpdate"),
    NEW_VERSION_AVAILABLE("NewVersionAvailable");

    private final String value;

    VersionChecker(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

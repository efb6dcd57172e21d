/*
 * Holds the four parts of a backend version as strings and tests for one release line.
 */
package seltavan.app.common;

public class BackendVersion {
    private String major;
    private String minor;
    private String hotfix;
    private String build;

    public BackendVersion(String major, String minor, String hotfix, String build) {
        this.major = major;
        this.minor = minor;
        this.hotfix = hotfix;
        this.build = build;
    }

    public String getBuild() {
        return build;
    }

    public String getHotfix() {
        return hotfix;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    /**
     * Compares major and minor as text and ignores hotfix and build, so "3", "126" matches but
     * "03" as major does not.
     */
    public boolean isR126() {
        return major.equals("3") && minor.equals("126");
    }
}

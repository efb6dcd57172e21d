/*
 * Holds one course of the current person from JSON: id, title and friendly name, colour name, URL,
 * counts of new items, and admin and student permission flags. The annotated fields are filled
 * from their @SerializedName keys. The two permission booleans have no annotation, so they are
 * matched by field name. The static helpers turn a palette name into hex colour strings. The
 * instance getters return the stored values, with fallbacks for the colour and the title.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import seltavan.app.common.TextUtils;

import org.joda.time.DateTime;

public class PersonCourse extends BaseJsonClass {

    @SerializedName("CourseId")
    @Expose
    private Integer courseId;
    @SerializedName("CourseColor")
    @Expose
    private String courseColor;
    @SerializedName("FriendlyName")
    @Expose
    private String friendlyName;
    @SerializedName("LastUpdatedUtc")
    @Expose
    private DateTime lastUpdatedUtc;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Url")
    @Expose
    private String url;
    @SerializedName("NewBulletinsCount")
    @Expose
    private Integer newBulletinsCount;
    @SerializedName("NewNotificationsCount")
    @Expose
    private Integer newNotificationsCount;
    /**
     * Holds admin permission, read by hasAdminPermissions. Its neighbour HasStudentPermissions is
     * read by a method that shares its capitalized name.
     */
    private boolean HasAdminPermissions;
    private boolean HasStudentPermissions;

    /**
     * Turns a palette name such as "ruby-2" into an array of three hex strings. Null and unknown
     * names both get the same triple as "smog-1". Matching is exact and case-sensitive, so
     * "Ruby-2" falls to the default.
     */
    private static String[] getHexColors(String colorName) {
        if (colorName == null) {
            return new String[]{"#e9eded", "#555555", "#cdd6d6"};
        }

        switch (colorName) {


            // Aqua (Green)

            case "aqua-1":
                return new String[]{"#ccf2ec", "#006353", "#a3e8dd"};
            case "aqua-2":
                return new String[]{"#99e5d9", "#006353", "#70dbca"};
            case "aqua-3":
                return new String[]{"#7fd0c3", "#00463B", "#5ac2b2"};


            // Ruby (Red)

            case "ruby-1":
                return new String[]{"#fcdad9", "#671B18", "#f8acaa"};
            case "ruby-2":
                return new String[]{"#f7a3a0", "#671B18", "#f37571"};
            case "ruby-3":
                return new String[]{"#e39a97", "#3B100E", "#d8736f"};


            // Smog (Gray)

            case "smog-1":
                return new String[]{"#e9eded", "#555555", "#cdd6d6"};
            case "smog-2":
                return new String[]{"#c9d2d2", "#555555", "#adbbbb"};
            case "smog-3":
                return new String[]{"#bec5c6", "#444444", "#a3adae"};


            // Peach (Orange)

            case "peach-1":
                return new String[]{"#fdf3da", "#524939", "#fae3aa"};
            case "peach-2":
                return new String[]{"#fae1a1", "#524939", "#f7d271"};
            case "peach-3":
                return new String[]{"#fccd9c", "#943713", "#fbb46a"};
            case "peach-4":
                return new String[]{"#f6be9b", "#92553D", "#f2a06c"};
            case "peach-5":
                return new String[]{"#eda88e", "#A45745", "#e68662"};


            // Aurora (Purple)

            case "aurora-1":
                return new String[]{"#f0e5f2", "#6B3178", "#dcc3e1"};
            case "aurora-2":
                return new String[]{"#d9bddf", "#6B3178", "#c59bce"};
            case "aurora-3":
                return new String[]{"#c9a1d3", "#4E2458", "#b57ec3"};


            // Pacific (Blue)

            case "pacific-1":
                return new String[]{"#d2ebf7", "#0C4864", "#a7d8ef"};
            case "pacific-2":
                return new String[]{"#8fccea", "#0C4864", "#64b8e2"};
            case "pacific-3":
                return new String[]{"#8ac0da", "#083043", "#63abce"};
            case "pacific-4":
                return new String[]{"#8ac0da", "#083043", "#63abce"};

            default:
                return new String[]{"#e9eded", "#555555", "#cdd6d6"};
        }
    }

    /**
     * The method has the same capitalized name as the field it returns. Java allows this because
     * methods and fields are in separate namespaces.
     */
    public boolean HasStudentPermissions() {
        return HasStudentPermissions;
    }

    /**
     * Returns the stored string unchanged, without looking it up in the palette. Only null or
     * empty gives the fallback "#e9eded", which equals the first entry of the default triple.
     */
    public String getCourseColor() {
        if (TextUtils.isNullOrEmpty(courseColor)) {
            return "#e9eded";
        }

        return this.courseColor;
    }

    /**
     * Static, and uses only the first entry of the triple. For example, "ruby-2" gives "#f7a3a0",
     * and null gives "#e9eded".
     */
    public static String getCourseColor(String courseColor) {
        return getHexColors(courseColor)[0];
    }

    public Integer getCourseId() {
        return courseId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public DateTime getLastUpdatedUtc() {
        return lastUpdatedUtc;
    }

    public Integer getNewBulletinsCount() {
        return newBulletinsCount;
    }

    public Integer getNewNotificationsCount() {
        return newNotificationsCount;
    }

    /**
     * The only setter in this class, so a new-notification count can be updated locally.
     */
    public void setNewNotificationsCount(Integer newNotificationsCount) {
        this.newNotificationsCount = newNotificationsCount;
    }

    /**
     * Prefers the friendly name and uses the server title only when the friendly name is null or
     * empty. For example, friendlyName "" and title "Maths" gives "Maths".
     */
    public String getTitle() {
        String friendlyName = getFriendlyName();
        return (friendlyName == null || friendlyName.isEmpty()) ? title : getFriendlyName();
    }

    public String getUrl() {
        return url;
    }

    public boolean hasAdminPermissions() {
        return HasAdminPermissions;
    }


}

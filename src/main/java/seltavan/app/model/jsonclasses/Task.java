/*
 * Describes one task or assignment: deadline, homework flag, status, element and tool ids, links,
 * and where it belongs. The only derived value is the location name, which falls back to the
 * title.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class Task extends BaseJsonClass {
    private String ContentUrl;
    private DateTime Deadline;
    private String Description;
    private int ElementId;
    private String ElementType;
    private boolean Homework;
    private String IconUrl;
    /**
     * Stored as long, while ElementId and TaskId are int.
     */
    private long LearningToolId;
    private String LocationFriendlyName;
    private String LocationTitle;
    private String Status;
    private int TaskId;
    private String Title;
    private String Url;

    public Task() {

    }
    public String getContentUrl() {
        return this.ContentUrl;
    }

    public DateTime getDeadline() {
        return this.Deadline;
    }

    public String getDescription() {
        return this.Description;
    }

    public int getElementId() {
        return this.ElementId;
    }
    public String getElementType() {
        return this.ElementType;
    }

    public String getIconUrl() {
        return this.IconUrl;
    }
    public long getLearningToolId() {
        return this.LearningToolId;
    }

    public String getLocationFriendlyName() {
        // An empty or null friendly name falls back to LocationTitle. For example, "" with title
        // "Math 1" returns "Math 1". If both are null, the result is null.
        if(this.LocationFriendlyName == null || this.LocationFriendlyName.isEmpty()) return getLocationTitle();
        return this.LocationFriendlyName;
    }

    public String getLocationTitle() {
        return this.LocationTitle;
    }

    public String getStatus() {
        return this.Status;
    }
    public int getTaskId() {
        return this.TaskId;
    }

    public String getTitle() {
        return this.Title;
    }

    public String getUrl() {
        return this.Url;
    }

    public boolean isHomework() {
        return this.Homework;
    }
}

/*
 * Describes one course participant. Name, picture URL, last visit, role and person id come from
 * Gson-named fields, and the task fields have no annotation.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class CourseParticipant extends BaseJsonClass {

    @Expose
    @SerializedName("FullName")
    private String fullName;
    @Expose
    @SerializedName("PictureUrl")
    private String pictureUrl;

    @Expose
    @SerializedName("LastVisited")
    private DateTime lastVisited;
    @Expose
    @SerializedName("Role")
    private String role;
    @Expose
    @SerializedName("PersonId")
    private Integer personId;

    /**
     * The task values default to false and 0 when unset, so a TotalTasks of 0 cannot tell "no
     * data" from "no tasks"; CompletedTasks is not checked against TotalTasks.
     */
    private boolean CanHaveTasks;
    private int CompletedTasks;
    private int TotalTasks;

    public CourseParticipant() {
    }


    public boolean canHaveTasks() {
        return CanHaveTasks;
    }

    public int getCompletedTasks() {
        return CompletedTasks;
    }


    public String getFullName() {
        return fullName;
    }

    public DateTime getLastVisited() {
        return lastVisited;
    }

    /**
     * Boxed, so it may be null, unlike the int task counts.
     */
    public Integer getPersonId() {
        return personId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getRole() {
        return role;
    }

    public int getTotalTasks() {
        return TotalTasks;
    }
}

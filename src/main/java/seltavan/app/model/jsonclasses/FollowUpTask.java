/*
 * Represents a task awaiting follow-up, with a title, location title, URLs for content, icon and
 * the task, and two submission counts. getNumberOfSubmissions combines those counts by taking the
 * larger one, not their sum.
 */
package seltavan.app.model.jsonclasses;

public class FollowUpTask extends BaseJsonClass
{


    private String ContentUrl;


    private String IconUrl;


    private String LocationTitle;


    private int NumberOfNewOrUpdatedSubmissions;



    private int NumberOfSubmissionsToAssess;


    private String Title;


    private String Url;

    public FollowUpTask()
    {

    }

    public String getContentUrl()
    {
        return ContentUrl;
    }


    public String getIconUrl()
    {
        return IconUrl;
    }


    public String getLocationTitle()
    {
        return LocationTitle;
    }


    public int getNumberOfNewOrUpdatedSubmissions()
    {
        return NumberOfNewOrUpdatedSubmissions;
    }


    /**
     * The larger of the new-or-updated count and the to-assess count.
     *
     * @return number of submissions
     */
    public int getNumberOfSubmissions()
    {
        // Example: 3 new-or-updated and 5 to assess gives 5; on a tie the to-assess count is
        // returned, which holds the same value.
        return NumberOfNewOrUpdatedSubmissions > NumberOfSubmissionsToAssess ? NumberOfNewOrUpdatedSubmissions : NumberOfSubmissionsToAssess;
    }

    public int getNumberOfSubmissionsToAssess()
    {
        return NumberOfSubmissionsToAssess;
    }


    public String getTitle()
    {
        return Title;
    }


    public String getUrl()
    {
        return Url;
    }
}

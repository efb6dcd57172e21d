package seltavan.app.model.jsonclasses;

/**
 * A link from a calendar event to a plan; the topic may be missing.
 */
public class PlanLink extends BaseJsonClass {
    private String PlanName;
    private String TopicName;
    private String Url;

    public PlanLink() {
    }

    public String getPlanName() {
        return PlanName;
    }

    public String getTopicName() {
        return TopicName;
    }

    public String getUrl() {
        return Url;
    }
}

/*
 * Carries the user's instant-message capabilities as seven booleans: access to the message system,
 * replying, course search, sharing, starring, send-as-individual messages, and whether user
 * blocking is enabled. Each value is read through a getter named after it, and because the fields
 * are primitives an unset value reads as false.
 */
package seltavan.app.model.jsonclasses;

public class  InstantMessagePermissions extends BaseJsonClass
{


    private boolean CanAccessInstantMessageSystem;

    private boolean CanReplyToInstantMessages;

    private boolean CanSearchForCourses;

    private boolean CanShareInstantMessages;

    private boolean CanStarInstantMessages;

    private boolean CanUseSendAsIndividualMessages;

    private boolean IsUserBlockingEnabled;



    public InstantMessagePermissions()
    {

    }

    public boolean canAccessInstantMessageSystem()
    {
        return CanAccessInstantMessageSystem;
    }


    public boolean canReplyToInstantMessages()
    {
        return CanReplyToInstantMessages;
    }


    public boolean canSearchForCourses()
    {
        return CanSearchForCourses;
    }

    public boolean canShareInstantMessages()
    {
        return CanShareInstantMessages;
    }


    public boolean canStarInstantMessages()
    {
        return CanStarInstantMessages;
    }


    public boolean canUseSendAsIndividualMessages()
    {
        return CanUseSendAsIndividualMessages;
    }


    public boolean isUserBlockingEnabled()
    {
        return IsUserBlockingEnabled;
    }

}

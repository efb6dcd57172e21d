/*
 * Builds the JSON body for a change to a thread, serialized by Gson under the names in
 * @SerializedName. The private constructor leaves the static factories as the only way to create
 * one. Each factory sets the thread id, the flags naming which change applies, and that change's
 * data. createAddParticipants and createDeleteParticipants set the same fields to the same values,
 * so their payloads are identical. Fields a factory does not touch stay null, and Gson omits null
 * fields unless configured with serializeNulls.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class InstantMessageThreadUpdateV1 extends BaseJsonClass
{
    @SerializedName("InstantMessageThreadId")
    @Expose
    public Long instantMessageThreadId;

    @SerializedName("UpdateName")
    @Expose
    public Boolean updateName;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("UpdateParticipants")
    @Expose
    public Boolean updateParticipants;

    /**
     * Stays null unless a participant factory sets it; the list passed in is stored as-is.
     */
    @SerializedName("PersonIds")
    @Expose
    public ArrayList<Long> personIds = null;

    @SerializedName("ToggleEnableDisableReplies")
    @Expose
    public Boolean toggleEnableDisableReplies;

    @SerializedName("RepliesAreEnabled")
    @Expose
    public Boolean repliesAreEnabled;

    public static InstantMessageThreadUpdateV1 createUpdateName(Long instantMessageThreadId, String name)
    {
        InstantMessageThreadUpdateV1 instantMessageThreadUpdate = new InstantMessageThreadUpdateV1();
        instantMessageThreadUpdate.updateName = true;
        instantMessageThreadUpdate.updateParticipants = false;
        instantMessageThreadUpdate.name = name;
        instantMessageThreadUpdate.instantMessageThreadId = instantMessageThreadId;
        return instantMessageThreadUpdate;
    }

    public static InstantMessageThreadUpdateV1 createAddParticipants(Long instantMessageThreadId, ArrayList<Long> personIds)
    {
        InstantMessageThreadUpdateV1 instantMessageThreadUpdate = new InstantMessageThreadUpdateV1();
        instantMessageThreadUpdate.updateName = false;
        instantMessageThreadUpdate.updateParticipants = true;
        instantMessageThreadUpdate.personIds = personIds;
        instantMessageThreadUpdate.instantMessageThreadId = instantMessageThreadId;
        return instantMessageThreadUpdate;
    }

    public static InstantMessageThreadUpdateV1 createDeleteParticipants(Long instantMessageThreadId, ArrayList<Long> personIds)
    {
        InstantMessageThreadUpdateV1 instantMessageThreadUpdate = new InstantMessageThreadUpdateV1();
        instantMessageThreadUpdate.updateName = false;
        instantMessageThreadUpdate.updateParticipants = true;
        instantMessageThreadUpdate.personIds = personIds;
        instantMessageThreadUpdate.instantMessageThreadId = instantMessageThreadId;
        return instantMessageThreadUpdate;
    }

    /**
     * Leaves name and personIds null, so only the reply toggle and its new state are sent.
     */
    public static InstantMessageThreadUpdateV1 createToggleEnableDisableReplies(Long instantMessageThreadId, Boolean repliesAreEnabled)
    {
        InstantMessageThreadUpdateV1 instantMessageThreadUpdate = new InstantMessageThreadUpdateV1();
        instantMessageThreadUpdate.updateName = false;
        instantMessageThreadUpdate.updateParticipants = false;
        instantMessageThreadUpdate.toggleEnableDisableReplies = true;
        instantMessageThreadUpdate.repliesAreEnabled = repliesAreEnabled;
        instantMessageThreadUpdate.instantMessageThreadId = instantMessageThreadId;
        return instantMessageThreadUpdate;
    }

    private InstantMessageThreadUpdateV1()
    {
    }
}

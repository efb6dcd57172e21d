/*
 * Models one instant-message thread as read from JSON and derives display and permission answers
 * from its participants, messages and flags. createThreadName and several checks look up the
 * signed-in person through PersonManager.getPersonProfile() and compare that id with each
 * participant's id. createDefaultGroupName and the participant filters all read the same
 * Participants list. Most queries require Participants, Messages, Type or MassMessageType to be
 * non-null before they run. setProperties copies another thread's fields into this one, and
 * setIsRead moves the read marker to the newest message.
 */
package seltavan.app.model.jsonclasses;

import com.annimon.stream.Collectors;

import android.text.Html;

import com.annimon.stream.Stream;

import html.HtmlTextCleaner;

import seltavan.app.common.TextUtils;
import seltavan.app.model.PersonManager;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class InstantMessageThread extends BaseJsonClass
{
    public static final String THREAD_TYPE_ONE_TO_ONE = "OneToOne";
    public static final String THREAD_TYPE_GROUP = "Group";
    public static final String THREAD_TYPE_PROJECT = "Project";
    public static final String THREAD_TYPE_COURSE = "Course";
    public static final String THREAD_TYPE_GROUP_PLACE_HOLDER = "GroupPlaceHolder";
    public static final String THREAD_TYPE_COLLABORATION = "Collaboration";

    /**
     * Compared as text against "2" (one-way) and "3" (broadcast); canForwardToThread and
     * isBroadcastMassMessage need it non-null.
     */
    private String MassMessageType;
    public static final String THREAD_MASS_MESSAGE_TYPE_ONE_WAY = "2";
    public static final String THREAD_MASS_MESSAGE_TYPE_BROADCAST = "3";

    private long InstantMessageThreadId;
    private long PageSize;
    private long CurrentPageIndex;
    private long Total;
    private long MatchingMessageIds;
    private int CreatedBy;
    private Boolean IsBlocked;
    private String Name;
    private org.joda.time.DateTime Created;
    private String Type;
    private ArrayList<PersonSimple> Participants;
    private InstantMessage LastMessage;
    private EntityListOfInstantMessage Messages;
    private String ColorSchema;
    /**
     * -1 means no message has been read, and isRead treats that as unread whatever the messages
     * are.
     */
    private long LastReadInstantMessageId = -1;
    private boolean OnlyThreadAdminCanSendToThread = false;
    private boolean IsThreadAdministrator = false;
    private boolean UserAllowToBlockThread;
    private boolean CreatedByTeacher = false;

    /**
     * Boxed, so it stays null when the JSON carries no sort index.
     */
    private Long SortIndex;

    /**
     * Copies only the listed fields, so paging counters, Messages, IsBlocked and
     * UserAllowToBlockThread keep their current values. Participants and LastMessage are copied as
     * references, so both threads then share the same list and message object.
     */
    public void setProperties(InstantMessageThread instantMessageThread)
    {
        this.InstantMessageThreadId = instantMessageThread.getInstantMessageThreadId();
        this.Name = instantMessageThread.getName();
        this.Created = instantMessageThread.getCreated();
        this.Type = instantMessageThread.getType();
        this.ColorSchema = instantMessageThread.getColorSchema();
        this.Participants = instantMessageThread.getParticipants();
        this.LastMessage = instantMessageThread.getLastMessage();
        this.LastReadInstantMessageId = instantMessageThread.getLastReadInstantMessageId();
        this.OnlyThreadAdminCanSendToThread = instantMessageThread.isOnlyThreadAdminCanSendToThread();
        this.IsThreadAdministrator = instantMessageThread.isThreadAdministrator();
        this.SortIndex = instantMessageThread.getSortIndex();
        this.CreatedByTeacher = instantMessageThread.isCreatedByTeacher();
        this.CreatedBy = instantMessageThread.getCreatedBy();
        this.MassMessageType = instantMessageThread.getMassMessageType();
    }

    /**
     * Uniqueness is checked only against participants present before the call. Two entries with
     * the same id inside the argument are therefore both added.
     */
    public void addUniqueContacts(ArrayList<PersonSimple> personSimpleArrayList)
    {
        if (Participants == null)
            Participants = new ArrayList<>();
        ArrayList<PersonSimple> uniquePersons = new ArrayList<>();
        for (PersonSimple person : personSimpleArrayList)
        {
            boolean isUnique = true;
            for (PersonSimple existingPerson : Participants)
            {
                if (existingPerson.getPersonId() == person.getPersonId())
                    isUnique = false;
            }
            if (isUnique)
                uniquePersons.add(person);
        }

        Participants.addAll(uniquePersons);
    }

    public void addParticipant(PersonSimple participant)
    {
        if (Participants == null)
            Participants = new ArrayList<>();
        Participants.add(participant);
    }

    /**
     * Compares counts rather than lists, so a thread with no other participants also gives true (0
     * == 0). Needs a non-null person profile.
     */
    public boolean isAllPersonsDeleted()
    {
        return personsWhoAreDeleted().size() == getOtherParticipants(PersonManager.getPersonProfile().getPersonId()).size();
    }

    private boolean isCreator(PersonSimple person)
    {
        return person.getPersonId() == getCreatedBy();
    }

    public List<PersonSimple> personsWhoAreDeleted()
    {
        return Stream.of(getOtherParticipants(PersonManager.getPersonProfile().getPersonId())).filter(participant -> participant.isDeleted()).collect(Collectors.toList());
    }

    private static boolean isEnabledAndNotDeleted(PersonSimple participant)
    {
        return !participant.isDeleted() && participant.isCanReceive();
    }

    /**
     * Resolution order: the explicit Name, stripped of HTML; for one-to-one threads, the other
     * person's name; a comma-joined name of the others; the author of the last loaded message; and
     * finally "". Messages must be non-null whenever the last-message fallbacks are reached.
     */
    public String createThreadName()
    {
        if (!TextUtils.isNullOrEmpty(Name))
        {
            return Html.fromHtml(HtmlTextCleaner.clean(Name)).toString();
        }
        else if (!TextUtils.isNullOrEmpty(Type))
        {
            if (Type.equals(THREAD_TYPE_ONE_TO_ONE))
            {
                // The other person is picked only when exactly two participants exist and one of
                // them is the signed-in user. If neither matches, control falls through to the
                // group-name step.
                if (Participants != null && Participants.size() == 2 && PersonManager.getPersonProfile() != null)
                {
                    String otherPersonsName = null;
                    if (Participants.get(0).getPersonId() == PersonManager.getPersonProfile().getPersonId())
                        otherPersonsName = Participants.get(1).getFullName();
                    else if (Participants.get(1).getPersonId() == PersonManager.getPersonProfile().getPersonId())
                        otherPersonsName = Participants.get(0).getFullName();
                    if (!TextUtils.isNullOrEmpty(otherPersonsName))
                        return otherPersonsName;
                }
                else if (Messages.getLastMessage() != null)
                    return Messages.getLastMessage().getCreatedByName();
            }

            if (PersonManager.getPersonProfile() != null)
            {
                String name = createDefaultGroupName(PersonManager.getPersonProfile().getPersonId());
                if (!TextUtils.isNullOrEmpty(name))
                    return name;
            }
        }
        if (Messages.getLastMessage() != null)
            return Messages.getLastMessage().getCreatedByName();
        return "";
    }

    // Joins the names of all participants except the given person, separated by ", ".
    private String createDefaultGroupName(long creatorId)
    {
        if (Participants == null)
        {
            Log.appError("Participants was null, we cannot create group name.");
            return "";
        }
        else if (Participants.size() == 1)
        {
            if (!TextUtils.isNullOrEmpty(Participants.get(0).getFullName()))
                return Participants.get(0).getFullName();
            else
                return null;
        }

        String name = "";
        for (PersonSimple person : Participants)
        {
            // Example: participants 1 "Ann", 2 "Bo", 3 "Cy" with creatorId 1 build "Bo, Cy, ", and
            // the trim below gives "Bo, Cy". Nameless participants are skipped.
            if (creatorId == person.getPersonId() || TextUtils.isNullOrEmpty(person.getFullName()))
                continue;

            name += person.getFullName() + ", ";
        }

        if (name.length() > 2)
            name = name.substring(0, name.length() - 2);

        // Null, not "", when no name was collected, so createThreadName moves on to its next
        // fallback.
        if (!TextUtils.isNullOrEmpty(name))
            return name;

        return null;
    }

    /**
     * Returns the first participant whose id differs from currentUserId. It needs at least one
     * such participant, because get(0) on an empty result throws.
     */
    public int getOtherParticipantOneToOne(long currentUserId)
    {
        List<PersonSimple> filtered = Stream.of(Participants).filter(p -> p.getPersonId() != currentUserId).collect(Collectors.toList());
        return (int) filtered.get(0).getPersonId();
    }

    private static boolean isSamePerson(Long personId, PersonSimple participant)
    {
        return participant.getPersonId() == personId;
    }

    private static boolean isNotReceivable(PersonSimple participant)
    {
        return !participant.isCanReceive();
    }

    private static boolean isActiveParticipant(PersonSimple participant)
    {
        return isEnabledAndNotDeleted(participant);
    }

    private static boolean cannotReceiveMessages(PersonSimple participant)
    {
        return isNotReceivable(participant);
    }

    /**
     * Forwarding needs a set mass-message type other than broadcast, send rights under the
     * admin-only rule, an unblocked thread and at least two active participants. IsBlocked must be
     * set before this runs, since !getBlocked() unboxes it.
     */
    public boolean canForwardToThread()
    {
        return !TextUtils.isNullOrEmpty(MassMessageType) &&
                !MassMessageType.equals(THREAD_MASS_MESSAGE_TYPE_BROADCAST) &&
                canForwardToGroups() &&
                !getBlocked() &&
                !allUsersDisabledOrDeleted();
    }

    private boolean canForwardToGroups()
    {
        if (isOnlyThreadAdminCanSendToThread())
        {
            return isThreadAdministrator();
        }
        return true;
    }

    public boolean isOnlyThreadAdminCanSendToThread() {
        return OnlyThreadAdminCanSendToThread;
    }

    public boolean isThreadAdministrator() {
        return IsThreadAdministrator;
    }

    /**
     * Closed means only admins may send and the thread is not a broadcast; MassMessageType must be
     * non-null here.
     */
    public boolean isClosed()
    {
        return isOnlyThreadAdminCanSendToThread() && !isBroadcastMassMessage();
    }

    public boolean isBroadcastMassMessage()
    {
        return MassMessageType.equals(THREAD_MASS_MESSAGE_TYPE_BROADCAST);
    }

    // A thread created by a teacher can be edited by a non-admin only when its creator is no longer a participant.
    public boolean canEditGroupThread() {
        if (isCreatedByTeacher() && !isThreadAdministrator()) {
            // Counts participants whose id equals CreatedBy by draining the stream's iterator. Any
            // match makes the result false.
            Stream<PersonSimple> creators = Stream.of(getParticipants()).filter(this::isCreator);
            long count = 0;
            Iterator iterator = creators.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                count++;
            }
            return count == 0;
        }
        return true;
    }

    /**
     * Counts every participant, including the caller. Example: three participants with two deleted
     * leave one active, so the result is true.
     */
    public boolean allUsersDisabledOrDeleted()
    {
        List<PersonSimple> activeUsers = Stream.of(getParticipants())
                .filter(InstantMessageThread::isActiveParticipant)
                .collect(Collectors.toList());
        return activeUsers.size() <= 1;
    }

    /**
     * Assumes the signed-in user is one participant. Example: four participants, three others
     * unable to receive, gives 3 == 4 - 1, so true. Others who are deleted but still receivable
     * are not counted.
     */
    public boolean allStudentsDisabled() {
        return personsWhoCantReceiveMessages(PersonManager.getPersonProfile().getPersonId()).size() == (getParticipants().size() - 1);
    }

    public List<PersonSimple> personsWhoCantReceiveMessages(long currentUserId) {
        List<PersonSimple> participants = getOtherParticipants(currentUserId);
        return Stream.of(participants)
                .filter(InstantMessageThread::cannotReceiveMessages)
                .collect(Collectors.toList());
    }

    /**
     * The one-element array lets the static helper flip the flag from inside the loop. The result
     * is false when the current user's own entry is unreceivable or deleted, or when the user is
     * absent from Participants.
     */
    public boolean studentCanReceiveMessages(Long currentUserId) {
        boolean[] canReceive = {true};
        Iterator participants = Stream.of(getParticipants()).iterator();
        while (participants.hasNext()) {
            markIfNotReceivable(currentUserId, canReceive, (PersonSimple) participants.next());
        }
        if(!canReceive[0] || userHasBeenRemovedFromConversation(currentUserId)) {
            return false;
        }
        return true;
    }

    /**
     * Only the entry whose id matches currentUserId can clear the flag; every other participant is
     * ignored.
     */
    private static void markIfNotReceivable(Long currentUserId, boolean[] canReceive, PersonSimple person) {
        if(isSamePerson(currentUserId, person) &&
                (isNotReceivable(person) || person.isDeleted())) {
            canReceive[0] = false;
        }
    }

    public boolean userHasBeenRemovedFromConversation(Long currentUserId) {
        List<PersonSimple> hasMe = Stream.of(Participants).filter(a -> a.getPersonId() == currentUserId).collect(Collectors.toList());
        return hasMe.isEmpty();
    }

    /**
     * True only for one of the six THREAD_TYPE_ constants; null or empty Type is invalid.
     */
    public boolean isValidType()
    {
        return (!TextUtils.isNullOrEmpty(Type) && (Type.equals(THREAD_TYPE_ONE_TO_ONE) || Type.equals(THREAD_TYPE_GROUP) || Type.equals(THREAD_TYPE_PROJECT) || Type.equals(THREAD_TYPE_COURSE) || Type.equals(THREAD_TYPE_GROUP_PLACE_HOLDER) || Type.equals(THREAD_TYPE_COLLABORATION)));
    }

    /**
     * Type must be non-null, unlike isValidType, which tolerates null.
     */
    public boolean isGroupPlaceHolderThread()
    {
        return getType().equals(THREAD_TYPE_GROUP_PLACE_HOLDER);
    }

    public List<PersonSimple> getOtherParticipants(Long currentUserId)
    {
        return Stream.of(Participants).filter(p -> p.getPersonId() != currentUserId).collect(Collectors.toList());
    }

    /**
     * Example: last read id 10, last message id 12, loaded ids 9, 11 (mine) and 12 (not mine) give
     * false at 12. If 12 were also mine, the result would be true. Only messages loaded in
     * Messages are checked.
     */
    public boolean isRead()
    {
        if (LastReadInstantMessageId == -1 || LastMessage == null)
        {
            return false;
        }
        if (LastReadInstantMessageId == LastMessage.getMessageId())
        {
            return true;
        }
        List<InstantMessage> instantMessageList = Messages.getInstantMessages();
        for (InstantMessage instantMessage : instantMessageList)
        {
            if (instantMessage.getMessageId() > LastReadInstantMessageId && !instantMessage.isMine())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * If Messages holds no last message, LastMessage becomes null and the read id keeps its old
     * value.
     */
    public void setIsRead()
    {
        LastMessage = Messages.getLastMessage();
        if (LastMessage != null)
            LastReadInstantMessageId = LastMessage.getMessageId();
    }

    public long getInstantMessageThreadId()
    {
        return InstantMessageThreadId;
    }

    public long getPageSize()
    {
        return PageSize;
    }

    public long getCurrentPageIndex()
    {
        return CurrentPageIndex;
    }

    public long getTotal()
    {
        return Total;
    }

    public String getName()
    {
        return Name;
    }

    public org.joda.time.DateTime getCreated()
    {
        return Created;
    }

    public String getType()
    {
        return Type;
    }

    public String getMassMessageType()
    {
        return MassMessageType;
    }

    public ArrayList<PersonSimple> getParticipants()
    {
        return Participants;
    }

    public InstantMessage getLastMessage()
    {
        return LastMessage;
    }

    public EntityListOfInstantMessage getMessagesList()
    {
        return Messages;
    }

    public String getColorSchema()
    {
        return ColorSchema;
    }

    public long getLastReadInstantMessageId()
    {
        return LastReadInstantMessageId;
    }

    public void setLastMessage(InstantMessage message)
    {
        this.LastMessage = message;
    }

    public void setIsThreadAdministrator(boolean isThreadAdministrator)
    {
        IsThreadAdministrator = isThreadAdministrator;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public Long getSortIndex()
    {
        return SortIndex;
    }

    public boolean isUserAllowToBlockThread()
    {
        return UserAllowToBlockThread;
    }

    public void setMessageParticipantBlocked(Boolean blocked)
    {
        IsBlocked = blocked;
    }

    public Boolean getBlocked()
    {
        return IsBlocked;
    }

    public int getCreatedBy()
    {
        return CreatedBy;
    }

    public void setCreatedBy(int createdBy)
    {
        CreatedBy = createdBy;
    }

    public boolean isCreatedByTeacher()
    {
        return CreatedByTeacher;
    }

    public void setCreatedByTeacher(boolean createdByTeacher)
    {
        CreatedByTeacher = createdByTeacher;
    }

    public boolean isPersonDeleted(long currentUserId)
    {
        List<PersonSimple> filteredList = Stream.of(getParticipants())
                .filter(person -> person.getPersonId() == currentUserId && person.isDeleted())
                .collect(Collectors.toList());
        return !filteredList.isEmpty();
    }
}

/*
 * Wraps a list of instant messages, with an ordering by message id and access to the final
 * element. compareById delegates to a private helper that compares the two ids with Long.compare,
 * so ids 3 and 10 give a negative result. getLastMessage returns the element at size minus one, or
 * null for a null or empty list.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.courses.DispatchingComparator;

import java.util.ArrayList;
import java.util.Comparator;

public class EntityListOfInstantMessage extends BaseJsonClass
{
    public static final transient Comparator<InstantMessage> sortById = new DispatchingComparator(5);
    private ArrayList<InstantMessage> EntityArray;

    public EntityListOfInstantMessage()
    {
    }

    public static int compareById(InstantMessage message, InstantMessage other)
    {
        return compareMessagesById(message, other);
    }

    private static int compareMessagesById(InstantMessage message, InstantMessage other)
    {
        long messageId = message.getMessageId();
        int result = Long.compare(messageId, other.getMessageId());
        return result;
    }

    public ArrayList<InstantMessage> getInstantMessages()
    {
        return this.EntityArray;
    }

    public InstantMessage getLastMessage()
    {
        ArrayList<InstantMessage> list = this.EntityArray;
        if ((list != null) && (list.size() != 0)) {
            ArrayList<InstantMessage> messages = this.EntityArray;
            return messages.get(messages.size() - 1);
        }
        return null;
    }

    /**
     * Stores the reference given, not a copy.
     */
    public void setInstantMessages(ArrayList<InstantMessage> messages)
    {
        this.EntityArray = messages;
    }
}

/*
 * Keeps the user's unsent personal messages as drafts, each with a local draft id. The list and
 * the next-id counter are saved to the model cache under a fixed key after every add, update or
 * remove. Drafts are looked up and removed by draft id.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.model.ModelCache;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;

public class PersonMessageDrafts extends BaseJsonClass {
    /**
     * The next draft id to give out. It is saved with the list because saveSelf stores the whole
     * object.
     */
    private long currentDraftNumber = 0;
    private ArrayList<PersonalMessage> personalMessagesAsDrafts = new ArrayList<>();

    private void saveSelf() {
        ModelCache.getInstance().saveModel("key_personal_message_draft_cache", this, PersonMessageDrafts.class);
    }

    /**
     * A message whose isDraft is true replaces any stored draft with the same id and moves to the
     * end of the list. Any other message gets the next id and a creation time. For example, with
     * the counter at 0, the first new draft gets id 0 and the counter becomes 1.
     */
    public void addOrUpdateDraft(PersonalMessage personalMessage) {
        if (personalMessage.isDraft()) {
            // This call saves once, and the method saves again at its end.
            removePersonalMessageByDraftId(personalMessage.getDraftId());
            personalMessagesAsDrafts.add(personalMessage);
        } else {
            personalMessage.setDraftId(currentDraftNumber);
            personalMessage.setDraftCreated(DateTime.now());
            personalMessagesAsDrafts.add(personalMessage);
            currentDraftNumber++;
        }

        saveSelf();
    }

    /**
     * Returns the first draft whose id matches, or null after logging, so callers must check for
     * null.
     */
    public PersonalMessage getDraftViaMessageId(long draftId) {
        for (PersonalMessage personalMessage : personalMessagesAsDrafts) {
            if (personalMessage.getDraftId() == draftId) {
                return personalMessage;
            }
        }

        Log.appDev("Unable to find draft of id: " + draftId);

        return null;
    }

    public ArrayList<PersonalMessage> getPersonalMessagesAsDrafts() {
        return personalMessagesAsDrafts;
    }

    /**
     * Removes at most one draft, the first match. It saves even when nothing matched.
     */
    public void removePersonalMessageByDraftId(long draftIdToDelete) {
        Iterator<PersonalMessage> iterator = personalMessagesAsDrafts.iterator();

        while (iterator.hasNext()) {
            PersonalMessage personalMessage = iterator.next();
            if (personalMessage.getDraftId() == draftIdToDelete) {
                iterator.remove();
                break;
            }
        }

        saveSelf();
    }
}

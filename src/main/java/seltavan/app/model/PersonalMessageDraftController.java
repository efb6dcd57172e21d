/*
 * Keeps the user's personal-message drafts in a PersonMessageDrafts object loaded from ModelCache,
 * and turns them into PersonalMessagePreview entries for listing. loadDraftCache must run before
 * the other instance methods, because the drafts field starts null and they dereference it.
 */
package seltavan.app.model;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import seltavan.app.model.jsonclasses.PersonMessageDrafts;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageDraftController {
    private static PersonalMessageDraftController ourInstance = new PersonalMessageDraftController();
    public static final String KEY_MESSAGE_DRAFT_CACHE = "key_personal_message_draft_cache";

    private PersonMessageDrafts personMessageDrafts;

    public static synchronized PersonalMessageDraftController getInstance() {
        return ourInstance;
    }

    private PersonalMessageDraftController() {
    }

    private static PersonalMessagePreview toDraftPreview(PersonalMessage message) {
        // Each preview takes its id and timestamp from the message's own draft id and draft
        // creation time.
        return new PersonalMessagePreview(message, message.getDraftId(), message.getDraftCreated());
    }

    public PersonalMessage getDraftViaMessageId(long messageId) {
        return personMessageDrafts.getDraftViaMessageId(messageId);
    }

    public void saveDraft(PersonalMessage personalMessage) {
        personMessageDrafts.addOrUpdateDraft(personalMessage);
    }

    public void deleteDraftByDraftId(long draftId) {
        personMessageDrafts.removePersonalMessageByDraftId(draftId);
    }

    public List<PersonalMessagePreview> getListOfDraftPreviews() {
        // A drafts object with no message list yields an empty list instead of null.
        if (personMessageDrafts.getPersonalMessagesAsDrafts() == null) {
            return new ArrayList<>();
        }
        return Stream.of(personMessageDrafts.getPersonalMessagesAsDrafts()).map(message -> toDraftPreview(message)).collect(Collectors.toList());
    }

    public void loadDraftCache() {
        personMessageDrafts = ModelCache.getInstance().getModel(KEY_MESSAGE_DRAFT_CACHE, PersonMessageDrafts.class);
        // A missing or unreadable cache is replaced by a new PersonMessageDrafts, so the field is
        // non-null after this call.
        if (personMessageDrafts == null) {
            personMessageDrafts = new PersonMessageDrafts();
        }
    }
}

/*
 * List item holding one PersonSimple contact. Its constructor registers the contact row layout
 * with ViewHolderContactItem so the adapter builds that holder for it, and the getters read the id
 * and name straight from the person.
 */
package seltavan.app.messages.personal_messages;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.PersonSimple;

public class ItemPersonalContact extends BaseListItem {

    private final PersonSimple person;

    public ItemPersonalContact(final PersonSimple person) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_personal_message_contact, ViewHolderContactItem.class));
        this.person = person;
    }

    public long getId() {
        return person.getPersonId();
    }

    public PersonSimple getPerson() {
        return person;
    }

    public String getFullName() {
        return person.getFullName();
    }
}

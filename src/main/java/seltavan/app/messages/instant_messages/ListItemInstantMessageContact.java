/*
 * Wraps either a message recipient or a person as a contact list item, shown with the contact
 * layout and ViewHolderInstantMessageContact. Each constructor sets only one of the two sources.
 * The id, label and picture getters read the person first, fall back to the recipient, and return
 * null when neither is set.
 */
package seltavan.app.messages.instant_messages;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.PersonSimple;

public class ListItemInstantMessageContact extends BaseListItem {
	private InstantMessageRecipient instantMessageRecipient;
	private PersonSimple personSimple;

	public ListItemInstantMessageContact(InstantMessageRecipient instantMessageRecipient) {
		// Registers the contact layout with its view holder and passes the returned view type id
		// to BaseListItem; both constructors register the same pair.
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_contact, ViewHolderInstantMessageContact.class));
		this.instantMessageRecipient = instantMessageRecipient;
	}

	public ListItemInstantMessageContact(PersonSimple personSimple) {
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_contact, ViewHolderInstantMessageContact.class));
		this.personSimple = personSimple;
	}

	/**
	 * Boxed Long so that null can signal that no source is present. For a person the person id is
	 * returned; for a recipient, its own id.
	 */
	public Long getId() {
		if (personSimple != null) {
			return personSimple.getPersonId();
		}

		if (instantMessageRecipient == null) {
			return null;
		}

		return instantMessageRecipient.getId();
	}

	public InstantMessageRecipient getInstantMessageRecipient() {
		return instantMessageRecipient;
	}

	/**
	 * Uses the person's full name when a person is set, otherwise the recipient's label.
	 */
	public String getLabel() {
		if (personSimple != null) {
			return personSimple.getFullName();
		}

		if (instantMessageRecipient == null) {
			return null;
		}

		return instantMessageRecipient.getLabel();
	}

	public PersonSimple getPersonSimple() {
		return personSimple;
	}

	/**
	 * Returns the profile image URL of whichever source is set, or null when the item has neither.
	 */
	public String getProfilePicture() {
		if (personSimple != null) {
			return personSimple.getProfileImageUrl();
		}

		if (instantMessageRecipient != null) {
			return instantMessageRecipient.getProfileImageUrl();
		}

		return null;
	}
}

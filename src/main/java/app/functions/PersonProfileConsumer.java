/*
 * Passes the outcome of a profile request to the PersonManager given at construction. Selector 0
 * sends a loaded PersonProfile to the success handler, and any other selector sends a Throwable to
 * the error handler.
 */
package app.functions;

import io.reactivex.functions.Consumer;

import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.PersonProfile;

public final class PersonProfileConsumer implements Consumer {

    public final int selector;

    public final PersonManager manager;

    public PersonProfileConsumer(PersonManager manager, int selector) {
        this.selector = selector;
        this.manager = manager;
    }

    public final void accept(Object object) {
        int i = this.selector;
        PersonManager personManager = this.manager;
        // Each instance handles only one item type, so the success and error callbacks need
        // separate instances with different selectors.
        switch (i) {
            case 0:
                PersonManager.onPersonProfileLoaded(personManager, (PersonProfile) object);
                return;
            default:
                PersonManager.onPersonProfileError(personManager, (Throwable) object);
                return;
        }
    }
}

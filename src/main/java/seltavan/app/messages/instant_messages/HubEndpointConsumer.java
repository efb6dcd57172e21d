/*
 * Takes each string emitted by an RxJava 3 stream and hands it to
 * SignalRCoreSingleton.registerCommunicationChannel.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.rxjava3.functions.Consumer;

public final class HubEndpointConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        SignalRCoreSingleton.registerCommunicationChannel((String) obj);
    }
}

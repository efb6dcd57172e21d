package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * The usage events not yet sent, kept in the model cache between sends.
 */
public class UserEventQueueWrapper extends BaseJsonClass {
    private ArrayList<UserEventDto> UserEventQueue = new ArrayList<>();

    public UserEventQueueWrapper() {
    }

    public ArrayList<UserEventDto> getUserEventQueue() {
        if (UserEventQueue == null) {
            UserEventQueue = new ArrayList<>();
        }
        return UserEventQueue;
    }
}

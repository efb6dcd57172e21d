/*
 * Builds the body of a send-message request through a static factory, which copies each argument
 * into the field of the same name. The fields have no getters or setters, so the factory is the
 * only place they are filled.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * An instant message to send: into an existing thread, or with no thread id to a new thread with
 * the given persons, courses and projects.
 */
public class InstantMessageToSendV2 extends BaseJsonClass {
    /**
     * Long rather than long so that null can mark no thread, no forwarded message or no replied
     * message; a primitive would default to 0.
     */
    private Long InstantMessageThreadId;
    private String Text;
    /**
     * A primitive, so it is false unless the factory sets it to true.
     */
    private boolean SendAsIndividualMessages;
    private ArrayList<Long> PersonIds;
    private ArrayList<Long> CourseIds;
    private ArrayList<Long> ProjectIds;
    private ArrayList<String> FileGuids;
    private Long ForwardedInstantMessageId;
    private Long RepliedInstantMessageId;

    /**
     * Private, so every instance comes from createOrUpdatePersonsThread.
     */
    private InstantMessageToSendV2() {
    }

    /**
     * Nothing is checked: null text or lists pass through as given. The lists are kept by
     * reference, so changing them after this call changes the message.
     */
    public static InstantMessageToSendV2 createOrUpdatePersonsThread(Long instantMessageThreadId, String text,
                                                                     boolean sendAsIndividualMessages,
                                                                     ArrayList<Long> personIds, ArrayList<Long> courseIds,
                                                                     ArrayList<Long> projectIds, ArrayList<String> fileGuids,
                                                                     Long forwardedInstantMessageId, Long repliedInstantMessageId) {
        InstantMessageToSendV2 message = new InstantMessageToSendV2();
        message.InstantMessageThreadId = instantMessageThreadId;
        message.Text = text;
        message.SendAsIndividualMessages = sendAsIndividualMessages;
        message.PersonIds = personIds;
        message.CourseIds = courseIds;
        message.ProjectIds = projectIds;
        message.FileGuids = fileGuids;
        message.ForwardedInstantMessageId = forwardedInstantMessageId;
        message.RepliedInstantMessageId = repliedInstantMessageId;
        return message;
    }
}

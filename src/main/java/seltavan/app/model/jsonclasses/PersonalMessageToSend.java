/*
 * Holds a personal message to send, built only through its static factory, which copies each
 * argument into its field without checks.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * A new personal message; a reply or a forward names the message it answers or passes on.
 */
public class PersonalMessageToSend extends BaseJsonClass {
    /**
     * Boxed so that null can mark no replied or forwarded message.
     */
    private Long RepliedMessageId;
    private Long ForwardedMessageId;
    private ArrayList<Long> RecipientIds;
    private String Subject;
    private String Text;

    private PersonalMessageToSend() {
    }

    /**
     * The recipient list is kept by reference, so later changes to it show in the message.
     */
    public static PersonalMessageToSend createPersonalMessageToSend(Long repliedMessageId, Long forwardedMessageId,
                                                                    ArrayList<Long> recipientIds, String subject, String text) {
        PersonalMessageToSend message = new PersonalMessageToSend();
        message.RepliedMessageId = repliedMessageId;
        message.ForwardedMessageId = forwardedMessageId;
        message.RecipientIds = recipientIds;
        message.Subject = subject;
        message.Text = text;
        return message;
    }
}

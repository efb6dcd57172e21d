package seltavan.app.model.jsonclasses;

/**
 * The new text of an instant message being edited.
 */
public class InstantMessageToPatch extends BaseJsonClass {
    private Long InstantMessageId;
    private String Text;

    public InstantMessageToPatch(Long instantMessageId, String text) {
        this.InstantMessageId = instantMessageId;
        this.Text = text;
    }
}

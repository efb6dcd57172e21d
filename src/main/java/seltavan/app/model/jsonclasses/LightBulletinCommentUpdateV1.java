package seltavan.app.model.jsonclasses;

/**
 * The new text of a comment being edited.
 */
public class LightBulletinCommentUpdateV1 extends BaseJsonClass {
    private String Text;

    public LightBulletinCommentUpdateV1(String text) {
        this.Text = text;
    }
}

/*
 * Compound row that inflates the attachment layout into itself and shows one Attachment's display
 * name and size.
 */
package seltavan.app.messages.personal_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import seltavan.app.R;
import seltavan.app.model.jsonclasses.Attachment;

public class ViewAttachment extends RelativeLayout {

    private TextView fileName;
    private TextView fileSize;
    private Attachment attachment;

    public ViewAttachment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAttachment(Context context) {
        super(context);
        init();


    }

    /**
     * Every constructor calls this, so both text views are found before setAttachment can use
     * them.
     */
    private void init() {
        inflate(getContext(), R.layout.view_personal_message_attachment, this);

        fileName = (TextView) findViewById(R.id.attachmentFileName);
        fileSize = (TextView) findViewById(R.id.attachmentFileSize);
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * The attachment must be non-null, since its name and size getters are called at once; the
     * object is also kept for getAttachment.
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;

        fileName.setText(attachment.getDisplayName());
        fileSize.setText(attachment.getFileSizeInKiloBytes());
    }
}

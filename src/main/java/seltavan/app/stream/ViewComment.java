/*
 * Displays one comment: the author's name, the comment body with styling and clickable URL spans,
 * a relative creation time, and the author's profile image loaded through the image loader when a
 * URL is present. Every constructor inflates the layout and binds its fields, so setComment can be
 * called right after construction.
 */
package seltavan.app.stream;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.Comment;

public class ViewComment extends LinearLayout {
    @BindView(R.id.text_view_name)
    TextView name;

    @BindView(R.id.text_view_relative_time)
    TextView relativeTime;

    @BindView(R.id.text_view_comment)
    TextView commentText;

    @BindView(R.id.image_view_circle)
    ImageViewCircle imageViewCircle;
    private Comment comment;

    public ViewComment(Context context) {
        super(context);
        init();
    }

    public ViewComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.viewholder_comment, this);
        ButterKnife.bind(this,this);
    }

    public Comment getComment()
    {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        name.setText(comment.getAuthor().getFullName());
        commentText.setText(TextUtils.addUrlSpans( new SpannableString(TextUtils.getStyledText(comment.getCommentText()))));
        relativeTime.setText( DateTimeUtils.getRelativeTimeString(this.getContext(),comment.getCreatedDateTime()));
        // The image is only requested when the author has a non-empty URL; otherwise the image
        // view is left unchanged.
        if(comment.getAuthor().getProfileImageUrl()!=null && !comment.getAuthor().getProfileImageUrl().isEmpty())
            ImageLoader.getInstance().displayImage(comment.getAuthor().getProfileImageUrl(),imageViewCircle);


        // A long press on the comment text is passed on to this whole view, so a long-click
        // listener set on the ViewComment also fires from the text. Returning false leaves the
        // event unconsumed for the text view.
        commentText.setOnLongClickListener(view -> {
            this.performLongClick();
            return false;
        });
    }
}

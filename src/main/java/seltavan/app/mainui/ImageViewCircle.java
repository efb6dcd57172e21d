package seltavan.app.mainui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import seltavan.app.R;

/**
 * An ImageView that draws its image inside the largest circle that fits its bounds, as used for
 * profile pictures.
 */
public class ImageViewCircle extends AppCompatImageView {

    private final Path circle = new Path();

    public ImageViewCircle(Context context) {
        super(context);
    }

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the placeholder of a person without a picture.
     */
    public void setToProfileholder() {
        setImageResource(R.drawable.image_view_circle_profileholder);
    }

    /**
     * Shows the smaller placeholder used inside a quoted message.
     */
    public void setToQuotedProfileholder() {
        setImageResource(R.drawable.image_view_circle_quoted_profileholder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        circle.reset();
        circle.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}

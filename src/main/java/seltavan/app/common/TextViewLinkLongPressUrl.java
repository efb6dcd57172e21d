/*
 * A TextView whose links open on a tap but not after a long press. A DOWN touch arms canLongClick.
 * performLongClick acts only while armed, and then sets isLongClick. While isLongClick is set, the
 * shared CustomLinkMovement skips link handling. The UP that ends a long press is consumed here
 * and resets the flag, so that release does not reach the link.
 */
package seltavan.app.common;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLinkLongPressUrl extends AppCompatTextView {
    private boolean canLongClick = false;
    private boolean isLongClick = false;

    public TextViewLinkLongPressUrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setMovementMethod(CustomLinkMovement.getInstance());
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Each new touch arms exactly one long click and, further down, clears any flag left from
        // the last gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //neewly touched
            canLongClick = true;
        }

        // The release after a long press returns false before super runs, so neither the TextView
        // nor the movement method treats it as a tap.
        if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
            isLongClick = false;
            //isCanceled
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            isLongClick = false;
            canLongClick = false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isLongClick = false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // canLongClick is cleared once used, so a repeated long-click call within the same touch
        // returns false.
        if (canLongClick) {
            isLongClick = true;
            canLongClick = false;
            return super.performLongClick();
        }
        return false;
    }

    @Override public void setText(CharSequence text, BufferType type)
    {
        super.setText(text,type);
    }

    public static class CustomLinkMovement extends LinkMovementMethod {
 
        /**
         * Created on first call and shared by all instances of this view.
         */
        private static CustomLinkMovement instance;
 
        private CustomLinkMovement() { }
 
        public static CustomLinkMovement getInstance() {
            if (instance == null) {
                instance = new CustomLinkMovement();
            }
            return instance;
        }
 
        @Override
        public boolean onTouchEvent(TextView widget,Spannable buffer,MotionEvent event) {
 
            // While the widget reports a long click, every event returns false before
            // LinkMovementMethod sees it, so no link is clicked.
            if (widget instanceof TextViewLinkLongPressUrl &&  ((TextViewLinkLongPressUrl)widget).isLongClick()){
 
                if (event.getAction()==MotionEvent.ACTION_UP)
                {
                    widget.performLongClick();
                }
                return false;
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    public TextViewLinkLongPressUrl(Context context) {
        super(context, null);
        init();
    }

    public TextViewLinkLongPressUrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}

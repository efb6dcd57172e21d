/*
 * Subclasses AppCompatEditText with nothing added; the three constructors pass through for
 * creation in code and for layout inflation with or without a default style.
 */
package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field the app's layouts use.
 */
public class EditTextCustom extends AppCompatEditText {

    public EditTextCustom(Context context) {
        super(context);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

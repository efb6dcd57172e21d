/*
 * A LinearLayout that inflates a warning banner into itself and lets callers set its text and
 * choose which parts show. Its flag starts true and turns false when the close button is clicked,
 * which also hides the banner. Callers can read or reset the flag, but resetting it does not make
 * the view visible again.
 */
package seltavan.app.messages.instant_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import seltavan.app.R;

public class WarningPopUpDialog extends LinearLayout {

    @BindView(R.id.warning_pop_up_text_primary)
    TextView warningPrimaryText;

    @BindView(R.id.warning_pop_up_redirect)
    TextView warningSecondaryText;

    @BindView(R.id.closeWarningPopUpButton)
    ImageView closeDialogButton;

    /**
     * Set to true on every construction, so its value does not survive recreation of the view.
     */
    private boolean shouldShowWarningPopUpDialog;

    public WarningPopUpDialog(Context context) {
        super(context);
        initView(context);
    }

    public WarningPopUpDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WarningPopUpDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must be inflated into this view before bind, because the bound ids live in the
     * inflated layout.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_warning_pop_up, this);
        ButterKnife.bind(this, this);
        shouldShowWarningPopUpDialog = true;
    }

    public boolean getShouldShowWarningPopUpDialog() {
        return shouldShowWarningPopUpDialog;
    }

    /**
     * The generated binding wires this with a debounced listener, so rapid repeat taps are
     * dropped.
     */
    @OnClick(R.id.closeWarningPopUpButton)
    public void onClick(View view) {
        this.setVisibility(GONE);
        shouldShowWarningPopUpDialog = false;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setCloseWarningButtonVisible(int visibility) {
        closeDialogButton.setVisibility(visibility);
    }

    public void setShouldShowWarningPopUpDialog(boolean shouldShowWarningDialog) {
        shouldShowWarningPopUpDialog = shouldShowWarningDialog;
    }

    public void setWarningPrimaryText(CharSequence text) {
        warningPrimaryText.setText(text);
    }


    /**
     * Like the close button, only the visibility is controlled here. The text comes from the
     * inflated layout.
     */
    public void setWarningSecondaryTextVisible(int visibility) {
        warningSecondaryText.setVisibility(visibility);
    }
}

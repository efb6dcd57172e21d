/*
 * A custom toolbar that inflates a title text and a back tap area, sets the title from an XML
 * attribute or in code, and reports back taps to a callback.
 */
package seltavan.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import seltavan.app.R;

public class Toolbar extends RelativeLayout
{
    @BindView(R.id.title_text)
    TextView titleText;

    @BindView(R.id.back_tap_area)
    LinearLayout backTapArea;

    public Toolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Inflate and bind come before reading attributes, because titleText must already be bound
     * when the title is set.
     */
    private void init(AttributeSet attrs)
    {
        inflate(getContext(), R.layout.toolbar, this);
        ButterKnife.bind(this, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Toolbar);

        // Index of the title attribute
        if (typedArray.hasValue(R.styleable.Toolbar_title))
        {
            titleText.setText(typedArray.getString(R.styleable.Toolbar_title));
        }

        typedArray.recycle();
        backTapArea.setFocusable(true);
    }

    public void listenForBackButtonPressed(final Action<Boolean> listenForOnBackPress)
    {
        // Each call replaces the previous click listener, and every tap invokes the action with
        // true.
        backTapArea.setOnClickListener(view -> listenForOnBackPress.invoke(true));
    }

    public void setTitleText(String title)
    {
        this.titleText.setText(title);
    }
}

/*
 * View holder for the upcoming-release notice. When it is constructed, it fills the content text
 * with the notice string followed by a coral, underlined read-more link, and tapping that link
 * opens a web page in a browser. The text is built once per holder rather than per bound item,
 * since setDataItem adds nothing to the base binding.
 */
package seltavan.app.mainui.upcomingRelease;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;

public class ViewHolderUpcomingRelease extends BaseViewHolder {

    public ViewHolderUpcomingRelease(View v)
    {
        super(v);
        TextView upcomingReleaseTextView = v.findViewById(R.id.content_text);
        SpannableString upcomingReleaseText = buildUpcomingReleaseText(v.getContext());
        upcomingReleaseTextView.setText(upcomingReleaseText);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // link would not respond.
        upcomingReleaseTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString buildUpcomingReleaseText(Context context) {
        String upcomingReleaseText = context.getString(R.string.upcoming_release_list_item_text);
        // Spaces become non-breaking spaces (0xa0), so the link text wraps as one unit instead of
        // splitting across lines.
        String readMoreLink = context.getString(R.string.upcoming_release_list_item_read_more_link).replace(" ", (char) 0xa0 + "");

        SpannableStringBuilder spannableTextBuilder = new SpannableStringBuilder();
        spannableTextBuilder.append(upcomingReleaseText);

        ClickableSpan readMoreClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onReadMoreClicked(widget.getContext());
            }
        };

        SpannableString readMoreClickableSpannableString = new SpannableString(readMoreLink);
        // All three spans cover the whole link string, from 0 to its length; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the spans.
        readMoreClickableSpannableString.setSpan(readMoreClickableSpan, 0, readMoreLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        readMoreClickableSpannableString.setSpan(new ForegroundColorSpan(context.getColor(R.color.coral)), 0, readMoreLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        readMoreClickableSpannableString.setSpan(new UnderlineSpan(), 0, readMoreLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The plain spaces around the link stay unstyled because they are appended outside the
        // spanned link string.
        spannableTextBuilder.append(" ");
        spannableTextBuilder.append(readMoreClickableSpannableString);
        spannableTextBuilder.append(" ");

        return new SpannableString(spannableTextBuilder);
    }

    /**
     * Opens the page in any app that handles ACTION_VIEW for it. The extra passes this package
     * name as the application id, and NEW_TASK is added because starting an activity from a
     * context that is not an Activity requires it.
     */
    private void onReadMoreClicked(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learning-vendor.example/solution/mobile-app"));
        browserIntent.putExtra(
                Browser.EXTRA_APPLICATION_ID,
                context.getPackageName()
        );
        browserIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
        );
        context.startActivity(browserIntent);
    }

    @Override
    public void onRecycled(BaseViewHolder holder) {
        super.onRecycled(holder);
        holder.getCurrentView().setClickable(true);
        holder.getCurrentView().setFocusable(true);
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);
    }
}

/*
 * Text helpers for display. The main path turns plain text with line breaks into HTML: breaks
 * become br tags and leading blanks become non-breaking spaces. The HTML is then parsed into
 * styled text, and web addresses in it are linkified with plain URLSpans. Other helpers pick a
 * higher-education variant of a string resource when the profile asks for one, colour-wrap text,
 * copy to the clipboard, trim and cap counts.
 */
package seltavan.app.common;

import html.HtmlTextCleaner;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.App;

public class TextUtils {
    private TextUtils() {}

    /**
     * getColor returns ARGB, so an opaque colour such as 0xFF3366CC gives "ff3366cc". Taking
     * characters 2 to 8 keeps "3366cc" and drops the alpha. The text is wrapped in parentheses
     * inside the font tag.
     */
    public static String addColorSpan(Context context, String text, int color) {
        String hexColor = Integer.toHexString(context.getColor(color));
        if (hexColor.length() > 6) {
            hexColor = hexColor.substring(2, 8);
        }
        return "<font color=\"#" + hexColor + "\">(" + text + ")</font>";
    }

    /**
     * getSpans matches URLSpan and all of its subclasses. Each match is replaced by a plain
     * URLSpan with the same URL and range, with flags reset to 0.
     */
    public static SpannableString addUrlSpans(SpannableString text) {
        Object[] spansToRemove = text.getSpans(0, text.length(), URLSpan.class);
        for (Object span : spansToRemove) {
            if (span instanceof URLSpan) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                span = new URLSpan(((URLSpan) span).getURL());
                text.setSpan(span, spanStart, spanEnd, 0);
            }
        }
        return text;
    }

    /**
     * Upper-cases only the first character. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static void copyPlainTextToClipboard(Context context, String text) {
        //Now copy html text to clipboard but without html-tags
        ClipboardManager clipboardManager = (ClipboardManager)   context.getSystemService(Context.CLIPBOARD_SERVICE);
        Spanned  span = Html.fromHtml(text);
        // The clip carries both forms: the tag-free text from Html.fromHtml and the original HTML
        // string.
        ClipData clipData = ClipData.newHtmlText("htmlclip", span, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Line breaks become <br> and leading spaces or tabs become &nbsp;, so "a\n  b" turns into
     * "a<br>&nbsp;&nbsp;b". A backslash followed by a newline also counts as one break.
     */
    public static String getHTMLWithParsedLineBreaks(String text) {
        // Both break forms are first mapped to the platform line separator, then that separator is
        // mapped to br, so the split below sees a single marker.
        text = text.replace("\\\n", System.getProperty("line.separator")).replace("\n", System.getProperty("line.separator"));
        text = text.replace(System.getProperty("line.separator"), "<br>");

        String preSpace = "&nbsp;", lineView;
        String fullHtml = "";
        // Any br tag already in the input also splits lines. String.split drops trailing empty
        // pieces, so "a\n\n" yields just ["a"] and the trailing breaks are lost.
        String[] lineArray = text.split("<br>");

        for (int i = 0; i < lineArray.length; i++) {
            lineView = "";
            // The br goes before every line but the first, so breaks sit only between lines.
            if (i > 0) {
                lineView += "<br>";
            }
            // Leading spaces and tabs become non-breaking spaces
            for (int k = 0; k < lineArray[i].length(); k++) {
                char c = lineArray[i].charAt(k);
                if (c == ' ' || c == '\t') {
                    lineView += preSpace;
                } else {
                    if (k <= lineArray[i].length()) {
                        // From the first non-blank character, the rest of the line is kept
                        // unchanged, inner spaces included. A line of only blanks becomes just
                        // non-breaking spaces, and an empty line adds only its br.
                        lineView += lineArray[i].substring(k);
                    }
                    break;
                }
            }
            fullHtml += lineView;
        }

        fullHtml = HtmlTextCleaner.clean(fullHtml);

        return fullHtml;
    }

    /**
     * With the higher-education flag set, the entry name of the resource is looked up with an
     * "he_" prefix, so a resource named foo looks for he_foo. getIdentifier returns 0 when that
     * name does not exist, and the original id is then used. getResourceEntryName runs outside the
     * try, so an unknown id throws to the caller.
     */
    public static String getStandardOrHigherEducationString(int resourceId) {
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isHasHigherEducationLanguage()) {
            String resourceIdStr = App.globalContext.getResources().getResourceEntryName(resourceId);
            int renamedResourceId;
            try {
                renamedResourceId = App.globalContext.getResources().getIdentifier("he_"+resourceIdStr, "string", App.globalContext.getPackageName());
            } catch (Exception e) {
                e.getMessage();
                return App.globalContext.getString(resourceId);
            } catch (Throwable e) {
                return App.globalContext.getString(resourceId);
            }
            return App.globalContext.getString(renamedResourceId != 0 ? renamedResourceId : resourceId);
        } else {
            return App.globalContext.getString(resourceId);
        }
    }

    /**
     * Unlike the string variant, this returns the getIdentifier result directly, so the result is
     * 0 when no he_ resource exists and the flag is set.
     */
    public static int getStandardOrHigherEducationStringResourceId(int resourceId) {
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isHasHigherEducationLanguage()) {
            String resourceIdStr = App.globalContext.getResources().getResourceEntryName(resourceId);
            try {
                int renamedResourceId = App.globalContext.getResources().getIdentifier("he_"+resourceIdStr, "string", App.globalContext.getPackageName());
                return renamedResourceId;
            } catch (Exception e) {
                e.getMessage();
            }
            return resourceId;
        } else {
            return resourceId;
        }
    }

    public static CharSequence getStyledText(String text) {
        return Html.fromHtml(getHTMLWithParsedLineBreaks(text));
    }

    /**
     * The pipeline runs in this order: line breaks to HTML, HTML to styled text, web addresses
     * linkified, then every link span replaced by a plain URLSpan.
     */
    public static SpannableString getStyledTextWithLinks(String text) {
        SpannableString spannable = new SpannableString(getStyledText(text));
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return addUrlSpans(spannable);
    }

    /**
     * Returns anchor links from the HTML together with addresses found by Linkify, after the same
     * pipeline.
     */
    public static URLSpan[] getUrlSpans(String text) {
        SpannableString spannable = getStyledTextWithLinks(text);
        return spannable.getSpans(0, spannable.length(), URLSpan.class);
    }

    public static boolean isNullOrEmpty(String text)
    {
       return text == null || text.isEmpty();
    }

    /**
     * 99 gives "99" and 100 gives "99+". Negative counts come back unchanged.
     */
    public static String roundToNinetyNinePlus(int count) {
        return count < 100 ? String.valueOf(count) : "99+";
    }

    /**
     * null returns an empty string. "ab  " stops at i = 1 and returns "ab". All-whitespace input
     * leaves i at -1 and returns an empty sequence.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";
        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * Same lookup as the single-argument version. The format arguments are applied to whichever
     * resource is chosen.
     */
    public static String getStandardOrHigherEducationString(int resourceId, Object... formatArgs) {
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isHasHigherEducationLanguage()) {
            String resourceIdStr = App.globalContext.getResources().getResourceEntryName(resourceId);
            int renamedResourceId;
            try {
                renamedResourceId = App.globalContext.getResources().getIdentifier("he_"+resourceIdStr, "string", App.globalContext.getPackageName());
            } catch (Exception e) {
                e.getMessage();
                return App.globalContext.getString(resourceId, formatArgs);
            } catch (Throwable e) {
                return App.globalContext.getString(resourceId, formatArgs);
            }
            return App.globalContext.getString(renamedResourceId != 0 ? renamedResourceId : resourceId, formatArgs);
        } else {
            return App.globalContext.getString(resourceId, formatArgs);
        }
    }
}

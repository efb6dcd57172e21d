package html;

import java.util.regex.Pattern;

/**
 * Makes HTML from the server safe to hand to Html.fromHtml or a TextView: scripts, styles,
 * comments and embedded frames or objects go, as do event handler attributes and javascript:
 * links. Ordinary markup such as <b>, <br> and &nbsp; stays.
 */
public class HtmlTextCleaner {

    private static final Pattern BLOCKS = Pattern.compile(
            "(?is)<(script|style|iframe|object|embed|noscript)\\b.*?(</\\1\\s*>|\\z)");
    private static final Pattern COMMENTS = Pattern.compile("(?s)<!--.*?(-->|\\z)");
    private static final Pattern LONE_TAGS = Pattern.compile(
            "(?i)</?(script|style|iframe|object|embed|noscript|meta|link|base)\\b[^>]*>");
    private static final Pattern EVENT_ATTRIBUTES = Pattern.compile(
            "(?i)\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    private static final Pattern SCRIPT_LINKS = Pattern.compile(
            "(?i)(href|src)\\s*=\\s*(\"\\s*(javascript|vbscript|data):[^\"]*\"|'\\s*(javascript|vbscript|data):[^']*'|(javascript|vbscript|data):[^\"'\\s>]*)");

    public static String clean(String html) {
        if (html == null) {
            return null;
        }
        String cleaned = COMMENTS.matcher(html).replaceAll("");
        cleaned = BLOCKS.matcher(cleaned).replaceAll("");
        cleaned = LONE_TAGS.matcher(cleaned).replaceAll("");
        cleaned = EVENT_ATTRIBUTES.matcher(cleaned).replaceAll("");
        cleaned = SCRIPT_LINKS.matcher(cleaned).replaceAll("$1=\"#\"");
        return cleaned;
    }

    public static String cleanHtml(String html) {
        return clean(html);
    }
}

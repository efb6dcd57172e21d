/*
 * Parses a push message's data bundle into typed fields and keeps the bundle itself. The
 * constructor throws when the data cannot be parsed, and tryCreate turns that into a null result,
 * so callers of tryCreate must check for null.
 */
package seltavan.app.pushnotifications;

import android.os.Bundle;

import seltavan.app.utility.Log;

public class RemoteNotification {
    private long google_sent_time, id, cid;
    private String nid, type, text, title, loc_key, google_message_id, collapse_key;
    private String[] loc_args;
    private long instantMessageThreadId;
    private Bundle bundle;

    /**
     * Throws when "id" or "cid" is missing or not numeric, since Long.valueOf rejects null and
     * non-numeric text. Long values read with getLong become 0 when missing.
     */
    public RemoteNotification(final Bundle bundle) throws Exception {
        google_sent_time = bundle.getLong("google.sent_time");
        id = Long.valueOf(bundle.getString("id"));
        nid = bundle.getString("nid");
        cid = Long.valueOf(bundle.getString("cid"));
        text = bundle.getString("text");
        type = bundle.getString("type");
        title = bundle.getString("title");
        loc_key = bundle.getString("loc-key");
        google_message_id = bundle.getString("google.message_id");
        instantMessageThreadId = bundle.getLong("instantMessageThreadId");

        //instant messages without a thread id fall back to the notification id
        if(instantMessageThreadId == 0 && type.equals("InstantMessage")) {
            // For example, an InstantMessage with id 42 and no thread id gets thread id 42. A null
            // type combined with a zero thread id throws here, and tryCreate then returns null.
            instantMessageThreadId = id;
        }

        // Semicolon-separated: "a;b" gives ["a", "b"], while a missing value gives a one-element
        // array holding an empty string.
        loc_args = bundle.getString("loc-args", "").split(";");
        collapse_key = bundle.getString("collapse_key");

        // Kept by reference; NotificationFactory stores this bundle in the notification's extras.
        this.bundle = bundle;
    }


    /**
     * Try to create RemoteNotification instance based on remote message bundle.
     * Result may be null in case of invalid data.
     * @param bundle remote message data
     * @return instance or null in case of error
     */
    public static RemoteNotification tryCreate(final Bundle bundle) {
        // Any exception from the constructor, such as a number-format or null-pointer failure, is
        // logged and mapped to null.
        try {
            return new RemoteNotification(bundle);
        } catch (Exception ex) {
            Log.appError("Failed to create RemoteNotification, message: " + ex.getMessage());
            ex.printStackTrace();
        }

        return null;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public long getCid() {
        return cid;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public String getGoogle_message_id() {
        return google_message_id;
    }

    public long getGoogle_sent_time() {
        return google_sent_time;
    }

    public long getId() {
        return id;
    }

    public long getInstantMessageThreadId() {
        return instantMessageThreadId;
    }

    public String[] getLoc_args() {
        return loc_args;
    }

    public String getLoc_key() {
        return loc_key;
    }

    public String getNid() {
        return nid;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * The setters replace only the parsed fields; the stored bundle keeps the original data.
     */
    public void setLoc_args(String[] loc_args) {
        this.loc_args = loc_args;
    }

    public void setLoc_key(String loc_key) {
        this.loc_key = loc_key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package seltavan.app.common;

import java.io.File;

/**
 * Constants that are used many times in a code, or which are used throughout the app
 */
public class Constants {

    public static final String APP_NAME = "seltavan";
    /**
     * Every cache path below is derived from APP_NAME, so changing it moves all of them.
     */
    public static final String SELTAVAN_ROOT_FOLDER_NAME = APP_NAME.toLowerCase();
    /**
     * These are relative paths ending in a separator so a file name can be appended directly, for
     * example "seltavan/cache/seltavan profile pictures/" with a "/" separator.
     */
    public static final String SELTAVAN_CACHE_DIRECTORY =
            SELTAVAN_ROOT_FOLDER_NAME + File.separator + "cache" + File.separator;
    public static final String SELTAVAN_PROFILE_PICTURE_CACHE_DIRECTORY =
            SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " profile pictures" +
                    File.separator;
    public static final String SELTAVAN_PERSONAL_MESSAGE_CACHE =
    SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " personal message" +
            File.separator;
    /**
     * This path has no root folder name before the label, so the folder name starts with a space:
     * "seltavan/cache/ instant message/".
     */
    public static final String SELTAVAN_INSTANT_MESSAGE_CACHE =
            SELTAVAN_CACHE_DIRECTORY + " instant message" + File.separator;
    public static final String SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY =
            SELTAVAN_CACHE_DIRECTORY + SELTAVAN_ROOT_FOLDER_NAME + " bulletin pictures" +
                    File.separator;

    /**
     * Holds the same value as APP_NAME.
     */
    public static final String SITES_FILTER = APP_NAME;

    public static final long REQUEST_TIME_LIMIT = 500;

    /**
     * The analytics values from here on are the strings that get recorded, not the constant names.
     * Changing a value starts a separate series, while renaming a constant does not.
     */
    public static final String ANALYTICS_EVENT = "event";
    public static final String ANALYTICS_ERROR = "Error";
    public static final String EVENT_NAME = "event_name";
    public static final String SITE = "site";
    public static final String EVENT_FAILED_UNABLE_TO_LOGIN = "Failed_To_Login";
    public static final String EVENT_FAILED_SITE_NAME_WAS_INVALID =
            "Failed_To_Login_Site_Name_No_Title";
    public static final String EVENT_FAILED_PARSING_ERROR = "Parsin_Error";
    public static final String EVENT_SITE_SELECTED = "Site_Selected";
    public static final String EVENT_USER_LOGGED_IN_TO_SITE = "user_logged_in_to_site";
    public static final String EVENT_USER_SIGNED_OUT = "user_signed_out";
    public static final String USER_LOGGED_OUT_ON_ERROR = "user_logged_out_on_error";
    /**
     * The value ends in ": ", so it reads as a prefix for text appended after it.
     */
    public static final String EVENT_TAB_SELECTED = "User-selected-tab: ";
    public static final String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDHTTPAUTHREQUEST =
            "External-Login-WebView-onReceivedHttpAuthRequest";
    public static final String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDHTTPERROR =
            "External-Login-WebView-onReceivedHttpError";
    public static final String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDSSLERROR =
            "External-Login-WebView-onReceivedSslError";
    public static final String EVENT_EXTERNAL_LOGIN_WEBVIEW_ONRECEIVEDCLIENTCERTREQUEST =
            "External-Login-WebView-onReceivedClientCertRequest";
    public static final String EVENT_EXTERNAL_LOGIN_WEBVIEW_TO_BROWSER =
            "External-Login-WebView-To-Browser";
    public static final String EVENT_LOGOUT_INVALID_TOKEN = "user_logged_out_token_invalid";

    public static final String COURSE_ACTION_STATUS_AND_FOLLOW_UP = "Course-StatusAndFollowUp";

    /**
     * These two values form a pair that tells an invalid refresh token apart from any other
     * failure.
     */
    public static final String INVALID_REFRESH_TOKEN_EXCEPTION = "invalid_refresh_token_exception";
    public static final String NOT_INVALID_REFRESH_TOKEN_EXCEPTION =
            "not_invalid_refresh_token_exception";

    public static final int BITMAP_MAX_DIMENSION = 1024;

    public static final String SELTAVAN_UPCOMING_RELEASE_READ_MORE =
            "https://seltavan.com/solution/mobile-app";
    public static final String SELTAVAN_IDEAS_PORTAL = "https://ideas.seltavan.com/";

    public static final String EVENT_OPEN_STREAM_TO_WEB = "Open-Stream-to-web";
    public static final String EVENT_OPEN_CALENDAR_EVENT_TO_WEB = "Open-Calendar-Event-to-web";
    public static final String EVENT_OPEN_NOTIFICATION_TO_WEB = "Open-Notification-to-web";
    public static final String EVENT_OPEN_TASK_TO_WEB = "Open-Task-to-web";

    /**
     * These are compile-time constants, so Java inlines them into every class that reads them.
     * After changing them, those classes must be rebuilt.
     */
    public static final boolean IS_ITSLEARNINGINTAPP = true;
    public static final boolean USE_TEST_SITES = true;
    public static final String EVENT_OPEN_SETTINGS = "Open-settings";
    public static final String EVENT_OPEN_CALENDAR_SETTINGS = "Open-calendar-settings";
    public static final String EVENT_OPEN_PROFILE_PICTURE = "Open-profile-picture-selector";
    public static final String EVENT_OPEN_PUSH_NOTIFICATION_SETTINGS =
            "Open-push-notification-settings";
    public static final String EVENT_GO_TO_SELTAVAN = "Go-to-seltavan.com";
    public static final String EVENT_GO_TO_IDEAS_PORTAL = "Go-to-ideas.seltavan.com";
    public static final String EVENT_VIEW_TERMS_AND_PRIVACY = "View-terms-and-privacy";
    public static final String SELTAVAN_PRIVACY_STATEMENT_URL =
            "https://seltavan.com/privacy-commitment";

    /*
     * ANALYTICS
     */
    public static final String MENU_MORE = "More-Settings-Slide-out";
    public static final String OPEN_SITE_LINK = "Open-Site-link";
    public static final String SCREEN_CALENDAR_SETTINGS = "Calendar-settings";
    public static final String SCREEN_PUSH_NOTIFICATION_SETTINGS = "Push-Notification-settings";
    public static final String OPEN_YOUR_STUDENTS = "Open-Your-students";
    public static final String OPEN_LIBRARY         = "Open-Library";
    public static final String OPEN_ASSESSMENT_RECORD = "Open-Assessment-record";


    /*
     * Instant message analytics
     */
    public static final String EVENT_CREATE_NEW_INSTANT_MESSAGE_THREAD =
            "Create-new-instant-message-thread";
    public static final String COURSE_ACTION_PARTICIPANTS = "Course-Participants";
    public static final String SCREEN_INSTANT_MESSAGE_THREAD_EDIT_MORE =
            "InstantMessage-Edit-Mode";
    public static final String LEAVE_DISCUSSION = "Leave-Discussion";
    public static final String CLOSE_DISCUSSION = "Close-Discussion";
    public static final String OPEN_CLOSED_DISCUSSION = "Open-Closed-Discussion";
    public static final String EVENT_CREATE_NEW_PERSONAL_MESSAGE_THREAD =
            "Create-new-personal-message-thread";
    public static final String EVENT_RECEIVED_PUSH_NOTIFICATION_PERSONAL =
            "Received-Push-Notification-Personal";
    public static final String EVENT_RECEIVED_PUSH_NOTIFICATION_INSTANT_MESSAGE_THREAD =
            "Received-Push-Notification-Instant-Message";
    public static final String EVENT_SENDING_FILE_IM = "Sending-Attachment-IM";
    public static final String EVENT_POSTING_STREAM_COMMENT = "Post-a-stream-comment";

    /*
     * ANALYTICS SCREEN NAMES - Please follow the same format PAGE-COMPONENT such
     * as "Personal-Message-View"
     */
    public static final String ANALYTICS_SCREEN_CHANGED = "Screen_changed";
    public static final String SCREEN_INSTITUTION_SELECTOR = "Institution-Selector";
    public static final String SCREEN_WEB_LOGIN = "Web-Login";
    public static final String SCREEN_ON_BOARDING = "Onboarding";
    public static final String SCREEN_MAIN_UI = "Main-Home";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_CONFIRMATION_DIALOG_PUSH_NOTIFICATION =
            "Confirmation-Dialog-Push-Notification";
    public static final String SCREEN_DISPLAY_MEDIA = "DisplayMedia";
    public static final String EDIT_A_MESSAGE = "Edit-A-Message";
    public static final String SCREEN_ON_BOARDING_PARENTS = "Onboarding-Parents";

    /*
     * Notification settings
     */
    public static final String SETTING_DISCUSSION_NAME = "Setting-Discussion-Name";

    /*
     * Button Actions
     */
    public static final String FORWARD_A_MESSAGE = "Forward-A-Message";

    public static final String SCREEN_PERSONAL_MESSAGE_VIEW = "Personal-Message-View";
    public static final String SCREEN_INSTANT_MESSAGE_THREAD = "Instant-Message-Thread";
    public static final String SCREEN_CONFIRMATION_DIALOG_CALENDAR =
            "Confirmation-Dialog-Calendar";
    public static final String SCREEN_PERSONAL_MESSAGE_COMPOSE = "Personal-Message-Compose";
    public static final String SCREEN_CALENDAR_DETAIL_VIEW = "Calendar-Detail-View";
    public static final String SCREEN_STREAM_DETAIL_VIEW = "Stream-Detail-View";
    public static final String SCREEN_NOTIFICATION_DETAIL_VIEW = "Notification-Detail-View";

    /*
     * Library Actions
     */
    public static final String COURSE_ACTION_RESOURCES = "Course-Resources";
    public static final String COURSE_ACTION_PLANNER = "Course-Planner";
    public static final String COURSE_ACTION_EVENTS = "Course-Events";
    public static final String COURSE_ACTION_TASKS = "Course-Tasks";
    public static final String COURSE_ACTION_BULLETINS = "Course-Bulletins";
    public static final String COURSE_ACTION_BROWSED_RESOURCES = "Course-Browse-resources-native";
    public static final String COURSE_ACTION_OPENED_COURSE_RESOURCE_TO_WEB_VIEW =
            "Course-open-web-view-from-resources";
    public static final String COURSE_ACTION_OPEN_FOLDER_RESOURCE =
            "Course-open-resource-from-stream";
    public static final String COURSE_ACTION_OPEN_RESOURCE =
            "Course-open-resource-from-stream-to-web-view";
    public static final String COURSE_ACTION_GO_TO_LATEST_CHANGES = "Course-Latest-changes";
    public static final String ADD_CALENDAR = "Add-Calendar";

    /**
     * Every member is static, and the private constructor prevents instantiation.
     */
    private Constants() {
    }
}

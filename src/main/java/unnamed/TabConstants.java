/*
 * String keys that the skin configuration uses for bottom tabs: tab kinds, page types of web tabs,
 * reload modes, three right-side event names and the preset tab names.
 */
package unnamed;

/**
 * Names and types of the bottom tabs in the skin configuration.
 */
public class TabConstants {
    /**
     * Values of TabInfo.type.
     */
    public static final String TYPE_WEB_PAGE = "webpage";
    public static final String TYPE_WEB_APP = "webapp";
    public static final String TYPE_WEB_LINK = "weblink";
    public static final String TYPE_WEB_URL = "weburl";

    /**
     * Values of TabInfo.pageType.
     */
    public static final String PAGE_TYPE_URL = "url";
    public static final String PAGE_TYPE_CWT_APP = "cwtapp";

    /**
     * Values of TabInfo.reload: RELOAD_NONE makes skipReload true, RELOAD_HOME makes
     * loadHomeOnResume true, and any other value, null included, makes both false.
     */
    public static final String RELOAD_NONE = "none";
    public static final String RELOAD_HOME = "home";

    /**
     * Event names for the left, centre and right positions on the right side.
     */
    public static final String EVENT_RIGHT_LEFT = "right_left";
    public static final String EVENT_RIGHT_CENTER = "right_center";
    public static final String EVENT_RIGHT_RIGHT = "right_right";

    /**
     * Preset names matched against TabInfo.name to choose the preset of a tab that is not a web
     * tab.
     */
    public static final String TAB_ORGANIZATION = "organization";
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_APP_STORE = "appstore";
    public static final String TAB_ME = "me";
    public static final String TAB_MY = "my";
    public static final String TAB_CONF = "conf";
    public static final String TAB_CONF_MNG = "confmng";
    public static final String TAB_CONFERENCE = "conference";
    public static final String TAB_TRIP = "trip";
    public static final String TAB_SERVICE = "service";
    public static final String TAB_SHOPPING = "shopping";
    public static final String TAB_LOCAL_WEB = "localweb";
    public static final String TAB_LOCAL_WEB2 = "localweb2";
    public static final String TAB_LOCAL_WEB3 = "localweb3";
    public static final String TAB_INDIVIDUATION1 = "individuation1";
    public static final String TAB_INDIVIDUATION2 = "individuation2";
    public static final String TAB_INDIVIDUATION3 = "individuation3";
    public static final String TAB_INDIVIDUATION4 = "individuation4";
    /**
     * TAB_HOME has the same string as RELOAD_HOME; they are compared against different TabInfo
     * fields, so keep each to its own field.
     */
    public static final String TAB_HOME = "home";
    public static final String TAB_ACTIVITY = "activity";
    public static final String TAB_USER_CENTER = "usercenter";
    public static final String TAB_FIND = "find";
}

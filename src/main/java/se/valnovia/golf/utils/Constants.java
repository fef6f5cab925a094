/*
 * Central store of fixed values: string keys, numeric request and type codes, menu ids, server
 * addresses, format patterns and two builders for login-provider lookup maps. It holds no state.
 * Every value is a constant except the two radius arrays and the maps, which are built fresh on
 * each call.
 */
package se.valnovia.golf.utils;

import java.util.HashMap;

public class Constants {

    /**
     * Eight entries, which is the layout Android corner-radius arrays use: an x and a y radius for
     * each of four corners in turn.
     */
    public static final float[] RADIUS_10_DP_ALL = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Only the first four entries are 10, so in that layout just the first two corners are rounded
     * and the last two stay square.
     */
    public static final float[] RADIUS_10_DP_TOP = new float[]{10, 10, 10, 10, 0, 0, 0, 0};

    public static final String CUSTOMER_NUMBER = "customer-number";
    public static final String POST_CODE = "post-code";
    public static final String GOLF_CARD_STATUS = "golf-card-status";
    public static final String JUST_LOGGED_IN = "just-logged-in";

    /**
     * Same string as the Android camera-capture intent action.
     */
    public static final String ACTION_CAPTURE_IMAGE = "android.media.action.IMAGE_CAPTURE";
    /**
     * Request codes are plain ints, and a returning result is matched only by its value.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CODE_PICK_IMAGE = 2;
    public static final int REQUEST_CODE_EDIT_PROFILE = 1;
    public static final int REQUEST_CODE_LOGIN = 2000;

    //////////// ITEM TYPES ////////////
    public static final int ITEM_TYPE_ARTICLE = 0;
    /**
     * Item type codes run from 0 to 4 with no gaps, and each is a distinct int.
     */
    public static final int ITEM_TYPE_ARTICLE_PREMIUM = 1;
    public static final int ITEM_TYPE_VIDEO = 2;
    public static final int ITEM_TYPE_VIDEO_PREMIUM = 3;
    public static final int ITEM_TYPE_BREAKING_NEWS = 4;

    //////////// MENU ITEM IDs ////////////
    public static final String ITEM_ID_HOME = "0";
    /**
     * Menu ids are strings from "0" to "7", matching the String itemId of
     * NavigationDrawerItemModel.
     */
    public static final String ITEM_ID_GOLFCARD = "1";
    public static final String ITEM_ID_FIELDS = "2";
    public static final String ITEM_ID_TV_GUIDE = "3";
    public static final String ITEM_ID_INFO = "4";
    public static final String ITEM_ID_LOGIN = "5";
    public static final String ITEM_ID_LOGOUT = "6";
    public static final String ITEM_ID_BOOKING = "7";

    /**
     * A bare file name; the caller decides where it is loaded from.
     */
    public static final String TERMS_AND_CONDITIONS_FILE_NAME = "terms_and_conditions.html";

    public static final String APPLICATION_ID = "application_id";

    public static final String AND_KEY = "and";
    public static final String IS_KEY = "is";

    public static final String EMAIL = "email";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_image";

    /**
     * Ends with a slash, so a path joined after it needs no leading slash.
     */
    public static final String API_ENDPOINT = "http://media-portal.example/json/app/";
    public static final String BOOKING_URL = "http://media-portal.example/golf/booking";
    public static final String GOLF_COURSES = "golf_courses";
    public static final String ADITION_SDK_NETWORK_ID = "YOUR_ADITION_NETWORK_ID";

    public static final String POLLS = "polls";
    /**
     * Holds the same text as POLLS, so both names give "polls".
     */
    public static final String LIVE_POLLS = "polls";
    public static final String PUSH_NOTIFICATION_TITLE = "title";
    public static final String PUSH_NOTIFICATION_DESCRIPTION = "description";
    public static final String STARTED_FROM_MAIN_LOG_IN = "started_from_main_log_in";

    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    public static final String PAGE_TITLE = "page_title";
    public static final String KEY_DATA = "data";
    public static final String MODEL = "model";
    public static final String TYPE = "type";

    public static final String ANSWERS = "answers";
    public static final String COMMENTS = "comments";

    public static final String POLLS_ID = "polls_id";
    public static final String OPTION_INDEX = "option_index";

    public static final String START_TIME = "start_time";

    // DATETIME
    public static final String DATE_CREATED = "created";
    public static final String DATE_MODIFIED = "modified";

    /**
     * Both two-field patterns zero-pad to at least two digits: String.format(TIME_FORMAT_M_SS, 5,
     * 7) gives "05m 07s". A value of 125 still prints in full, since %02d only sets a minimum
     * width.
     */
    public static final String TIME_FORMAT_M_SS = "%02dm %02ds";
    public static final String TIME_FORMAT_H_MM = "%02dh %02dm";
    /**
     * No padding here: String.format(TIME_FORMAT_D_H_MM_, 2, 3, 4) gives "2d 3h 4m". It takes
     * three ints, in the order days, hours, minutes.
     */
    public static final String TIME_FORMAT_D_H_MM_ = "%dd %dh %dm";

    public static final String CONTEXT = "context";
    public static final String CONTEXT_ID = "context_id";

    public static final String TEXT = "text";

    //Comments
    public static final String KEY_COMMENT_TYPE = "comment_type";
    /**
     * Comment types 0, 1 and 2 are distinct; COMMENT_TYPE_POLLS further down also equals 0, the
     * same as COMMENT_TYPE_POLL.
     */
    public static final int COMMENT_TYPE_POLL = 0;
    public static final int COMMENT_TYPE_VOTE = 1;
    public static final int COMMENT_TYPE_QUIZ = 2;
    public static final String KEY_COMMENT_PARENT_ID = "comment_parent_id";

    //Polls
    public static final String POLL_OPTIONS = "option";
    public static final int COMMENT_TYPE_POLLS = 0;
    public static final String POLL_PUBLISH_DATE = "publishDate";
    /**
     * Evaluates to 4000; both operands are constants, so the product is computed at compile time.
     */
    public static final int POLL_RESULTS_UPDATE_PERIOD = 4 * 1000;
    public static final String POLL_TYPE = "poll_type";
    public static final String POLL_QUESTION = "question";
    public static final String POLL_OPTION_LABEL = "label";

    public static final String POLL_STATE = "state";
    public static final String POLL_END_TIME = "end_time";

    public static final String DAY = "day";

    public static final String SHOW_LOGO = "logo";
    public static final String SHOW_IDENTIFIER = "identifier";
    public static final String SHOW_SCHEDULE = "schedule";
    public static final String SHOW_ID = "id";

    public static final String SHOW_NAME = "name";
    public static final String SHOW_STARTING_TIME = "_starting_time";
    public static final String SHOW_DAYS_ON_AIR = "_days_on_air";

    public static final String SHOW_PRIMARY_COLOR = "primary_color";
    public static final String SHOW_BACKGROUND_IMAGE = "background_image";
    public static final String SHOW_SECONDARY_COLOR = "secondary_color";
    public static final String SHOW_STATE = "state";
    public static final String STATE = "state";

    /**
     * Both defaults are strings, not numbers. The page size is the text "10", and the shows value
     * is a single string separated by comma and space, so callers must parse them to get ints.
     */
    public static final String DEFAULT_PAGE_SIZE = "10";
    public static final String DEFAULT_SHOWS_STRING = "1077, 1078";

    /**
     * Position codes run from 0 to 4, and login and logout both use 4.
     */
    public static final int _ITEM_HOME_POSITION = 0;
    public static final int _ITEM_QUIZZ_CHALLENGE_POSITION = 1;
    public static final int _ITEM_PREMIUM_CONTENT_POSITION = 2;
    public static final int _ITEM_SETTINGS_POSITION = 3;
    public static final int _ITEM_LOGIN_POSITION = 4;
    public static final int _ITEM_LOGOUT_POSITION = 4;
    /**
     * Zero as the icon id, which is also the itemResourceId of a NavigationDrawerItemModel until
     * one is set.
     */
    public static final int MENU_ITEM_NO_ICON_ID = 0;

    /**
     * Builds a fresh HashMap on every call, so a caller can change its copy without affecting
     * others. Keys are display labels and values are provider codes. Two labels share one code, so
     * looking up a label by its code is not unique. The codes are lower case except one, so match
     * them exactly. HashMap iteration order does not follow the order of the put calls.
     */
    public static HashMap<String, String> getValnoviaLoginProviders() {
        HashMap<String, String> loginProviders = new HashMap<>();
        loginProviders.put("Allente (Valnovia)", "valnovia");
        loginProviders.put("Telia", "telia");
        loginProviders.put("ComHem", "comhem");
        loginProviders.put("Kalejdo", "kalejdo");
        loginProviders.put("ConnectTV", "connecttv");
        loginProviders.put("Serverado", "serverado");
        loginProviders.put("Ownit", "OWNIT");
        loginProviders.put("Hoist", "hoist");
        loginProviders.put("Sappa", "sappa");
        loginProviders.put("Annat", "sappa");
        loginProviders.put("Telenor", "telenor_se");
        loginProviders.put("Bredband", "bredbandsbolaget");
        loginProviders.put("Allente (Canal Digital)", "cdkabel");
        loginProviders.put("Boxer", "boxer");
        loginProviders.put("Värnamo Energi", "varnamo_energi");
        loginProviders.put("Bjäre Kraft", "bjare_kraft");
        loginProviders.put("Sydantenn", "sydantenn");

        return loginProviders;
    }

    /**
     * Same fresh-map behaviour as the method above. Here every code is upper case, and each label
     * has its own code.
     */
    public static HashMap<String, String> getSappaLoginProviders() {
        HashMap<String, String> loginProviders = new HashMap<>();
        loginProviders.put("Sappa", "SAPPA");
        loginProviders.put("C-Sam Kabel TV", "CKAB");
        loginProviders.put("Elpa TV & Bredbandsteknik AB", "ETVB");
        loginProviders.put("Köpings Kabel-TV", "KKTV");
        loginProviders.put("Lidén Data Gruppen", "LDG");
        loginProviders.put("Svenska CANTAB", "SCANTAB");
        loginProviders.put("Lyssna & Njut", "LYNJ");
        loginProviders.put("Telebyn Kabel TV", "TKTV");
        loginProviders.put("Vännäs Kabel TV", "VKTV");
        loginProviders.put("Högsbynät", "HBYN");
        loginProviders.put("Transit Bredband", "TTBB");
        loginProviders.put("Holmsund-Obbola KTV", "HOKTV");
        loginProviders.put("Egonet AB", "EGOAB");
        loginProviders.put("Dorota kommun", "DOIDO");
        loginProviders.put("Sunderbyns KTV", "SKTV");
        loginProviders.put("AV Koncept i Halmstad AB", "AVKH");

        return loginProviders;
    }
}

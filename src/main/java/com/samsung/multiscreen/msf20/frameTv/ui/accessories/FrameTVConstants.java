/*
 * Holds shared constants and lookup tables for the TV art screens: delays in milliseconds,
 * broadcast and bundle keys, view-type codes, matte type and color names, and minimum image sizes
 * for each matte type. The static initializer fills the lists and maps once, when the class is
 * first loaded: the valid matte ids, the preview drawables, the display colors, and the string
 * resources for matte and color names. Each matte id is a matte type, an underscore and a color
 * name, so the type and color constants must stay in step with the ids in the lists. Several
 * fields are public, static and not final, so any caller can change them at run time and every
 * reader then sees the new value.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.graphics.Color;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members are declared, so the class serves as a namespace and holds no instance
 * state.
 */
public class FrameTVConstants {


    //Boolean macro to enable the collage feature
    public static boolean COLLAGE_FEATURE_ENABLE = true;

    //Boolean macro to chnage temporariy store tab value
    public static boolean STORE_TAB_ENABLE = false;

    //Boolean macro to check whether device is in china country or not
    public static boolean CHINA_COUNTRY_CODE = false;

    public static final String FRAMEWRAPPER_REQUEST_FAILURE = "framewrapper_request_failure";

    /**
     * The trailing hyphen is part of the prefix, so any comparison or concatenation with a
     * category name includes it.
     */
    public static final String SAMSUNG_COLLECTION_CATEGORY_NAME_PREFIX = "SAM-";

    public static final String STORE_CATEGORY_NAME_PREFIX = "STORE-";

    /**
     * The SEC_n values are milliseconds, n times 1000, so SEC_2 is 2000 ms and SEC_20 is 20000 ms.
     */
    public static final int SEC_1 = 1000;

    public static final int SEC_2 = 2000;

    public static final int SEC_3 = 3000;

    public static final int SEC_5 = 5000;
    public static final int SEC_8 = 8000;
    public static final int SEC_20 = 20000;

    public static final String FRAME_TV_BROADCAST_ID = "frame_tv_broadcast_event";

    public static final String FRAME_TV_BROADCAST_ERRORS_KEY_FRAMETVRESULT = "FrameTVResult";

    public static final String TAB_POSITION_KEY = "tab_position";

    public static final String UPDATE_SUBSCRIPTION_UI_BROADCAST_ID = "update_subscription_ui";

    public static final String UPDATE_SUBSCRIPTION_UI_EVENT = "update_subscription_ui_event";

    public static final String MULTIPLE_IMAGES_SAVE_COMPLETION_EVENT = "multiple images save completion event";

    public static final String CANCEL_EVENT_STATUS = "Cancel";

    public static final String SUCCESS_EVENT_STATUS = "success";
    public static final String FAIL_EVENT_STATUS = "Fail";


    public static final String CATEGORYNAME_KEY = "category name key";

    /**
     * Dialog delays are long milliseconds and match the int SEC_8 and SEC_3 values.
     */
    public static final long DELAY_DIALOG_DISMISS_8000 = 8000L;

    public static final long DELAY_DIALOG_DISMISS_3000 = 3000L;

    /**
     * Zero is the value given the NEVER meaning, so a delay of 0 carries that meaning rather than
     * an immediate timeout.
     */
    public static final long DELAY_DIALOG_DISMISS_NEVER = 0L;

    public static final String PROMOTION_TYPE_CATEGORY = "category";

    public static final String PROMOTION_TYPE_CONTENT = "content";

    public static final String PROMOTION_TYPE_ARTIST = "artist";

    public static final String SPACE_STRING_VALUE = " ";

    /**
     * View-type codes run from 1 to 6 and must stay distinct, because they separate kinds of image
     * views.
     */
    public static final int VIEW_TYPE_PHONE_IMAGE = 1;

    public static final int VIEW_TYPE_FRAMETV_IMAGE = 2;

    public static final int VIEW_TYPE_ARTWORK_IMAGE = 3;

    public static final int VIEW_TYPE_MATTE_COLOR_SELECTOR_IMAGE = 4;

    public static final int VIEW_TYPE_COLLAGE_COLOR_SELECTOR_IMAGE = 5;

    public static final int VIEW_TYPE_MATTE_MATTE_SELECTOR_IMAGE = 6;

    /**
     * Negative, so it cannot collide with the positive view-type codes above.
     */
    public static final int REFRESH_CHECKER_REQUEST = -100;

    public static int NO_PADDING_OR_MARGIN = 0;

    public static int DEFAULT_INDEX_VALUE = -1;

    public static int INT_ZERO = 0;

    public static int INT_MINUS_ONE = -1;

    /**
     * Static fields are set in declaration order, so INT_ZERO is already 0 here; INT_ONE becomes 1
     * and INT_TWO becomes 2. These depend on staying below INT_ZERO.
     */
    public static int INT_ONE = INT_ZERO + 1;

    public static int INT_TWO = INT_ONE + 1;

    public static final String YES = "Yes";

    public static final String NO = "No";

    public static final String OK = "Ok";

    public static final String CANCEL = "Cancel";

    public static final String TEXT_NEW_LINE_VALUE = "\n";

    public static final String EMPTY_STRING_VALUE = "";

    public static final String TITLE_TEXT_IGNORE_STRING = "...";

    public static final String CONTENT_TYPE_ART = "artwork";

    public static final String CONTENT_TYPE_PHOTO = "photo";

    /**
     * Computed once, from the device values Utils reports when the class is first loaded, and
     * never recomputed afterwards.
     */
    public static final int PORTAIT_VIEW_IMAGE_HEIGHT = Utils.getAdaptiveHeightValue(816);

    public static final int PORTAIT_VIEW_IMAGE_WIDTH = Utils.getRealDeviceWidthHeight().mWidth;

    public static final int MAX_TITLE_SIZE = 20;

    public static final int MAX_TITLE_SIZE_ARTWORK = 40;

    /**
     * Built from DEFAULT_INDEX_VALUE (-1), so FIRST is 0, SECOND is 1 and THIRD is 2. Changing the
     * default shifts all three.
     */
    public static int FIRST_INDEX_VALUE = DEFAULT_INDEX_VALUE + 1;

    public static int SECOND_INDEX_VALUE = FIRST_INDEX_VALUE + 1;

    public static int THIRD_INDEX_VALUE = SECOND_INDEX_VALUE + 1;

    /**
     * Matte type names form the first part of every matte id, e.g. "modern" + "_" + "black" gives
     * "modern_black" in mValidMatteId.
     */
    public static final String MATTE_TYPE_SQUARES = "squares";

    public static final String MATTE_TYPE_TRIPTYCH = "triptych";

    public static final String MATTE_TYPE_PANORAMIC = "panoramic";

    public static final String MATTE_TYPE_MIXED = "mix";

    public static final String MATTE_TYPE_SHADOWBOX = "shadowbox";

    public static final String MATTE_TYPE_MODERN = "modern";

    /**
     * Color names form the second part of every matte id. They are also the keys of mMatteColorMap
     * and mMatteColorStringIdMap, and their order matches mMatteColors and the MATTE_COLOR_*_INDEX
     * values.
     */
    public static final String COLOR_BLACK = "black";

    public static final String COLOR_NEUTRAL = "neutral";

    public static final String COLOR_ANTIQUE = "antique";

    public static final String COLOR_WARM = "warm";

    public static final String COLOR_POLAR = "polar";

    public static final String COLOR_SAND = "sand";

    public static final String COLOR_SEAFOAM = "seafoam";

    public static final String COLOR_SAGE = "sage";

    public static final String COLOR_BURGANDY = "burgandy";

    public static final String COLOR_NAVY = "navy";

    public static final String COLOR_TYPE = "color_type";

    public static final String MATTE_NONE = "none";

    /**
     * Equals one of the ids added to mValidMatteId and the one modern key in mMatteResourceMap.
     */
    public static final String MATTE_MODERN_POLAR = "modern_polar";

    public static final String VIEW_TYPE_KEY = "view type key";

    /**
     * Minimum width and height pairs for each matte type. The no-matte pair equals WIDTH_4K by
     * HEIGHT_4K, 3840 by 2160.
     */
    public static final int MODERN_MIN_WIDTH = 3457;

    public static final int MODERN_MIN_HEIGHT = 1780;

    public static final int PANORAMIC_MIN_WIDTH = 3476;

    public static final int PANORAMIC_MIN_HEIGHT = 680;

    public static final int TRIPTYCH_MIN_WIDTH = 3028;

    public static final int TRIPTYCH_MIN_HEIGHT = 1720;

    public static final int SHADOWBOX_MIN_WIDTH = 1080;

    public static final int SHADOWBOX_MIN_HEIGHT = 1080;

    public static final int NO_MATTE_MIN_WIDTH = 3840;

    public static final int NO_MATTE_MIN_HEIGHT = 2160;

    /**
     * A factor below 1. For example, a size of 1080 multiplied by it gives 972.
     */
    public static final float SHADOWBOX_MATTE_REDUCE_RATIO = 0.9f;

    /**
     * Maps each color name to a packed color int made by Color.rgb in the static block.
     */
    public static Map<String, Integer> mMatteColorMap = new HashMap<>();

    public static final String POS_KEY = "pos key";


    /**
     * Holds 60 ids: six matte types times ten colors, grouped by type.
     */
    public static List<String> mValidMatteId = new ArrayList<>();

    /**
     * Only the squares, triptych and mixed types get their own per-color lists. Each list holds
     * ten ids in mMatteColors order.
     */
    public static List<String> mSquareMatteColors = new ArrayList<>();

    public static List<String> mTriptychMatteColors = new ArrayList<>();

    public static List<String> mMixedMatteColors = new ArrayList<>();

    /**
     * Holds only six entries, one polar id per matte type. HashMap.get returns null for any other
     * id.
     */
    public static Map<String, Integer> mMatteResourceMap = new HashMap<String, Integer>();

    /**
     * Each index is the position of that color in mMatteColors, e.g.
     * mMatteColors[MATTE_COLOR_SAND_INDEX] is "sand". Reordering either the indexes or the array
     * breaks the pairing.
     */
    public static final int MATTE_COLOR_BLACK_INDEX = 0;

    public static final int MATTE_COLOR_NEUTRAL_INDEX = 1;

    public static final int MATTE_COLOR_ANTIQUE_INDEX = 2;

    public static final int MATTE_COLOR_WARM_INDEX = 3;

    public static final int MATTE_COLOR_POLAR_INDEX = 4;

    public static final int MATTE_COLOR_SAND_INDEX = 5;

    public static final int MATTE_COLOR_SEAFOAM_INDEX = 6;

    public static final int MATTE_COLOR_SAGE_INDEX = 7;

    public static final int MATTE_COLOR_BURGANDY_INDEX = 8;

    public static final int MATTE_COLOR_NAVY_INDEX = 9;

    public static final int SEC_10 = 10000;

    public static final int SEC_15 = 15000;

    public static final int SEC_30 = 30000;

    /**
     * The order must match the MATTE_COLOR_*_INDEX values 0 through 9.
     */
    public static String[] mMatteColors = new String[]{COLOR_BLACK, COLOR_NEUTRAL, COLOR_ANTIQUE, COLOR_WARM, COLOR_POLAR, COLOR_SAND,
                                                        COLOR_SEAFOAM, COLOR_SAGE, COLOR_BURGANDY, COLOR_NAVY};

    /**
     * Sub-second delays in milliseconds, kept apart from the whole-second SEC_n values.
     */
    public static final int SEC_500msec = 500;

    public static final int SEC_300msec = 300;

    public static final int SEC_910_msec = 910;

    /**
     * Three states of a server command, from 0 to 2: not fired, fire needed, fired.
     */
    public static final int FRAME_SERVER_COMMAND_NOT_FIRED = 0;
    public static final int FRAME_SERVER_COMMAND_FIRE_NEEDED = 1;
    public static final int FRAME_SERVER_COMMAND_FIREED = 2;

    /**
     * Auth result codes: 0 is no error and 1 is an error.
     */
    public static final int FRANE_SERVER_AUTH_NO_ERROR = 0;

    public static final int FRANE_SERVER_AUTH_ERROR = 1;

    public static final String FRAME_TV_BROADCAST_ERRORS = "frame_tv_broadcast_errors_event";

    /**
     * Maps a matte type name to a string resource id; filled in the static block for all six
     * types.
     */
    public static Map<String, Integer> mMattNameStringIdMap = new HashMap<>();

    /**
     * Maps a color name to a string resource id; filled for all ten colors.
     */
    public static Map<String, Integer> mMatteColorStringIdMap = new HashMap<>();

    /**
     * Also used as the NO_MATTE minimum size above.
     */
    public static final int WIDTH_4K = 3840;

    public static final int HEIGHT_4K = 2160;

    static {

        // The static block runs once, on first use of the class, before any read of these
        // collections can see them. The ids follow the pattern type_color for each of the six
        // types.
        mValidMatteId.add("modern_black");
        mValidMatteId.add("modern_neutral");
        mValidMatteId.add("modern_antique");
        mValidMatteId.add("modern_warm");
        mValidMatteId.add("modern_polar");
        mValidMatteId.add("modern_sand");
        mValidMatteId.add("modern_seafoam");
        mValidMatteId.add("modern_sage");
        mValidMatteId.add("modern_burgandy");
        mValidMatteId.add("modern_navy");

        mValidMatteId.add("shadowbox_black");
        mValidMatteId.add("shadowbox_neutral");
        mValidMatteId.add("shadowbox_antique");
        mValidMatteId.add("shadowbox_warm");
        mValidMatteId.add("shadowbox_polar");
        mValidMatteId.add("shadowbox_sand");
        mValidMatteId.add("shadowbox_seafoam");
        mValidMatteId.add("shadowbox_sage");
        mValidMatteId.add("shadowbox_burgandy");
        mValidMatteId.add("shadowbox_navy");

        mValidMatteId.add("panoramic_black");
        mValidMatteId.add("panoramic_neutral");
        mValidMatteId.add("panoramic_antique");
        mValidMatteId.add("panoramic_warm");
        mValidMatteId.add("panoramic_polar");
        mValidMatteId.add("panoramic_sand");
        mValidMatteId.add("panoramic_seafoam");
        mValidMatteId.add("panoramic_sage");
        mValidMatteId.add("panoramic_burgandy");
        mValidMatteId.add("panoramic_navy");

        mValidMatteId.add("triptych_black");
        mValidMatteId.add("triptych_neutral");
        mValidMatteId.add("triptych_antique");
        mValidMatteId.add("triptych_warm");
        mValidMatteId.add("triptych_polar");
        mValidMatteId.add("triptych_sand");
        mValidMatteId.add("triptych_seafoam");
        mValidMatteId.add("triptych_sage");
        mValidMatteId.add("triptych_burgandy");
        mValidMatteId.add("triptych_navy");

        mValidMatteId.add("mix_black");
        mValidMatteId.add("mix_neutral");
        mValidMatteId.add("mix_antique");
        mValidMatteId.add("mix_warm");
        mValidMatteId.add("mix_polar");
        mValidMatteId.add("mix_sand");
        mValidMatteId.add("mix_seafoam");
        mValidMatteId.add("mix_sage");
        mValidMatteId.add("mix_burgandy");
        mValidMatteId.add("mix_navy");

        mValidMatteId.add("squares_black");
        mValidMatteId.add("squares_neutral");
        mValidMatteId.add("squares_antique");
        mValidMatteId.add("squares_warm");
        mValidMatteId.add("squares_polar");
        mValidMatteId.add("squares_sand");
        mValidMatteId.add("squares_seafoam");
        mValidMatteId.add("squares_sage");
        mValidMatteId.add("squares_burgandy");
        mValidMatteId.add("squares_navy");

        // The mix and squares entries point to select_-prefixed drawables, while the other four
        // use drawables named the same as their id.
        mMatteResourceMap.put("modern_polar", R.drawable.modern_polar);
        mMatteResourceMap.put("shadowbox_polar", R.drawable.shadowbox_polar);
        mMatteResourceMap.put("panoramic_polar", R.drawable.panoramic_polar);
        mMatteResourceMap.put("triptych_polar", R.drawable.triptych_polar);
        mMatteResourceMap.put("mix_polar", R.drawable.select_mix_polar);
        mMatteResourceMap.put("squares_polar", R.drawable.select_squares_polar);

        // Color.rgb packs the three channels with full alpha, so every matte color is opaque.
        mMatteColorMap.put(COLOR_BLACK, Color.rgb(34, 34, 33));
        mMatteColorMap.put(COLOR_NEUTRAL, Color.rgb(137, 136, 134));
        mMatteColorMap.put(COLOR_ANTIQUE, Color.rgb(224, 219, 210));
        mMatteColorMap.put(COLOR_WARM, Color.rgb(231, 231, 223));
        mMatteColorMap.put(COLOR_POLAR, Color.rgb(232, 230, 231));
        mMatteColorMap.put(COLOR_SAND, Color.rgb(164, 145, 113));
        mMatteColorMap.put(COLOR_SEAFOAM, Color.rgb(90, 104, 101));
        mMatteColorMap.put(COLOR_SAGE, Color.rgb(170, 176, 141));
        mMatteColorMap.put(COLOR_BURGANDY, Color.rgb(98, 39, 46));
        mMatteColorMap.put(COLOR_NAVY, Color.rgb(39, 53, 74));

        //Initialize languge string table for matte name
        mMattNameStringIdMap.put(MATTE_TYPE_MIXED, R.string.MAPP_SID_FRAMETV_MIXED_MATTE);
        mMattNameStringIdMap.put(MATTE_TYPE_MODERN, R.string.COM_TV_SID_FRAMETV_MODERN_MATTE);
        mMattNameStringIdMap.put(MATTE_TYPE_PANORAMIC, R.string.COM_TV_SID_FRAMETV_PANORAMIC_MATTE);
        mMattNameStringIdMap.put(MATTE_TYPE_SHADOWBOX, R.string.COM_TV_SID_FRAMETV_SHADOWBOX_MATTE);
        mMattNameStringIdMap.put(MATTE_TYPE_SQUARES, R.string.MAPP_SID_FRAMETV_SQUARES_MATTE);
        mMattNameStringIdMap.put(MATTE_TYPE_TRIPTYCH, R.string.COM_TV_SID_FRAMETV_TRIPTYCH_MATTE);

        //Initialize languge string table for matte color name
        mMatteColorStringIdMap.put(COLOR_BLACK, R.string.COM_SID_BLACK_KR_FRAMETV);
        mMatteColorStringIdMap.put(COLOR_NEUTRAL, R.string.COM_TV_SID_FRAMETV_NEUTRAL_KR_FRAMEMOBILE);
        mMatteColorStringIdMap.put(COLOR_ANTIQUE, R.string.COM_TV_SID_FRAMETV_ANTIQUE);
        mMatteColorStringIdMap.put(COLOR_WARM, R.string.COM_TV_SID_HOTEL_WARM);
        mMatteColorStringIdMap.put(COLOR_POLAR, R.string.COM_TV_SID_FRAMETV_POLAR);
        mMatteColorStringIdMap.put(COLOR_SAND, R.string.COM_TV_SID_FRAMETV_SEND);
        mMatteColorStringIdMap.put(COLOR_SEAFOAM, R.string.COM_TV_SID_FRAMETV_SLATE_KR_FRAMEMOBILE);
        mMatteColorStringIdMap.put(COLOR_SAGE, R.string.COM_TV_SID_FRAMETV_SAGE);
        mMatteColorStringIdMap.put(COLOR_BURGANDY, R.string.COM_TV_SID_FRAMETV_BURANDY_KR_FRAMEMOBILE);
        mMatteColorStringIdMap.put(COLOR_NAVY, R.string.COM_IDS_CLR_NAVY);

        // Same ten ids as the squares group in mValidMatteId, in the same color order.
        mSquareMatteColors.add("squares_black");
        mSquareMatteColors.add("squares_neutral");
        mSquareMatteColors.add("squares_antique");
        mSquareMatteColors.add("squares_warm");
        mSquareMatteColors.add("squares_polar");
        mSquareMatteColors.add("squares_sand");
        mSquareMatteColors.add("squares_seafoam");
        mSquareMatteColors.add("squares_sage");
        mSquareMatteColors.add("squares_burgandy");
        mSquareMatteColors.add("squares_navy");


        // Same ten ids as the mix group in mValidMatteId.
        mMixedMatteColors.add("mix_black");
        mMixedMatteColors.add("mix_neutral");
        mMixedMatteColors.add("mix_antique");
        mMixedMatteColors.add("mix_warm");
        mMixedMatteColors.add("mix_polar");
        mMixedMatteColors.add("mix_sand");
        mMixedMatteColors.add("mix_seafoam");
        mMixedMatteColors.add("mix_sage");
        mMixedMatteColors.add("mix_burgandy");
        mMixedMatteColors.add("mix_navy");

        // Same ten ids as the triptych group in mValidMatteId.
        mTriptychMatteColors.add("triptych_black");
        mTriptychMatteColors.add("triptych_neutral");
        mTriptychMatteColors.add("triptych_antique");
        mTriptychMatteColors.add("triptych_warm");
        mTriptychMatteColors.add("triptych_polar");
        mTriptychMatteColors.add("triptych_sand");
        mTriptychMatteColors.add("triptych_seafoam");
        mTriptychMatteColors.add("triptych_sage");
        mTriptychMatteColors.add("triptych_burgandy");
        mTriptychMatteColors.add("triptych_navy");

    }

}

/*
 * Names of the remote config values. The suffix sets how ConfigLoader.addConfigItems stores each
 * one: _BOOL as a boolean, _INT as an int, _DOUBLE as a float entry, and anything else, including
 * _JS, _JS_ARR and unsuffixed names, as a string. Each constant's value equals its name. A
 * constant can therefore be renamed freely, but changing its string means values stored under the
 * old key are no longer read.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Remote-config keys. Each name is also the key its value is stored under in PrefStore.
 */
public final class ConfigKey {
    /**
     * Ends in none of the typed suffixes, so it is stored as a string entry.
     */
    public static final String ERC_AD_CLICK_MANAGER_JS = "ERC_AD_CLICK_MANAGER_JS";
    public static final String ERC_AUTO_ENABLE_RANDOM_RCM_BOOL = "ERC_AUTO_ENABLE_RANDOM_RCM_BOOL";
    /**
     * ConfigLoader.process turns this value into the config id by truncating it to a long: 12.7
     * becomes "12".
     */
    public static final String ERC_CONFIG_VERSION_DOUBLE = "ERC_CONFIG_VERSION_DOUBLE";
    public static final String ERC_COUNTRY_SHOW_HIDDEN = "ERC_COUNTRY_SHOW_HIDDEN";
    public static final String ERC_DATA_RCM_PHOTO_JS_ARR = "ERC_DATA_RCM_PHOTO_JS_ARR";
    public static final String ERC_DISABLE_INSTALL_UNKNOWN_SOURCE_BOOL = "ERC_DISABLE_INSTALL_UNKNOWN_SOURCE_BOOL";
    public static final String ERC_DIS_IN_APP_REVIEW_BOOL = "ERC_DIS_IN_APP_REVIEW_BOOL";
    public static final String ERC_ENC_DATA_VIDEO_RCM_JS_ARR = "ERC_ENC_DATA_VIDEO_RCM_JS_ARR";
    public static final String ERC_ID_TEST_DEVICE = "ERC_ID_TEST_DEVICE";
    /**
     * The _INT suffix makes addConfigItems store this value as an IntPrefEntry.
     */
    public static final String ERC_INTERVAL_TIME_DL_DAILY_INT = "ERC_INTERVAL_TIME_DL_DAILY_INT";
    public static final String ERC_IS_HIDDEN_BOOL = "ERC_IS_HIDDEN_BOOL";
    public static final String ERC_IS_RANDOM_RCM_BOOL = "ERC_IS_RANDOM_RCM_BOOL";
    public static final String ERC_MAX_TOTAL_DL_DAILY_INT = "ERC_MAX_TOTAL_DL_DAILY_INT";
    /**
     * _JS_ARR is not a typed suffix, so the array is kept as its string form.
     */
    public static final String ERC_MIN_SDK_JS_ARR = "ERC_MIN_SDK_JS_ARR";
    public static final String ERC_NEW_PACKAGE = "ERC_NEW_PACKAGE";
    public static final String ERC_NUM_CAN_DL_DAILY_INT = "ERC_NUM_CAN_DL_DAILY_INT";
    public static final String ERC_NUM_CAN_DL_MORE_INT = "ERC_NUM_CAN_DL_MORE_INT";
    public static final String ERC_NUM_DAY_SHOW_HIDDEN_INT = "ERC_NUM_DAY_SHOW_HIDDEN_INT";
    public static final String ERC_REQUIRE_VER_APP_INT = "ERC_REQUIRE_VER_APP_INT";
    public static final String ERC_TIME_DELAY_IN_APP_REVIEW_INT = "ERC_TIME_DELAY_IN_APP_REVIEW_INT";
    public static final String ERC_TIME_ENABLE_RANDOM_RCM_INT = "ERC_TIME_ENABLE_RANDOM_RCM_INT";
    public static final String ERC_TYPE_HIDDEN_INFO_JS_ARR = "ERC_TYPE_HIDDEN_INFO_JS_ARR";
    public static final String ERC_VER_APP_INT = "ERC_VER_APP_INT";
    public static final String ERC_ID_AD_BANNER = "ERC_ID_AD_BANNER";
    public static final String ERC_ID_AD_INTERSTITIAL = "ERC_ID_AD_INTERSTITIAL";
    public static final String ERC_ID_AD_REWARDED = "ERC_ID_AD_REWARDED";

    private ConfigKey() {
    }
}

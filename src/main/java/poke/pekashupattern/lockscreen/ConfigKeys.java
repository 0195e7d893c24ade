/*
 * Holds shared strings: two preference keys, their two values and an activity name suffix, all as
 * non-final public static fields.
 */
package poke.pekashupattern.lockscreen;

public final class ConfigKeys {

	public static String fileKey = "PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY";

	public static String fileValue = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE";

	public static String activitySuffix = ".LockScreenActivity";

	public static String confirmKey = "PREFERENCE_LIST_SHARE_CLOUD_FILE__CONFIRM_KEY";

	public static String confirmValue = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE_CONFIRM";
}

/*
 * Groups constants in K_ and V_ pairs: each K_ string names a stored setting, and the V_ constant
 * with the matching suffix is the value to use when nothing is stored under that key. Code that
 * reads or writes a setting must use the same key string.
 */
package net.fenvaro.eq.bassbooster.util;

/* preference에 사용되는 키와 기본값 */
public final class PreferenceKeys {
    /* 이퀄라이저 위치 */
    public static final String K_EQ_POSITION = "eq_position";

    public static final int V_EQ_POSITION = 0;

    /* 베이스 증폭 */
    public static final String K_BASSBOOST = "bass_boost";

    /**
     * Starts at the same default of 500 as V_VIRTUALIZER.
     */
    public static final int V_BASSBOOST = 500;

    /* 5밴드 조절 바 */
    public static final String K_BAR60 = "bar60";

    public static final String K_BAR230 = "bar230";

    public static final String K_BAR910 = "bar910";

    public static final String K_BAR14K = "bar14k";

    public static final String K_BAR36H = "bar36h";

    /**
     * This one default of 0 serves all five K_BAR keys.
     */
    public static final int V_BAR = 0;

    /* 가상 입체 음향 */
    public static final String K_VIRTUALIZER = "virtualizer";

    public static final int V_VIRTUALIZER = 500;

    public static final String K_IS_CUSTOM = "is_custom";

    public static final boolean V_IS_CUSTOM = false;

    /* 통지 */
    public static final String K_IS_NOTIFY = "is_notify";

    public static final boolean V_IS_NOTIFY = true;

    public static final String K_SYSTEM_THEME = "system_theme";

    public static final int V_SYSTEM_THEME = 0;

    /* 진동 */
    public static final String K_IS_VIBRATION = "is_vibration";

    public static final boolean V_IS_VIBRATION = true;

    /* 이퀄라이저 켬/끔 */
    public static final String K_IS_EQ_ENABLE = "is_eq_enable";

    public static final boolean V_IS_EQ_ENABLE = true;
}

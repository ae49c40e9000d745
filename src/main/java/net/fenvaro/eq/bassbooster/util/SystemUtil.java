/*
 * Holds app-wide static state: screen metrics, the ten skin themes and the selected one, the
 * equalizer presets, and a few flags that other classes read directly, as VisualizerView does with
 * SCREEN_DENSITY. init fills the metrics, reads the "setting_preference" shared preferences, then
 * builds the theme list and loads the presets. initTheme indexes the new list with
 * mCurThemePosition, so that position must be set before it runs. destroy clears and nulls both
 * lists, so they stay null until init or the matching init method runs again.
 */
package net.fenvaro.eq.bassbooster.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.music.tools.equalizer.bassbooster.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.eq.bassbooster.entity.EqualizerEntity;
import net.fenvaro.eq.bassbooster.entity.Theme;

public class SystemUtil {

    /**
     * These metrics stay 0 until init runs, so views that read them in field initializers before
     * then get 0-sized spacing.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;
    /**
     * Filled only by initSystemBar on API 19 and above; otherwise it keeps its previous value.
     */
    public static int statusBarHeight = 0;
    public static Theme mCurrentTheme;
    public static List<Theme> themesList;
    /**
     * mCurThemePosition indexes themesList (0..9) and mCurEqposition indexes equalizerLists.
     */
    public static int mCurThemePosition = 0, mCurEqposition = 0;
    public static List<EqualizerEntity> equalizerLists;
    public static boolean isVibration = true;
    public static boolean isNotify = true;
    /**
     * Cached result of the last isPad(Context) call.
     */
    public static boolean isPad = false;

    /**
     * 初始化屏幕尺寸，设置信息等
     */
    public static void init(Context _context) {
        // Width and height are in pixels; density is the pixels-per-dp scale factor.
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        SharedPreferences sp = _context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        // With no stored value this defaults to 9, the last theme built in initTheme; a stored
        // value outside 0..9 makes initTheme throw IndexOutOfBoundsException.
        mCurThemePosition = sp.getInt(PreferenceKeys.K_SYSTEM_THEME, 9);
        isVibration = sp.getBoolean(PreferenceKeys.K_IS_VIBRATION, PreferenceKeys.V_IS_VIBRATION);
        // initTheme must follow the preference read above because it uses mCurThemePosition to
        // pick mCurrentTheme.
        initTheme();
        initEqualizerVal(_context);
    }

    /**
     * 判断是否是平板
     */
    public static boolean isPad(Context context) {
        // Computes the diagonal in inches from pixel counts and physical dpi; e.g. 1080x1920 at
        // 440 dpi gives sqrt(2.45² + 4.36²) ≈ 5.0, so not a pad.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        Log.e("isPad", "srceenInches:" + screenInches + "==dpi:" + dm.densityDpi);
        // The 6.0-inch threshold is inclusive, and the result is also cached in the static isPad
        // field.
        if (screenInches >= 6.0) {//屏幕尺寸大于6寸，被认为平板这样
            isPad = true;
            return true;
        } else {
            isPad = false;
            return false;
        }
    }

    public static void initSystemBar(Activity activity) {
        initSystemBar(activity, android.R.color.transparent);
    }

    public static void initSystemBar(Activity activity, int color) {
        // FLAG_TRANSLUCENT_STATUS needs API 19, so older devices keep an opaque bar and no tint is
        // applied.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
            // Records the top inset in pixels reported by the tint manager, for other code to
            // read.
            statusBarHeight = tintManager.getConfig().getPixelInsetTop(false);
        }
    }

    /**
     * 控制状态栏的显示
     *
     * @param on true 表示状态栏半透明，false 状态栏不透明
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets and AND-NOT clears only this bit, leaving the window's other flags as they were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the LayoutParams object take effect only once they are passed back to the
        // window.
        win.setAttributes(winParams);
    }

    /**
     * 开始初始化主题信息，所用皮肤信息都存储到Theme中，以便后续获取
     *
     * @see Theme
     */
    public static void initTheme() {
        // Builds ten themes in a fixed order; a theme's index is the value stored as the theme
        // position, so reordering changes which skin saved settings select.
        themesList = new ArrayList<Theme>(10);
        Theme t = new Theme();
        t.setTotalSwitch(R.mipmap.home_button_off_sky);
        t.setArcProgressView(R.mipmap.bass_progress_bar_bg_sky);
        t.setArcPoint(R.mipmap.bass_progress_bar_bg_dot10_sky);
        t.setArcPercentBg(R.mipmap.bass_progress_bar_bg_sky_dot2);
        t.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_sky);
        themesList.add(t);
        Theme t1 = new Theme();
        t1.setTotalSwitch(R.mipmap.home_button_off_purple);
        t1.setArcProgressView(R.mipmap.bass_progress_bar_bg_purple);
        t1.setArcPoint(R.mipmap.bass_progress_bar_bg_dot6_purple);
        t1.setArcPercentBg(R.mipmap.bass_progress_bar_bg_purple_dot2);
        t1.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_purple);
        themesList.add(t1);
        Theme t2 = new Theme();
        t2.setTotalSwitch(R.mipmap.home_button_off_cyan);
        t2.setArcProgressView(R.mipmap.bass_progress_bar_bg_cyan);
        t2.setArcPoint(R.mipmap.bass_progress_bar_bg_dot8_cyan);
        t2.setArcPercentBg(R.mipmap.bass_progress_bar_bg_cyan_dot2);
        t2.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_purple);
        themesList.add(t2);
        Theme t3 = new Theme();
        t3.setTotalSwitch(R.mipmap.home_button_off_green);
        t3.setArcProgressView(R.mipmap.bass_progress_bar_bg_green);
        t3.setArcPoint(R.mipmap.bass_progress_bar_bg_dot9_green);
        t3.setArcPercentBg(R.mipmap.bass_progress_bar_bg_green_dot2);
        t3.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_green);
        themesList.add(t3);
        Theme t4 = new Theme();
        t4.setTotalSwitch(R.mipmap.home_button_off_autumn);
        t4.setArcProgressView(R.mipmap.bass_progress_bar_bg_autumn);
        t4.setArcPoint(R.mipmap.bass_progress_bar_bg_dot7_autumn);
        t4.setArcPercentBg(R.mipmap.bass_progress_bar_bg_autumn_dot2_1);
        t4.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_autumn);
        themesList.add(t4);
        Theme t5 = new Theme();
        t5.setTotalSwitch(R.mipmap.home_button_off_fire);
        t5.setArcProgressView(R.mipmap.bass_progress_bar_bg_fire);
        t5.setArcPoint(R.mipmap.bass_progress_bar_bg_dot3_fire);
        t5.setArcPercentBg(R.mipmap.bass_progress_bar_bg_fire_dot2);
        t5.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_fire);
        themesList.add(t5);
        Theme t6 = new Theme();
        t6.setTotalSwitch(R.mipmap.home_button_off_grayness);
        t6.setArcProgressView(R.mipmap.bass_progress_bar_bg_grayness);
        t6.setArcPoint(R.mipmap.bass_progress_bar_bg_dot4_grayness);
        t6.setArcPercentBg(R.mipmap.bass_progress_bar_bg_grayness_dot2);
        t6.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_grayness);
        themesList.add(t6);
        Theme t7 = new Theme();
        t7.setTotalSwitch(R.mipmap.home_button_off_orange);
        t7.setArcProgressView(R.mipmap.bass_progress_bar_bg_orange);
        t7.setArcPoint(R.mipmap.bass_progress_bar_bg_dot5_orange);
        t7.setArcPercentBg(R.mipmap.bass_progress_bar_bg_orange_dot2);
        t7.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_orange);
        themesList.add(t7);
        Theme t8 = new Theme();
        t8.setTotalSwitch(R.mipmap.home_button_off_colorful);
        t8.setArcProgressView(R.mipmap.bass_progress_bar_bg_colorful);
        t8.setArcPoint(R.mipmap.bass_progress_bar_bg_dot2_colorful);
        t8.setArcPercentBg(R.mipmap.bass_progress_bar_bg_colorful_dot2);
        // The theme at index 8 gets an array of five seek-bar backgrounds through setColorBar
        // instead of a single setEqSeekBarBg resource.
        int[] colorBar = new int[]{R.mipmap.eq_progress_bar_bg_colorful_1, R.mipmap.eq_progress_bar_bg_colorful_2, R.mipmap.eq_progress_bar_bg_colorful_3, R.mipmap.eq_progress_bar_bg_colorful_4, R.mipmap.eq_progress_bar_bg_colorful_5};
        t8.setColorBar(colorBar);
        themesList.add(t8);
        Theme t9 = new Theme();
        t9.setTotalSwitch(R.mipmap.home_button_off_blue);
        t9.setArcProgressView(R.mipmap.bass_progress_bar_bg_blue);
        t9.setArcPoint(R.mipmap.bass_progress_bar_bg_dot1_blue);
        t9.setArcPercentBg(R.mipmap.bass_progress_bar_bg_blue_dot2);
        t9.setEqSeekBarBg(R.mipmap.eq_progress_bar_bg_blue);
        themesList.add(t9);
        // Selects the saved theme; get throws for a position outside 0..9.
        mCurrentTheme = themesList.get(mCurThemePosition);
    }

    public static void initEqualizerVal(Context _context) {
        SharedPreferences sp = _context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        // Reads the saved preset index before the preset list is loaded from the database.
        mCurEqposition = sp.getInt(PreferenceKeys.K_EQ_POSITION, PreferenceKeys.V_EQ_POSITION);
        EqDBUtil db = new EqDBUtil(_context);
        equalizerLists = db.query();
        // Resets an index past the end of the list to 0; e.g. a stored 7 with five presets becomes
        // 0.
        mCurEqposition = mCurEqposition < equalizerLists.size() ? mCurEqposition : 0;
    }

    /**
     * After this call mCurrentTheme, themesList and equalizerLists are null until init runs again.
     */
    public static void destroy() {
        mCurrentTheme = null;
        if (themesList != null)
            themesList.clear();
        themesList = null;
        if (equalizerLists != null)
            equalizerLists.clear();
        equalizerLists = null;
    }


}

/*
 * Each test starts from statics cleared by AppHost.reset and usually launches the app through
 * AppHost. It then drives views by clicks, bar drags, dial touches, drawn frames or broadcasts.
 * Assertions read the labels, the service's audio effects, stored presets and preferences, the
 * notification views and the widget views. The Robolectric shadows in this package give the
 * effects, spinner and widget manager their phone behaviour. Looper idling after each action lets
 * posted work finish before the checks.
 */
package net.fenvaro.eq.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import java.util.List;

import net.fenvaro.eq.bassbooster.entity.EqualizerEntity;
import net.fenvaro.eq.bassbooster.service.DaemonActiviteService;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.util.EqDBUtil;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.widget.SwitchWidget;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisualBass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job of ../shared/JOBS.md, each through the app as AppHost launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Statics survive between tests in one JVM, so each test needs this reset before it
        // launches.
        AppHost.reset();
    }

    /**
     * Reads the five band labels as integers, so "-12dB" becomes -12.
     */
    private static int[] barTexts(AppHost host) {
        int[] ids = {R.id.firstBarVal, R.id.secBarVal, R.id.thirdthBarVal, R.id.fourthBarVal, R.id.fifthBarVal};
        int[] db = new int[5];
        for (int i = 0; i < 5; i++) {
            db[i] = Integer.parseInt(host.text(ids[i]).replace("dB", ""));
        }
        return db;
    }

    /**
     * Inflates the latest foreground notification's views and reads its status text.
     */
    private static String notifyText(AppHost host) {
        return ((TextView) host.notification().findViewById(R.id.notifyText)).getText().toString();
    }

    @Test
    public void startShowsTheSeededPresetOnTheBarsWithTheServiceBound() {
        AppHost host = AppHost.launch();
        // A fresh start has ten seeded presets, with Normal shown first.
        assertEquals(10, SystemUtil.equalizerLists.size());
        assertEquals("Normal", host.text(R.id.eqList));
        assertArrayEquals(new int[]{3, 0, 0, 0, 3}, barTexts(host));
        assertEquals(SystemUtil.themesList.get(9), SystemUtil.mCurrentTheme);
        // Exactly one service binding exists after launch.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(host.daemon);
        // Band levels are in millibels: 3 dB on band 0 reads as 300.
        assertEquals(300, host.<Equalizer>effect("mEqualizer").getBandLevel((short) 0));
    }

    @Test
    public void masterSwitchTogglesTheEffectsAndTheControlsAndWidgetFollow() {
        AppHost host = AppHost.launch();
        // The widget exists before the toggle, so the provider-wide update in performUpdate
        // reaches it through the AndroidAppWidgetManager shadow.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SwitchWidget.class, R.layout.widget_switch);
        host.click(R.id.switchBtn);
        assertFalse(host.eqService.get().isEffectEnable());
        assertFalse(host.<Equalizer>effect("mEqualizer").getEnabled());
        assertFalse(host.<BassBoost>effect("mBassBoost").getEnabled());
        assertFalse(host.view(R.id.eqList).isEnabled());
        View widgetView = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(R.mipmap.icon_plug_in_bg1_close, AppHost.imageOf(widgetView.findViewById(R.id.switchBtn)));

        host.click(R.id.switchBtn);
        assertTrue(host.eqService.get().isEffectEnable());
        assertTrue(host.<Equalizer>effect("mEqualizer").getEnabled());
        assertTrue(host.view(R.id.eqList).isEnabled());
        widgetView = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(R.mipmap.icon_plug_in_bg1_open, AppHost.imageOf(widgetView.findViewById(R.id.switchBtn)));
    }

    @Test
    public void movingABarSetsTheBandAndRelabelsThePreset() {
        AppHost host = AppHost.launch();
        // Dropping Normal's first band from 3 to 0 gives 0,0,0,0,3, which the label shows as
        // Custom.
        host.touchBar(R.id.firstBar, 0);
        assertEquals("0dB", host.text(R.id.firstBarVal));
        assertEquals(0, host.<Equalizer>effect("mEqualizer").getBandLevel((short) 0));
        assertEquals("Custom", host.text(R.id.eqList));

        // With the fifth band at 0 as well, all five bars are 0 and the label reads Flat.
        host.touchBar(R.id.fifthBar, 0);
        assertEquals("Flat", host.text(R.id.eqList));

        host.touchBar(R.id.secBar, -12);
        assertEquals("-12dB", host.text(R.id.secBarVal));
        // -12 dB reaches the equalizer as -1200 millibels.
        assertEquals(-1200, host.<Equalizer>effect("mEqualizer").getBandLevel((short) 1));
    }

    @Test
    public void pickingFromThePresetListSetsTheLabelBarsAndEqualizer() {
        AppHost host = AppHost.launch();
        // Row 1 of the seeded list is Classical.
        host.presetRow(1).performClick();
        assertEquals("Classical", host.text(R.id.eqList));
        assertArrayEquals(new int[]{5, 3, -2, 4, 4}, barTexts(host));
        // Classical's third band, -2 dB, is -200 millibels.
        assertEquals(-200, host.<Equalizer>effect("mEqualizer").getBandLevel((short) 2));
        // Picking a row also closes the popup.
        assertFalse(ReflectionHelpers.<android.widget.PopupWindow>getField(host.content(), "eqPopupWindow").isShowing());
    }

    @Test
    public void saveStoresTheBarsUnderTheTypedNameAndMakesThemCurrent() {
        AppHost host = AppHost.launch();
        host.touchBar(R.id.firstBar, 10);
        host.click(R.id.saveBtn);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.rename_etv)).setText("Mine");
        dlg.findViewById(R.id.save).performClick();

        assertFalse(dlg.isShowing());
        assertEquals("Mine", host.text(R.id.eqList));
        // The new preset is appended after the ten seeded ones, at index 10.
        assertEquals(10, SystemUtil.mCurEqposition);
        List<EqualizerEntity> stored = new EqDBUtil(app).query();
        assertEquals(11, stored.size());
        assertEquals("Mine", stored.get(10).getName());
        // The stored values are the dragged first bar, 10, followed by the rest of Normal,
        // 0,0,0,3.
        assertArrayEquals(new int[]{10, 0, 0, 0, 3}, stored.get(10).getValue());
    }

    @Test
    public void longPressRenamesAPreset() {
        AppHost host = AppHost.launch();
        // Long-pressing row 0, Normal, opens the rename and delete dialog.
        host.presetRow(0).performLongClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.rename_etv)).setText("Home");
        dlg.findViewById(R.id.update).performClick();

        assertEquals("Home", host.text(R.id.eqList));
        // The new name is also written to the database.
        assertEquals("Home", new EqDBUtil(app).query().get(0).getName());
    }

    @Test
    public void longPressDeletesAPresetAndKeepsTheShownOneOrShowsTheFirst() {
        AppHost host = AppHost.launch();
        // Row 2 is Dance, which becomes the shown preset.
        host.presetRow(2).performClick();
        // Deleting Classical, before the shown Dance: Dance stays, one place lower.
        host.presetRow(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals("Dance", host.text(R.id.eqList));
        assertArrayEquals(new int[]{6, 0, 2, 4, 1}, barTexts(host));
        assertEquals(600, host.<Equalizer>effect("mEqualizer").getBandLevel((short) 0));
        assertEquals("Dance", SystemUtil.equalizerLists.get(SystemUtil.mCurEqposition).getName());
        // One of the ten presets is gone from the database.
        assertEquals(9, new EqDBUtil(app).query().size());

        // Deleting the shown Dance shows the first preset that remains.
        host.presetRow(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals("Normal", host.text(R.id.eqList));
        assertArrayEquals(new int[]{3, 0, 0, 0, 3}, barTexts(host));
        assertEquals(0, SystemUtil.mCurEqposition);
        // Two deletions leave eight presets in memory.
        assertEquals(8, SystemUtil.equalizerLists.size());

        // Deleting the shown first preset, Normal, shows the one that follows it.
        host.presetRow(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals("Flat", host.text(R.id.eqList));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, barTexts(host));
        // The position index must point at Flat in the shrunken list.
        assertEquals("Flat", SystemUtil.equalizerLists.get(SystemUtil.mCurEqposition).getName());
    }

    @Test
    public void turningTheBassDialShowsThePercentInTheNotificationAndTheNextServiceStart() {
        AppHost host = AppHost.launch();
        // The dial reports its percent while it draws, so a frame is drawn before and after the
        // touch.
        host.drawFrame();
        View dial = host.view(R.id.bassBooster);
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f;
        // A quarter turn clockwise around the dial's center, from 3 to 6 o'clock: 50% becomes 75%.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 50, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + 50, 0));
        host.drawFrame();
        // The label changes only after the second frame.
        assertEquals("75%", host.text(R.id.bassText));
        assertEquals("Bass:75%, Virtualizer:50%", notifyText(host));

        // Ending the activity and the service persists the strengths. A freshly created service
        // then reads 75 and 50 back.
        host.main.pause().stop().destroy();
        host.eqService.destroy();
        ServiceController<EQService> next = Robolectric.buildService(EQService.class).create();
        assertEquals(75, ReflectionHelpers.<BassBoost>getField(next.get(), "mBassBoost").getRoundedStrength());
        assertEquals(50, ReflectionHelpers.<Virtualizer>getField(next.get(), "mVirtualizer").getRoundedStrength());
    }

    @Test
    public void musicPlayingAnimatesTheVisualizersAndHidesThePlayShortcut() {
        AppHost host = AppHost.launch();
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        // Advances the main looper 2.5 s so delayed work posted there runs and sees the change.
        AppHost.idleFor(2500);
        assertEquals(View.GONE, host.view(R.id.playLayout).getVisibility());
        assertTrue(host.eqService.get().isMusicActive());
        int lines = 0;
        // At least one visualizer value is above zero while music plays.
        for (int v : host.content().vals) {
            lines += v;
        }
        assertTrue(lines > 0);

        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(false);
        AppHost.idleFor(2500);
        assertEquals(View.VISIBLE, host.view(R.id.playLayout).getVisibility());
    }

    @Test
    public void playOpensAMusicPlayerOrSaysThereIsNone() {
        AppHost host = AppHost.launch();
        host.click(R.id.playBtn);
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());

        // From here, starting an activity that nothing resolves fails, so the app takes its
        // no-player path.
        shadowOf(app).checkActivities(true);
        host.click(R.id.playBtn);
        assertEquals(app.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        AppHost host = AppHost.launch();
        host.click(R.id.menuBtn);
        // The drawer slides as frames are drawn.
        for (int frame = 0; frame < 30; frame++) {
            AppHost.idleFor(16);
            host.drawFrame();
        }
        assertTrue(((DrawerLayout) host.view(R.id.drawer)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void notificationSwitchRemovesAndRestoresTheNotification() {
        AppHost host = AppHost.launch();
        // A frame is drawn first so the dials have reported their percent before the notification
        // text is checked.
        host.drawFrame();
        host.click(R.id.isNotify);
        assertTrue(shadowOf(host.eqService.get()).isForegroundStopped());

        host.click(R.id.isNotify);
        assertFalse(shadowOf(host.eqService.get()).isForegroundStopped());
        assertEquals("Bass:50%, Virtualizer:50%", notifyText(host));
    }

    @Test
    public void vibrationSwitchTurnsTheTicksOffAndOn() {
        AppHost host = AppHost.launch();
        Vibrator vibrator = host.main.get().getSystemService(Vibrator.class);
        host.click(R.id.isVibrate);
        // Keeps the last recorded pattern. The same array after a drag means no new vibration
        // happened.
        long[] last = shadowOf(vibrator).getPattern();
        host.touchBar(R.id.firstBar, 10);
        assertSame(last, shadowOf(vibrator).getPattern());

        host.click(R.id.isVibrate);
        host.touchBar(R.id.firstBar, 5);
        assertNotSame(last, shadowOf(vibrator).getPattern());
        // A tick is no delay, then 10 ms of vibration.
        assertArrayEquals(new long[]{0, 10}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void pickedThemeReskinsAndComesBackAtTheNextStart() {
        AppHost host = AppHost.launch();
        ((Spinner) host.view(R.id.systemThemes)).setSelection(3);
        // With the AndroidAbsSpinner shadow, the selection reaches its listener at the spinner's
        // next layout, hence the idle.
        AppHost.idleFor(100);
        assertEquals(SystemUtil.themesList.get(3), SystemUtil.mCurrentTheme);
        assertEquals(R.mipmap.bass_progress_bar_bg_green_dot2,
                shadowOf(host.view(R.id.bassText).getBackground()).getCreatedFromResId());

        host.main.pause().stop().destroy();
        // The statics are not reset here, and the relaunch restores theme position 3.
        AppHost.launch();
        assertEquals(3, SystemUtil.mCurThemePosition);
    }

    @Test
    public void rateOpensTheStorePageAndGiftClicksThePromotionIcon() {
        AppHost host = AppHost.launch();
        host.click(R.id.rateBtn);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.music.tools.equalizer.bassbooster", rate.getDataString());

        final boolean[] clicked = {false};
        // Swaps the promotion icon's click listener to detect that the gift button clicks it.
        host.view(R.id.promotion_icon).setOnClickListener(v -> clicked[0] = true);
        host.click(R.id.giftBtn);
        assertTrue(clicked[0]);
    }

    @Test
    public void backClosesTheAppWhichSavesItsState() {
        AppHost host = AppHost.launch();
        host.touchBar(R.id.firstBar, 10);
        host.main.get().onBackPressed();
        assertTrue(host.main.get().isFinishing());

        host.main.pause().stop().destroy();
        // With no visual widget on the home screen, the poller stops with the app.
        AppHost.idleFor(10);
        // The daemon service stops once the activity is destroyed.
        assertEquals(DaemonActiviteService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(AppHost.prefs().getBoolean("is_custom", false));
        assertEquals(10, AppHost.prefs().getInt("bar60", 0));
        // bar14k keeps Normal's last band, 3, since only the first bar moved.
        assertEquals(3, AppHost.prefs().getInt("bar14k", 0));
        assertEquals(500, AppHost.prefs().getInt("bass_boost", 0));
        // 9 is the default theme checked at start.
        assertEquals(9, AppHost.prefs().getInt("system_theme", 0));
    }

    @Test
    public void notificationButtonsToggleTheEffectsOpenAndCloseTheApp() {
        AppHost host = AppHost.launch();
        // The notification's EQ button turns the effects off and disables the preset button.
        host.notification().findViewById(R.id.eqCloseBtn).performClick();
        AppHost.idleFor(10);
        assertFalse(host.eqService.get().isEffectEnable());
        assertFalse(host.view(R.id.eqList).isEnabled());

        host.notification().findViewById(R.id.notifyLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The close button's broadcast, sent as Android sends it: Robolectric keeps the Intent that
        // createNotify goes on to change for the EQ button, where Android keeps a copy.
        app.sendBroadcast(new Intent(EQService.NOTIFY_CLOSE_ACTION));
        AppHost.idleFor(10);
        assertTrue(host.main.get().isFinishing());
        // Closing from the notification finishes the activity and stops the service itself.
        assertTrue(shadowOf(host.eqService.get()).isStoppedBySelf());
    }

    @Test
    public void widgetStartsTheServiceTogglesAnimatesOpensAndLetsThePollerStop() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing the widget runs onUpdate, which starts EQService; that start intent builds the
        // service here.
        int id = widgets.createWidget(SwitchWidgetVisualBass.class, R.layout.widget_switch_visual_bass);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EQService.class.getName(), start.getComponent().getClassName());
        ServiceController<EQService> service = Robolectric.buildService(EQService.class, start).create().startCommand(0, 1);
        assertEquals(R.mipmap.icon_plug_in_open3_open, AppHost.imageOf(widgets.getViewFor(id).findViewById(R.id.bassIma)));

        widgets.getViewFor(id).findViewById(R.id.switchBtn).performClick();
        // The widget tap starts the service with the switch action, which is delivered as start id
        // 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(service.get().isEffectEnable());
        assertEquals(R.mipmap.icon_plug_in_bg2_close, AppHost.imageOf(widgets.getViewFor(id).findViewById(R.id.switchBtn)));
        // Effects are turned back on for the animation checks that follow.
        service.get().switchEq();

        app.sendBroadcast(new Intent(EQService.PLAYER_STATUS_ACTION).putExtra("isPlaying", true));
        // A playing broadcast makes the bass widget's bars leave their resting image within ten
        // half-second steps.
        assertTrue(AppHost.animates(id, R.id.bar1, R.mipmap.icon_plug_in_bg2_vertical_bar6));

        // Removing the other visual widget stops its bars; the poller goes on for the one left.
        int visual = widgets.createWidget(SwitchWidgetVisual.class, R.layout.widget_switch_visual);
        assertTrue(AppHost.animates(visual, R.id.bar2, R.mipmap.icon_plug_in_bg1_vertical_bar4));
        new SwitchWidgetVisual().onDeleted(app, new int[]{visual});
        AppHost.idleFor(10);
        int shown = AppHost.imageOf(widgets.getViewFor(visual).findViewById(R.id.bar2));
        // After onDeleted, the removed widget's bar keeps whatever frame it last showed.
        assertFalse(AppHost.animates(visual, R.id.bar2, shown));
        // No service has stopped yet, because one visual widget remains.
        assertNull(shadowOf(app).getNextStoppedService());

        widgets.getViewFor(id).findViewById(R.id.barLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new SwitchWidgetVisualBass().onDeleted(app, new int[]{id});
        AppHost.idleFor(10);
        // With the last visual widget gone, the daemon service is stopped.
        assertEquals(DaemonActiviteService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceStartAppliesTheStoredStateAndSavesItWhenItStops() {
        // commit writes synchronously, so the service created next reads these values.
        AppHost.prefs().edit().putBoolean("is_eq_enable", false).putInt("eq_position", 1)
                .putInt("bass_boost", 300).putInt("virtualizer", 700).commit();
        ServiceController<EQService> service = Robolectric.buildService(EQService.class).create();
        assertFalse(service.get().isEffectEnable());
        Equalizer eq = ReflectionHelpers.getField(service.get(), "mEqualizer");
        // Position 1 is Classical: its first band, 5 dB, gives 500 and its third, -2 dB, gives
        // -200.
        assertEquals(500, eq.getBandLevel((short) 0));
        assertEquals(-200, eq.getBandLevel((short) 2));
        assertFalse(eq.getEnabled());
        assertEquals(30, ReflectionHelpers.<BassBoost>getField(service.get(), "mBassBoost").getRoundedStrength());
        assertEquals(70, ReflectionHelpers.<Virtualizer>getField(service.get(), "mVirtualizer").getRoundedStrength());

        // Re-enables the effects so destroy has a changed state to save.
        service.get().switchEq();
        service.destroy();
        assertTrue(AppHost.prefs().getBoolean("is_eq_enable", false));
    }
}

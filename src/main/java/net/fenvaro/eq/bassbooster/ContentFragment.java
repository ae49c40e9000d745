/*
 * Builds and drives an equalizer screen with five band seek bars, bass and virtualizer dials, a
 * master switch, a preset dropdown and two visualizer views. User changes go from the view
 * listeners to MainActivity through setBandLevel, notifyChange and switchEq. The preset list and
 * the current preset index live in the static SystemUtil.equalizerLists and
 * SystemUtil.mCurEqposition, shared with the rest of the app, and edits to that list are written
 * through EqDBUtil. onCreateView finds the views, onActivityCreated sets main and wires the
 * listeners and the popup, and onFinishInflate, which uses main, must come after it to apply
 * enable flags and band values. onDestroy writes the dial values, the preset index and any custom
 * band values to the "setting_preference" file that onActivityCreated and onFinishInflate read
 * back.
 */
package net.fenvaro.eq.bassbooster;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.music.tools.equalizer.bassbooster.R;

import java.util.Arrays;
import java.util.Random;

import net.fenvaro.eq.bassbooster.entity.EqualizerEntity;
import net.fenvaro.eq.bassbooster.entity.Theme;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.util.EqDBUtil;
import net.fenvaro.eq.bassbooster.util.PreferenceKeys;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.view.ArcProgressView;
import net.fenvaro.eq.bassbooster.view.EqulizerSeekBar;
import net.fenvaro.eq.bassbooster.view.SwitchButton;
import net.fenvaro.eq.bassbooster.view.VisualizerView;

/**
 * Also serves as the click listener for the menu, save, preset label and play buttons, dispatched
 * by view id in onClick.
 */
public class ContentFragment extends Fragment implements View.OnClickListener {

    private AdView bannerView;
    private SwitchButton mSwitchBtn;
    private ArcProgressView mBassBooster, mVirtualizer;

    private TextView mVirtualText, mBassText;

    private EqulizerSeekBar firstBar, secBar, thirdthBar, fourthBar, fifthBar;
    private TextView firstBarVal, secBarVal, thirdthVal, fourthVal, fifthVal;
    private TextView eqList;
    private View playLayout;

    private ImageButton playBtn;
    private VisualizerView bassVisual, visual;

    /**
     * The four flags start true. initTheme ANDs each feature flag with totalEnable, so turning the
     * master switch off disables every control without changing the per-feature flags, and turning
     * it back on restores them.
     */
    private boolean totalEnable = true;
    private boolean isEQEnable = true;
    private boolean isBassEnable = true;
    private boolean isVirtualEnable = true;

    /**
     * Set only by the dial listeners and always sent to notifyChange as a pair, so moving one dial
     * also forwards the other dial's last value.
     */
    private int bassPercent;
    private int virtualPercent;

    private Vibrator vb;

    /**
     * Shared with the item click, save, delete and rename paths so each can notify it of the exact
     * row that changed.
     */
    RecyclerAdapter adapter;
    private EqDBUtil db;

    /**
     * Current dB value of each band in bar order, indexes 0 to 4. Each bar listener writes its
     * slot; checkSeekVal and saveUserPreset compare it with presets, and onDestroy persists it.
     */
    private int[] seekBarVal = new int[5];

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs the visualizer runnable.
     */
    private Handler mHandler = new Handler();

    /**
     * Assigned in onActivityCreated; setBandLevel, onFinishInflate and the listeners dereference
     * it, so they cannot run before that.
     */
    MainActivity main;

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Both layouts must contain every id looked up below, or findViewById returns null and the
        // calls that follow fail.
        if (SystemUtil.isPad(getActivity())) {
            v = inflater.inflate(R.layout.main_content_land, container, false);
        } else {
            v = inflater.inflate(R.layout.main_content, container, false);
        }
        mSwitchBtn = (SwitchButton) v.findViewById(R.id.switchBtn);
        mVirtualizer = (ArcProgressView) v.findViewById(R.id.virtualizer);
        mBassBooster = (ArcProgressView) v.findViewById(R.id.bassBooster);
        mVirtualText = (TextView) v.findViewById(R.id.virtualizerText);
        bassVisual = (VisualizerView) v.findViewById(R.id.bassVisual);
        visual = (VisualizerView) v.findViewById(R.id.visual);
        mBassText = (TextView) v.findViewById(R.id.bassText);
        v.findViewById(R.id.menuBtn).setOnClickListener(this);
        v.findViewById(R.id.saveBtn).setOnClickListener(this);

        firstBar = (EqulizerSeekBar) v.findViewById(R.id.firstBar);
        secBar = (EqulizerSeekBar) v.findViewById(R.id.secBar);
        thirdthBar = (EqulizerSeekBar) v.findViewById(R.id.thirdthBar);
        fourthBar = (EqulizerSeekBar) v.findViewById(R.id.fourthBar);
        fifthBar = (EqulizerSeekBar) v.findViewById(R.id.fifthBar);

        firstBarVal = (TextView) v.findViewById(R.id.firstBarVal);
        secBarVal = (TextView) v.findViewById(R.id.secBarVal);
        thirdthVal = (TextView) v.findViewById(R.id.thirdthBarVal);
        fourthVal = (TextView) v.findViewById(R.id.fourthBarVal);
        fifthVal = (TextView) v.findViewById(R.id.fifthBarVal);
        eqList = (TextView) v.findViewById(R.id.eqList);
        eqList.setOnClickListener(this);
        playLayout = v.findViewById(R.id.playLayout);
        playBtn = (ImageButton) v.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(this);

        // The banner is created in code and added to adLayout; that container is made visible only
        // in onAdLoaded, so it keeps the visibility set in the layout until an ad actually
        // arrives.
        bannerView = new AdView(getActivity());
        bannerView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        bannerView.setAdSize(AdSize.SMART_BANNER);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.adLayout);
        layout.addView(bannerView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(EQService.PLAYER_STATUS_ACTION);
        // Registered here and unregistered in onDestroy; the receiver shows or hides the play
        // prompt as player status broadcasts arrive.
        getActivity().registerReceiver(mReceiver, filter);
        AudioManager mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Sets the starting state. When music is already playing the play prompt is hidden;
        // otherwise the layout's own visibility stands until a broadcast says otherwise.
        if (mAm.isMusicActive()) {
            checkMusicActive(true);
        }
        main = (MainActivity) getActivity();
        vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Stores the new master state, tells the activity, then re-themes so every control picks
        // up the combined enable state.
        mSwitchBtn.setOnchangeListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                totalEnable = isChecked;
                ((MainActivity) getActivity()).switchEq(true, false);
                initTheme();
            }
        });
        mBassBooster.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {

            @Override
            public void onChange(int percent) {
                bassPercent = percent;
                mBassText.setText(bassPercent + "%");
                main.notifyChange(bassPercent, virtualPercent);
                // Ticks only when the reported percent is a multiple of ten, for example at 40 but
                // not at 41. The pattern {0, 10} with repeat index -1 means no delay, a 10 ms
                // pulse, and no repeat.
                if (percent % 10 == 0 && SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });
        mVirtualizer.setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener() {
            @Override
            public void onChange(int percent) {
                virtualPercent = percent;
                mVirtualText.setText(virtualPercent + "%");
                main.notifyChange(bassPercent, virtualPercent);
                if (percent % 10 == 0 && SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });
        // Each band listener records its value, updates its label and forwards the level to the
        // activity. Only user drags call checkSeekVal, so setDBValue calls from preset selection
        // leave the label to their callers. Unlike the dials, bands vibrate on every change.
        firstBar.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[0] = dbValue;
                firstBarVal.setText(String.valueOf(dbValue) + "dB");
                setBandLevel(0, dbValue);
                if (fromUser) {
                    checkSeekVal();
                }
                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });

        secBar.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[1] = dbValue;
                secBarVal.setText(String.valueOf(dbValue) + "dB");
                setBandLevel(1, dbValue);
                if (fromUser) {
                    checkSeekVal();
                }
                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });

        thirdthBar.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[2] = dbValue;
                thirdthVal.setText(String.valueOf(dbValue) + "dB");
                setBandLevel(2, dbValue);
                if (fromUser) {
                    checkSeekVal();
                }

                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });

        fourthBar.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[3] = dbValue;
                fourthVal.setText(String.valueOf(dbValue) + "dB");
                setBandLevel(3, dbValue);
                if (fromUser) {
                    checkSeekVal();
                }
                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });

        fifthBar.setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[4] = dbValue;
                fifthVal.setText(String.valueOf(dbValue) + "dB");
                setBandLevel(4, dbValue);
                if (fromUser) {
                    checkSeekVal();
                }

                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        });
        // The listeners are registered above first, so any change the dials report while taking
        // these restored values reaches notifyChange.
        SharedPreferences sp = main.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        mBassBooster.setValue(sp.getInt(PreferenceKeys.K_BASSBOOST, PreferenceKeys.V_BASSBOOST));
        mVirtualizer.setValue(sp.getInt(PreferenceKeys.K_VIRTUALIZER, PreferenceKeys.V_VIRTUALIZER));
        boolean isCustom = sp.getBoolean(PreferenceKeys.K_IS_CUSTOM, PreferenceKeys.V_IS_CUSTOM);
        // A saved custom flag wins. Otherwise the current preset's name is shown, but only once
        // the shared preset list has been loaded.
        if (isCustom) {
            eqList.setText(getResources().getString(R.string.custom));
        } else if (SystemUtil.equalizerLists != null) {
            eqList.setText(SystemUtil.equalizerLists.get(SystemUtil.mCurEqposition).getName());
        }

        db = new EqDBUtil(getActivity());
        View v = LayoutInflater.from(main).inflate(R.layout.eqlist_window, null);
        // The width is 150 density-independent pixels turned into pixels, for example 300 px at
        // density 2.0. Focusable plus outside-touchable lets a tap outside close the popup.
        eqPopupWindow = new PopupWindow(v, (int) (150 * SystemUtil.SCREEN_DENSITY), LinearLayout.LayoutParams.WRAP_CONTENT);
        eqPopupWindow.setBackgroundDrawable(new ColorDrawable());
        eqPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        eqPopupWindow.setFocusable(true);
        eqPopupWindow.setOutsideTouchable(true);
        RecyclerView mEQList = (RecyclerView) v.findViewById(R.id.recyclerView);
        mEQList.setLayoutManager(new LinearLayoutManager(main));
        mEQList.setHasFixedSize(true);
        adapter = new RecyclerAdapter();
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Selecting a row updates the shared index, the label and the five bars, then
                // closes the popup.
                SystemUtil.mCurEqposition = position;
                eqList.setText(SystemUtil.equalizerLists.get(position).getName());
                changeEqValue(position);
                eqPopupWindow.dismiss();
            }
        });

        // A long press opens the rename and delete dialog for that row, with a stronger 30 ms
        // vibration.
        adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(int position) {
                if (SystemUtil.isVibration) {
                    vb.vibrate(new long[]{0, 30}, -1);
                }
                operateEq(position);

            }
        });

        mEQList.setAdapter(adapter);

        // Sized to VisualizerView.MAX and allocated here, so the runnable must not run before
        // onActivityCreated.
        vals = new int[VisualizerView.MAX];
    }

    /**
     * Band indexes 0 to 4 match the bar order and the seekBarVal slots.
     */
    public void setBandLevel(int band, int level) {
        main.setBandLevel(band, level);
    }

    /**
     * In custom mode each of the five bands is read from its own key with V_BAR as the fallback.
     * Otherwise the current preset's array is used. That path needs the shared list loaded and
     * mCurEqposition in range, and either source must give at least five values.
     */
    public void onFinishInflate(boolean _totalEnable, boolean _isEqEnable, boolean _isBassEnable, boolean _isVirtualEnable) {
        totalEnable = _totalEnable;
        isEQEnable = _isEqEnable;
        isBassEnable = _isBassEnable;
        isVirtualEnable = _isVirtualEnable;
        initTheme();

        SharedPreferences sp = main.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);

        boolean isCustom = sp.getBoolean(PreferenceKeys.K_IS_CUSTOM, PreferenceKeys.V_IS_CUSTOM);
        int[] eqVal = null;

        if (isCustom) {
            eqVal = new int[]{sp.getInt(PreferenceKeys.K_BAR60, PreferenceKeys.V_BAR), sp.getInt(PreferenceKeys.K_BAR230, PreferenceKeys.V_BAR),
                    sp.getInt(PreferenceKeys.K_BAR910, PreferenceKeys.V_BAR), sp.getInt(PreferenceKeys.K_BAR36H, PreferenceKeys.V_BAR),
                    sp.getInt(PreferenceKeys.K_BAR14K, PreferenceKeys.V_BAR)};
        } else {
            eqVal = SystemUtil.equalizerLists.get(SystemUtil.mCurEqposition).getValue();
        }

        firstBar.setDBValue(eqVal[0]);
        secBar.setDBValue(eqVal[1]);
        thirdthBar.setDBValue(eqVal[2]);
        fourthBar.setDBValue(eqVal[3]);
        fifthBar.setDBValue(eqVal[4]);


    }

    /**
     * True hides the play prompt and false shows it.
     */
    public void checkMusicActive(boolean isMusicActive) {
        if (isMusicActive) {
            playLayout.setVisibility(View.GONE);
        } else {
            playLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used from outside the fragment. It updates the master flag and the look but, unlike the
     * switch listener, does not call back into the activity.
     */
    public void switchEq(boolean _totalEnable) {
        totalEnable = _totalEnable;
        initTheme();
    }


    /**
     * Comparing Arrays.toString output matches arrays with the same length and the same values in
     * the same order. For example, [3, 0, 0, 0, 3] matches only a preset that prints identically.
     * The loop breaks at the first match, so among duplicate presets the lowest index wins. Only
     * the label changes here; mCurEqposition is left as it was.
     */
    public void checkSeekVal() {
        boolean isEqual = false;
        String seekBarValStr = Arrays.toString(seekBarVal);
        int j = 0;
        for (j = 0; j < SystemUtil.equalizerLists.size(); j++) {
            int[] presetEqVal = SystemUtil.equalizerLists.get(j).getValue();
            if (seekBarValStr.equals(Arrays.toString(presetEqVal))) {
                isEqual = true;
                break;
            }
        }

        if (!isEqual) {
            eqList.setText(R.string.custom);
        } else {
            eqList.setText(SystemUtil.equalizerLists.get(j).getName());
        }
    }

    /**
     * The isPlaying extra defaults to false, so a status broadcast without it shows the play
     * prompt.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("ContentFragment", "==" + action);
            if (action.equals(EQService.PLAYER_STATUS_ACTION)) {
                boolean isActive = intent.getBooleanExtra("isPlaying", false);
                checkMusicActive(isActive);
            }

        }
    };

    public void checkAllSeekVal() {

    }

    /**
     * Does nothing while no theme is set. The switch bitmap is replaced only while the switch is
     * on. Dials, their percent labels, the preset label and the bars each take feature flag AND
     * master flag, and disabled percent labels get the fixed off background.
     */
    public void initTheme() {
        if (SystemUtil.mCurrentTheme != null) {
            Theme t = SystemUtil.mCurrentTheme;
            mSwitchBtn.setIsShow(totalEnable);
            if (totalEnable) {
                mSwitchBtn.setOnBitmap(t.getTotalSwitch());
            }
            mBassBooster.setEnable(isBassEnable && totalEnable);
            mBassBooster.setImageResource(t.getArcProgressView(), t.getArcPoint());

            mVirtualizer.setEnable(isVirtualEnable && totalEnable);
            mVirtualizer.setImageResource(t.getArcProgressView(), t.getArcPoint());
            if (isBassEnable && totalEnable) {
                mBassText.setBackgroundResource(t.getArcPercentBg());
            } else {
                mBassText.setBackgroundResource(R.mipmap.bass_progress_bar_bg_turn_off_dot2);
            }

            if (isVirtualEnable && totalEnable) {
                mVirtualText.setBackgroundResource(t.getArcPercentBg());
            } else {
                mVirtualText.setBackgroundResource(R.mipmap.bass_progress_bar_bg_turn_off_dot2);
            }

            eqList.setEnabled(isEQEnable && totalEnable);

            firstBar.setEnable(isEQEnable && totalEnable);
            secBar.setEnable(isEQEnable && totalEnable);
            thirdthBar.setEnable(isEQEnable && totalEnable);
            fourthBar.setEnable(isEQEnable && totalEnable);
            fifthBar.setEnable(isEQEnable && totalEnable);

            // A positive single seek bar background is applied to all five bars. Otherwise per-bar
            // colors are used, but only if the theme supplies at least five. With fewer, the bars
            // keep whatever background they had.
            if (t.getEqSeekBarBg() > 0) {
                firstBar.setEQSeekBg(t.getEqSeekBarBg());
                secBar.setEQSeekBg(t.getEqSeekBarBg());
                thirdthBar.setEQSeekBg(t.getEqSeekBarBg());
                fourthBar.setEQSeekBg(t.getEqSeekBarBg());
                fifthBar.setEQSeekBg(t.getEqSeekBarBg());
            } else {
                int[] colorBar = t.getColorBar();
                if (colorBar != null && colorBar.length >= 5) {
                    firstBar.setEQSeekBg(colorBar[0]);
                    secBar.setEQSeekBg(colorBar[1]);
                    thirdthBar.setEQSeekBg(colorBar[2]);
                    fourthBar.setEQSeekBg(colorBar[3]);
                    fifthBar.setEQSeekBg(colorBar[4]);
                }
            }
        }
    }

    /**
     * Pushes a preset's five values into the bars. The label and mCurEqposition are left to the
     * callers, which set them themselves.
     */
    public void changeEqValue(int position) {
        int[] eqVal = SystemUtil.equalizerLists.get(position).getValue();
        firstBar.setDBValue(eqVal[0]);
        secBar.setDBValue(eqVal[1]);
        thirdthBar.setDBValue(eqVal[2]);
        fourthBar.setDBValue(eqVal[3]);
        fifthBar.setDBValue(eqVal[4]);
    }

    /**
     * Both getters return the last percent a dial reported, which is 0 until then.
     */
    public int getBassLevel() {
        return bassPercent;
    }

    public int getVirtualizerLevel() {
        return virtualPercent;
    }

    /**
     * Posts the first run at once; after that the runnable reschedules itself every 300 ms until
     * its callbacks are removed.
     */
    public void startVisual() {
        mHandler.post(runnable);
    }

    /**
     * Removing the callbacks cancels the pending run. Passing null then clears both views.
     */
    public void stopVisual() {
        mHandler.removeCallbacks(runnable);
        bassVisual.setVal(null);
        visual.setVal(null);
    }

    Random random = new Random();

    int[] vals = null;
    // Fills both visualizers with random bar heights every 300 ms
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Random.nextInt requires a positive bound, so while the view reports no lines it only
            // reschedules. With maxLine 8, each value falls in 0 to 7. The same array goes to both
            // views, so they show identical bars.
            int maxLine = bassVisual.getMaxLine();
            if (maxLine <= 0) {
                mHandler.postDelayed(this, 300);
            } else {
                for (int i = 0; i < vals.length; i++) {
                    vals[i] = random.nextInt(maxLine);
                }
                bassVisual.setVal(vals);
                visual.setVal(vals);
                mHandler.postDelayed(this, 300);
            }
        }
    };

    public boolean isTotalEnable() {
        return totalEnable;
    }

    /**
     * The visualizer restarts only when the activity reports music playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity main = (MainActivity) getActivity();
        if (main.isMusicActive()) {
            startVisual();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(runnable);
        if (bassVisual != null) {
            bassVisual.setVal(null);
        }

        if (visual != null) {
            visual.setVal(null);
        }
    }

    /**
     * Built once in onActivityCreated and shown under the preset label from onClick.
     */
    private PopupWindow eqPopupWindow;

    /**
     * Refuses to save bands that already equal a preset and names that preset in a toast by
     * replacing "$name" in the message. Otherwise it opens a naming dialog that a touch outside
     * does not dismiss.
     */
    public void saveUserPreset() {
        String seekBarValStr = Arrays.toString(seekBarVal);
        for (int j = 0; j < SystemUtil.equalizerLists.size(); j++) {
            int[] presetEqVal = SystemUtil.equalizerLists.get(j).getValue();
            if (seekBarValStr.equals(Arrays.toString(presetEqVal))) {
                String msg = getResources().getString(R.string.eqval_duplicate);
                msg = msg.replace("$name", SystemUtil.equalizerLists.get(j).getName());
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.save_preset, null);
        window.setContentView(v);
        final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
        etv.requestFocus();
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String eqName = etv.getText().toString();
                // Empty names are rejected, and so are names of 80 or more characters, so 79 is
                // the longest accepted. After either error the dialog stays open.
                if (eqName == null || eqName.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    if (eqName.length() >= 80) {
                        Toast.makeText(getActivity(), R.string.name_max_length, Toast.LENGTH_SHORT).show();
                    } else {
                        EqualizerEntity eq = new EqualizerEntity();
                        eq.setName(eqName);
                        // Copies the five values so that later bar moves do not change the saved
                        // entity.
                        int[] val = new int[5];
                        System.arraycopy(seekBarVal, 0, val, 0, val.length);
                        eq.setValue(val);
                        // A negative id from saveEqVal means failure. On success the preset is
                        // appended, made current at the last index, and that row is inserted in
                        // the adapter. The dialog closes after the attempt either way.
                        int id = db.saveEqVal(eq);
                        if (id < 0) {
                            Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                        } else {
                            eq.setID(id);
                            SystemUtil.equalizerLists.add(eq);
                            SystemUtil.mCurEqposition = SystemUtil.equalizerLists.size() - 1;
                            eqList.setText(eqName);
                            adapter.notifyItemInserted(SystemUtil.mCurEqposition);
                            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                        }
                        dlg.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog for the preset at position with rename, delete and cancel; a touch outside
     * dismisses it. position and oldName are captured when it opens.
     */
    public void operateEq(final int position) {
        final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.edit_preset, null);
        window.setContentView(v);
        final String oldName = SystemUtil.equalizerLists.get(position).getName();
        final EditText etv = (EditText) v.findViewById(R.id.rename_etv);

        etv.setText(oldName);
        etv.requestFocus();

        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refusing to delete the last preset keeps the list non-empty, which the index 0
                // fallback below relies on.
                if (SystemUtil.equalizerLists.size() <= 1) {
                    Toast.makeText(getActivity(), R.string.least_one, Toast.LENGTH_SHORT).show();
                } else {
                    if (db.delete(SystemUtil.equalizerLists.get(position).getID())) {
                        // The list entry is removed only after db.delete() succeeds, which keeps
                        // memory and database in step. The indexes below are those after removal.
                        SystemUtil.equalizerLists.remove(position);
                        // The current preset is identified by comparing the label with the name,
                        // not by index. Deleting it shows the first preset that remains; deleting
                        // another leaves the label and the bars as they are.
                        if (eqList.getText().equals(oldName)) {
                            SystemUtil.mCurEqposition = 0;
                            eqList.setText(SystemUtil.equalizerLists.get(0).getName());
                            changeEqValue(0);
                        } else if (position < SystemUtil.mCurEqposition) {
                            // Removing a row before the current one shifts it down by one. For
                            // example, with current 3, deleting row 1 makes it 2.
                            SystemUtil.mCurEqposition--;
                        }
                        adapter.notifyItemRemoved(position);
                        Toast.makeText(main, R.string.success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(main, R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                    dlg.dismiss();
                }
            }
        });

        v.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the same empty and length checks as saving, and also rejects an
                // unchanged name. The database is updated first; the list, the label and the
                // adapter row change only after that succeeds.
                String newName = etv.getText().toString();
                if (newName == null || newName.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    if (newName.length() >= 80) {
                        Toast.makeText(getActivity(), R.string.name_max_length, Toast.LENGTH_SHORT).show();
                    } else {
                        if (newName.equals(oldName)) {
                            Toast.makeText(getActivity(), R.string.name_duplicate, Toast.LENGTH_SHORT).show();
                        } else {
                            int id = SystemUtil.equalizerLists.get(position).getID();
                            if (db.updateName(id, newName)) {
                                // The label is renamed only if it was showing this preset's old
                                // name.
                                if (eqList.getText().equals(oldName)) {
                                    eqList.setText(newName);
                                }
                                SystemUtil.equalizerLists.get(position).setName(newName);
                                adapter.notifyItemChanged(position);
                                Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                            }
                            dlg.dismiss();
                        }
                    }
                }
            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clicks are dispatched by view id; the popup drops down under the clicked preset
            // label.
            case R.id.menuBtn:
                main.openMenuDrawer();
                break;
            case R.id.saveBtn:
                saveUserPreset();
                break;
            case R.id.eqList:
                eqPopupWindow.showAsDropDown(v);
                break;
            case R.id.playBtn:
                try {
                    // startActivity throws when no activity handles this implicit action, and the
                    // catch turns that into a toast.
                    Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.can_not_open_musicplayer, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Unregisters the receiver added in onActivityCreated, stops the visualizer loop, then
     * persists the screen state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(runnable);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit();
        editor.putInt(PreferenceKeys.K_EQ_POSITION, SystemUtil.mCurEqposition);
        // The custom state is read from the label text. Band values are written only in that case,
        // so the previously stored custom values are left untouched when a preset is active.
        if (eqList != null && eqList.getText().toString().equals(getResources().getString(R.string.custom))) {
            editor.putBoolean(PreferenceKeys.K_IS_CUSTOM, true);
            editor.putInt(PreferenceKeys.K_BAR60, seekBarVal[0]);
            editor.putInt(PreferenceKeys.K_BAR230, seekBarVal[1]);
            editor.putInt(PreferenceKeys.K_BAR910, seekBarVal[2]);
            editor.putInt(PreferenceKeys.K_BAR36H, seekBarVal[3]);
            editor.putInt(PreferenceKeys.K_BAR14K, seekBarVal[4]);

        } else {
            editor.putBoolean(PreferenceKeys.K_IS_CUSTOM, false);
        }
        // Dial values are read from the views rather than from the percent fields. commit writes
        // synchronously before the fragment finishes.
        editor.putInt(PreferenceKeys.K_BASSBOOST, mBassBooster.getValue());
        editor.putInt(PreferenceKeys.K_VIRTUALIZER, mVirtualizer.getValue());
        editor.commit();
    }

}

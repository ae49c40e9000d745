/*
 * Hosts the equalizer screen: a drawer holding the menu fragment next to the content fragment,
 * both tied to the EQ service through a binder requested in onCreate. UI actions such as the
 * on/off switch, band levels and the notification toggle are forwarded to that service through
 * mService. Each of those calls sits in a try block, so a missing connection or a remote failure
 * is ignored and a default result is kept. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, lets other components close the screen, toggle the effect, or start
 * and stop the visualizer. An interstitial loaded at startup is shown on exit, and closing it
 * exits through the promotion SDK unless switchEq showed it.
 */
package net.fenvaro.eq.bassbooster;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.music.tools.equalizer.bassbooster.R;
import com.umeng.analytics.MobclickAgent;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ShowExitAdListener;
import net.fenvaro.eq.bassbooster.service.DaemonActiviteService;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEqualizerService;
import net.fenvaro.eq.bassbooster.util.EqualizerUtils;
import net.fenvaro.eq.bassbooster.util.PreferenceKeys;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual;

public class MainActivity extends AppCompatActivity implements ShowExitAdListener {
    /**
     * Assigned in onCreate and cleared in onDestroy, so it is null whenever no live activity is
     * registered.
     */
    public static MainActivity instance = null;
    /**
     * Broadcast actions handled by bReceiver: EXIT_ACTION finishes the activity, and
     * EQ_SWITCH_ACTION refreshes the on/off state from the service.
     */
    public static final String EXIT_ACTION = "exit_action";
    public static final String EQ_SWITCH_ACTION = "eq_switch_action";

    DrawerLayout mDrawerLayout = null;
    private EqualizerUtils.ServiceToken mToken;
    /**
     * Null until onServiceConnected runs and again after a disconnect. Calls made while it is null
     * throw inside their try blocks and fall back to defaults.
     */
    private IEqualizerService mService = null;

    private ContentFragment contentFragment;
    private MenuFragment menuFragment = null;

    InterstitialAd mExitInterstitial;
    /**
     * Set once switchEq has shown the interstitial, so the ad's close handler then skips the exit
     * path.
     */
    boolean isShowAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablets the screen is forced to landscape, and the check avoids requesting it again
        // when it is already landscape.
        if(SystemUtil.isPad(this)&&getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_main);
        instance = this;
        SystemUtil.init(this);
        SystemUtil.initSystemBar(this,getResources().getColor(R.color.statusBarBg));
        initView();

        IntentFilter f = new IntentFilter();
        f.addAction(EQ_SWITCH_ACTION);
        f.addAction(EXIT_ACTION);
        f.addAction(EQService.PLAYER_STATUS_ACTION);
        registerReceiver(bReceiver, f);

        //启动bass service
        // The service is started before it is bound, so it keeps running after unbindFromService
        // in onDestroy.
        startService(new Intent(this, EQService.class));
        // If binding cannot be started, the user sees an error toast and the activity is finished.
        mToken = EqualizerUtils.bindToService(this, osc);
        if (mToken == null) {
            Toast.makeText(MainActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
            finish();
        }
        startService(new Intent(this, DaemonActiviteService.class));

        // The exit interstitial is requested at startup so it has time to load before
        // showExitAdListener checks isLoaded.
        mExitInterstitial = new InterstitialAd(this);
        mExitInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest exitAdRequest=new AdRequest.Builder().build();
        mExitInterstitial.loadAd(exitAdRequest);
        mExitInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad exits the app only when it was opened from the exit path; an ad
                // shown from switchEq just closes.
                if(!isShowAd){
                    PromotionSDK.exitWithProgress();
                }

            }
        });
    }

    //初始化总的视图
    public void initView() {
        // Both fragments are created fresh and added with replace, so any fragment already in
        // either container is swapped out.
        menuFragment = MenuFragment.newInstance();
        contentFragment = ContentFragment.newInstance();

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = mFragmentManager.beginTransaction();
        tx.replace(R.id.menuLayout, menuFragment);
        tx.replace(R.id.contentLayout, contentFragment);
        tx.commit();
        //初始化mDrawerLayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    }

    //打开MENU
    public void openMenuDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    //修改主题
    public void changeTheme(){
        if(contentFragment != null){
            contentFragment.initTheme();
        }
    }

    //退出
    @Override
    public void showExitAdListener() {
        // On the exit path, a loaded interstitial is shown and its close handler performs the
        // exit; otherwise the activity finishes at once.
        if(mExitInterstitial.isLoaded()) {
            mExitInterstitial.show();
        }else{
            finish();
        }
    }

    /**
     * With send set, the service flips its enable state and the returned value is used; otherwise
     * the current state is only read. With receive set, the result is pushed to the content
     * fragment's UI. For example, bReceiver calls switchEq(false, true), which reads the state and
     * refreshes the UI without toggling it.
     */
    public void switchEq(boolean send, boolean receive) {
        if(mExitInterstitial!=null&&mExitInterstitial.isLoaded()) {
            mExitInterstitial.show();
            isShowAd = true;
        }

        // Stays true if the service call throws or mService is still null.
        boolean totalEq = true;
        if (send) {
            try {
                totalEq = mService.switchEq();
            } catch (Exception e) {
            }
        } else {
            try {
                totalEq = mService.getEnable();
            } catch (Exception e) {
            }
        }

        //更新通知栏
        notifyChange(contentFragment.getBassLevel(), contentFragment.getVirtualizerLevel());

        if (receive) {
            contentFragment.switchEq(totalEq);
        }

    }
    //设置equalizer的值
    public void setBandLevel(int band, int level){
        try {
            mService.setBandLevel(band,level);
        } catch (Exception e) {

        }
    }

    BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(EXIT_ACTION)) {
                //退出
               finish();
            } else if (action.equals(EQ_SWITCH_ACTION)) {
                //打开关闭
               switchEq(false, true);
            }else if (EQService.PLAYER_STATUS_ACTION.equals(action)) {
               // A missing extra counts as not playing, so the visualizer is stopped.
               boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
               if(contentFragment!=null) {
                   if (isPlaying) {
                       //开启动画
                       contentFragment.startVisual();
                   } else {
                       //关闭动画
                       contentFragment.stopVisual();
                   }
               }
            }
        }
    };

    //建立连接
    private ServiceConnection osc = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface turns the raw binder into an IEqualizerService that all later calls go
            // through.
            mService = IEqualizerService.Stub.asInterface(binder);
        }
        public void onServiceDisconnected(ComponentName classname) {
           mService = null;
        }
    };

    /**
     * Shows or removes the notification according to SystemUtil.isNotify, the flag the menu switch
     * sets right before calling this.
     */
    public void notifyChange() {
        if (SystemUtil.isNotify) {
            notifyChange(contentFragment.getBassLevel(), contentFragment.getVirtualizerLevel());
        } else {
            deleteNotify();
        }
    }
    //用 bass 和 virtual 的值创建通知
    public void notifyChange(int bass, int virtualizer){
        // Exceptions, including the one thrown while mService is still null, are printed and
        // otherwise ignored.
        try {
            mService.createNotify(bass, virtualizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //移除notification
    public void deleteNotify(){
        try {
            mService.deleteNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //是否正在播放
    public boolean isMusicActive(){
        // Returns false when the service is unbound or the call fails.
        boolean isActive = false;
        try {
            isActive = mService.isMusicActive();
        } catch (Exception e) {

        }
        return isActive;
    }

    /**
     * The initial switch states are read on the first window focus instead of in onCreate because
     * binding completes asynchronously. hasInit limits this to one run, and if the service is
     * still unbound all four flags stay false.
     */
    private boolean hasInit = false;
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !hasInit) {
            hasInit = true;
            boolean totalEnable = false;
            boolean isEqEnable = false;
            boolean isBassEnable = false;
            boolean isVirtualEnable = false;
            try {
                totalEnable = mService.getEnable();
                isEqEnable = mService.getEqEnable();
                isBassEnable = mService.getBassEnable();
                isVirtualEnable = mService.getVirtualEnable();
            } catch (Exception e) {
            }
            contentFragment.onFinishInflate(totalEnable,isEqEnable,isBassEnable,isVirtualEnable);
        }
    }

    /**
     * Back does not call super, so the activity closes only through the promotion SDK's exit flow.
     */
    public void onBackPressed() {
        PromotionSDK.exitWithRateOrIterstitialAd();
    }

    @Override
    protected void onDestroy() {
        instance = null;

        // With notifications turned off, the service is told to close its notification when the
        // screen goes away.
        if (!SystemUtil.isNotify) {
            sendBroadcast(new Intent(EQService.NOTIFY_CLOSE_ACTION));
        }
        sendBroadcast(new Intent(SwitchWidgetVisual.DELETE));
        //保存主题参数
        SharedPreferences sp = getSharedPreferences("setting_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PreferenceKeys.K_SYSTEM_THEME, SystemUtil.mCurThemePosition);
        editor.commit();

        // Unbinding and unregistering happen before super.onDestroy, matching the bind and
        // registerReceiver calls in onCreate.
        EqualizerUtils.unbindFromService(mToken);
        unregisterReceiver(bReceiver);
        SystemUtil.destroy();
        super.onDestroy();
    }


    //umeng
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

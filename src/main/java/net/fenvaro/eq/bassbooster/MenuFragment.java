/*
 * Builds the settings drawer with notification and vibration switches, a rate button, a gift
 * button and a theme spinner. Each choice is written straight into static fields of SystemUtil and
 * then pushed to the host through notifyChange or changeTheme, so the host must be a MainActivity.
 * Views are looked up in onCreateView, and listeners are attached in onActivityCreated after the
 * promotion SDK sets up its bar and starts loading app info. Loaded entries come back through
 * onAppInfoLoaded, and the SDK's resume and destroy hooks are forwarded from this fragment's
 * lifecycle.
 */
package net.fenvaro.eq.bassbooster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.view.SwitchButton;

public class MenuFragment extends Fragment implements LoadAppInfoListener {
    private SwitchButton isNotify;
    private SwitchButton isVibrate;
    private RelativeLayout giftBtn;
    private TextView rateBtn;
    private View promotion_icon;
    private Spinner systemThemes;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.main_menu, container, false);
        isNotify = (SwitchButton)v.findViewById(R.id.isNotify);
        isVibrate = (SwitchButton)v.findViewById(R.id.isVibrate);
        systemThemes = (Spinner)v.findViewById(R.id.systemThemes);
        rateBtn = (TextView)v.findViewById(R.id.rateBtn);
        giftBtn = (RelativeLayout)v.findViewById(R.id.giftBtn);
        promotion_icon = v.findViewById(R.id.promotion_icon);
        // The layout may lack this view, so every use is null-checked; without it the gift button
        // does nothing.
        if(promotion_icon!=null){
            promotion_icon.setVisibility(View.VISIBLE);
        }


        // The id comes from the promotion SDK's R class, and that view's icon is replaced with the
        // app's shop image.
        ImageView gift=(ImageView)v.findViewById(net.fenvaro.promotionsdk.R.id.gift);
        if(gift!=null){
            gift.setImageResource(R.mipmap.setting_icon2_shop);
        }
        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment implements LoadAppInfoListener, so the load started here can report back
        // to onAppInfoLoaded.
        PromotionSDK.InitMyActionBar(this,getActivity());
        PromotionSDK.starAppInfoLoadTask();
        isNotify.setOnchangeListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                // The flag is set before notifyChange because notifyChange reads
                // SystemUtil.isNotify to choose between showing and deleting the notification.
                SystemUtil.isNotify = isChecked;
                MainActivity main = (MainActivity)getActivity();
                main.notifyChange();
            }
        });
        isVibrate.setOnchangeListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                // Only the flag is stored; nothing else reacts to the change here.
                SystemUtil.isVibration = isChecked;
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionSDK.rateForUs();
            }
        });


        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(promotion_icon!=null){
                    // The gift button forwards its tap to promotion_icon, reusing that view's
                    // click handler.
                    promotion_icon.performClick();
                }
            }
        });

        //主题列表
        String[] themes = getActivity().getResources().getStringArray(R.array.themes);
        List<String> themesList = Arrays.asList(themes);
        // The closed spinner uses simple_spinner_item through the base adapter. The dropdown rows
        // use their own layout, recycle convertView and fill the themeText view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,themesList){
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_dropdown_item, parent, false);
                }
                TextView label = (TextView) convertView.findViewById(R.id.themeText);
                label.setText(getItem(position));
                return convertView;
            }

        };
        systemThemes.setAdapter(adapter);
        systemThemes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The position indexes both the themes string array and SystemUtil.themesList, so
                // both lists need the same order and length. For example, position 2 selects the
                // third label and the third theme entry.
                SystemUtil.mCurThemePosition = position;
                SystemUtil.mCurrentTheme = SystemUtil.themesList.get(position);
                MainActivity main = (MainActivity)getActivity();
                main.changeTheme();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved position; when the spinner reports this selection, onItemSelected
        // re-applies the theme through changeTheme.
        systemThemes.setSelection(SystemUtil.mCurThemePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        PromotionSDK.onResume();
    }

    @Override
    public void onAppInfoLoaded(ArrayList<GiftEntity> result) {
        // The loaded entries are handed to the SDK, which then refreshes its count of new items.
        PromotionSDK.InitAppInfoList(result);
        PromotionSDK.UpdateNewcount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK's own resources are released after the fragment's teardown.
        PromotionSDK.onDes();
    }
}

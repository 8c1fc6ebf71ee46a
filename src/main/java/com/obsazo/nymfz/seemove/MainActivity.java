/*
 * Hosts a bottom bar of four radio tabs, each swapping its matching fragment into the content area
 * and tinting that tab's top icon and text. onCreate builds the fragment list and tab ids in
 * initData before initUi uses them, then starts an update check and asks slidingmenuadm for an
 * online value keyed by the channel read from manifest meta-data. When that value is exactly "1",
 * the video tab is made visible, a broadcast goes out and the static isCreatAppWall flag is set,
 * which changes what onBackPressed does. Analytics resume and pause calls bracket each time the
 * activity is in the foreground.
 */
package com.obsazo.nymfz.seemove;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.obsazo.nymfz.fragment.FragmentPicture;
import com.obsazo.nymfz.fragment.FragmentPot;
import com.obsazo.nymfz.fragment.FragmentVideo;
import com.obsazo.nymfz.fragment.FragmentWikipedia;
import com.obsazo.nymfz.zfst.R;
import com.slidingmenuabc.nminterface.GetOnlineParamListener;
import com.slidingmenuabc.slidingmenuadm;
import com.slidingmenuabc.slidingmenuawm;
import com.slidingmenuabc.slidingmenuicm;
import com.slidingmenuabc.slidingmenupm;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    /**
     * Tab ids in the same order as mFragments, so index i of one pairs with index i of the other;
     * doOnCheckedChange walks all four.
     */
    private int[] rbIds = new int[4];
    private int rbCheckedColor;
    private RadioButton rbVideo;
    private RadioButton mCurrentChecked;
    /**
     * Static, so once set it stays true for the rest of the process, including later instances of
     * this activity.
     */
    public static boolean isCreatAppWall = false;
    public static String movieName;

    /**
     * Reads a manifest meta-data entry for this package, first as a string and then as an int. It
     * returns null when the context or key is null, when the package lookup fails, or when there
     * is no meta-data bundle. A numeric entry such as 1234 comes back as "1234", and a key that is
     * absent falls through to getInt's default and yields "0".
     */
    private String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai){
                metaData = ai.metaData;
            }

            if (null != metaData){
                metaValue = metaData.getString(metaKey);
                // getString gives null for an entry stored as a non-string, such as an integer
                // value, so the int read covers that case.
                if(metaValue == null){
                    metaValue = String.valueOf(metaData.getInt(metaKey));
                }
            }
        }catch (PackageManager.NameNotFoundException e){
        }
        return metaValue;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // initData must come first: initUi's highlight call reads rbIds and rbCheckedColor, and
        // its initial transaction reads mFragments.
        initData();
        initUi();
        MobclickAgent.openActivityDurationTrack(false);
        BDAutoUpdateSDK.uiUpdateAction(MainActivity.this, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {
                Log.d("myView", "------update------");
            }
        });
        slidingmenuadm.getInstance(this).init("YOUR_APP_ID", false);
        // The callbacks below come from slidingmenuadm; only the exact string "1" takes the
        // enabling branch, and any other value just logs.
        slidingmenuadm.getInstance(this).smzxcs(getMetaValue(this, "UMENG_CHANNEL"), new GetOnlineParamListener() {
            @Override
            public void onGetOnlineParamSuccess(String data) {
                if (data.equals("1")) {
                    Log.d("Ningmob", "当前paramKey的值为1，添加游戏文件夹图标。");
                    slidingmenuicm.getInstance(getApplicationContext()).smcjkjfs();
                    isCreatAppWall = true;
                    // rbVideo was assigned in initUi, which has already run earlier in onCreate.
                    rbVideo.setVisibility(View.VISIBLE);
                    // Other components can listen for this action to learn that the video tab is
                    // now available.
                    Intent intent = new Intent("seeMovie.action.videoAvailable");
                    sendBroadcast(intent);
                    slidingmenupm.getInstance(MainActivity.this).smpn();
                } else {
                    Log.d("Ningmob", "当前paramKey的值不为1，不添加游戏文件夹图标。");
                }
            }

            @Override
            public void onNetworkUnavailable() {
                Log.d("Ningmob", "网络不可用！");
            }

            @Override
            public void onError(int code, String errorType, String errorMessage) {
                Log.d("Ningmob", "错误："+errorMessage);
            }
        });
    }
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onBackPressed() {
        // When the online value enabled it, slidingmenuawm's smzsggq runs and a toast shows first;
        // the default back handling still runs afterwards in both cases.
        if (isCreatAppWall) {
            slidingmenuawm.getInstance(this).smzsggq();
            Toast.makeText(MainActivity.this, "下载个游戏玩玩吧~", Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }

    private void initData() {
        mFragmentManager = getSupportFragmentManager();
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new FragmentWikipedia());
        mFragments.add(new FragmentPot());
        mFragments.add(new FragmentPicture());
        mFragments.add(new FragmentVideo());
        // Despite the resource name, this colour is the tint for the selected tab's icon.
        rbCheckedColor = getResources().getColor(R.color.color_normal);
        rbIds[0] = R.id.rb_wikipedia;
        rbIds[1] = R.id.rb_pot;
        rbIds[2] = R.id.rb_picture;
        rbIds[3] = R.id.rb_video;
    }

    private void initUi() {
        final TextView TVName = (TextView) findViewById(R.id.tv_movie_name);
        TVName.setText(getResources().getString(R.string.movieName));
        // Highlights the first tab before the listener is attached; the matching fragment is
        // placed separately at the end of initUi.
        doOnCheckedChange(R.id.rb_wikipedia);
        rbVideo = (RadioButton) findViewById(R.id.rb_video);
        RadioGroup rgRadioTab = (RadioGroup) findViewById(R.id.rg_radioTab);
        // Each case re-tints the bar and replaces the content with the fragment at the same index
        // as the tab. No back-stack entry is added, so Back does not return to the previous tab.
        rgRadioTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_wikipedia:
                        doOnCheckedChange(R.id.rb_wikipedia);
                        mFragmentManager.beginTransaction().replace(R.id.ll_content, mFragments.get(0)).commit();
                        break;
                    case R.id.rb_pot:
                        doOnCheckedChange(R.id.rb_pot);
                        mFragmentManager.beginTransaction().replace(R.id.ll_content, mFragments.get(1)).commit();
                        break;
                    case R.id.rb_picture:
                        doOnCheckedChange(R.id.rb_picture);
                        mFragmentManager.beginTransaction().replace(R.id.ll_content, mFragments.get(2)).commit();
                        break;
                    case R.id.rb_video:
                        doOnCheckedChange(R.id.rb_video);
                        mFragmentManager.beginTransaction().replace(R.id.ll_content, mFragments.get(3)).commit();
                        break;
                    default:
                        break;
                }
            }
        });
        // The checked-change listener only fires when the selection changes, so the first tab's
        // fragment has to be placed here directly.
        mFragmentManager.beginTransaction().replace(R.id.ll_content, mFragments.get(0)).commit();
    }
    /**
     * Tints every tab: the one whose id matches gets rbCheckedColor on its icon and the selected
     * text colour, and the other three get a grey icon and black text. An id not found in rbIds
     * leaves all four grey. Index 1 of getCompoundDrawables is the top drawable, so each tab needs
     * a top icon.
     */
    private void doOnCheckedChange(int checkedId) {
        for (int i = 0; i < rbIds.length; i++) {
            if (rbIds[i] == checkedId) {
                RadioButton rb = (RadioButton) findViewById(rbIds[i]);
                Drawable d = rb.getCompoundDrawables()[1];
                // SRC_IN keeps the icon's shape and alpha but replaces its colours with the given
                // one.
                d.setColorFilter(rbCheckedColor, PorterDuff.Mode.SRC_IN);
                // setCompoundDrawables uses the drawable's existing bounds, which it already has
                // as the button's current top drawable.
                rb.setCompoundDrawables(null, d, null, null);
                rb.setTextColor(getResources().getColor(R.color.bottomBarTextSelectColor));
            } else {
                RadioButton rb = (RadioButton) findViewById(rbIds[i]);
                Drawable d = rb.getCompoundDrawables()[1];
                d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                rb.setCompoundDrawables(null, d, null, null);
                rb.setTextColor(Color.BLACK);
            }
        }
    }
}

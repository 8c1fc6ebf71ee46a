/*
 * Pages through the plot of one episode at a time, one page per episode given by the intent's
 * "count", opening at the 1-based episode in "num". Each time the adapter instantiates a page it
 * adds that page's 1-based number to the one shared get_story request and executes it. The
 * completion listener parses the reply into the single shared mPotDetial and fills the page whose
 * number the reply reports. When that episode has a non-empty play URL, a play button opens
 * WebViewActivity with it and MainActivity.movieName.
 */
package com.obsazo.nymfz.seemove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsazo.nymfz.data.GlobalValue;
import com.obsazo.nymfz.data.PotDetial;
import com.obsazo.nymfz.tool.JSONParsing;
import com.obsazo.nymfz.tool.ServerRequest;
import com.obsazo.nymfz.zfst.R;

import java.util.ArrayList;
import java.util.List;

public class PotInfoActivity extends Activity {
    private List<View> mViewList; 
    private PotPagerAdapter mPagerAdapter;
    private PotDetial mPotDetial;
    private ServerRequest mRequest;
    private int mCurrentNum;
    private int mCount;
    private String mMovieName;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_potinfo);
        initData();
        initUi();
    }
 
    private void initData() {
        Intent intent = getIntent();
        // 1-based episode number to open at; 1 when the extra is absent.
        mCurrentNum = intent.getIntExtra("num", 1);
        mMovieName = intent.getStringExtra("name");
        // Number of pages; 1 when absent.
        mCount = intent.getIntExtra("count", 1);
        mPotDetial = new PotDetial();
        mViewList = new ArrayList<View>();
        // All pages are inflated up front and reused by the adapter; a page shows its spinner
        // until its reply arrives.
        for (int i=0; i<mCount; i++) {
             View view = View.inflate(this, R.layout.viewpager_potinfo, null);
             mViewList.add(view);
        }
        mRequest = new ServerRequest("GET", "get_story");
        mRequest.addParam("app_id", GlobalValue.ID);
        mPagerAdapter = new PotPagerAdapter();
    }
    private void initUi() {
        //get movie name
        TextView tvMoviewName = (TextView) findViewById(R.id.tv_movie_name);
        tvMoviewName.setText(getResources().getString(R.string.movieName));
        //initpager
        ViewPager pager = (ViewPager) findViewById(R.id.vp_pot_info);
        pager.setAdapter(mPagerAdapter);
        // Converts the 1-based episode to a 0-based pager index: num 3 opens item 2.
        pager.setCurrentItem(mCurrentNum-1, false);
        pager.setOnPageChangeListener(new MOnPageChangeListener());
        //set back 
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Every callback is empty; loading is driven by instantiateItem instead.
     */
    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
    public class PotPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position), 0);
            // Position 0 sends num 1. The pager also instantiates pages beside the current one, so
            // several requests with different numbers can be issued on the same request object.
            mRequest.addParam("num", position + 1);
            mRequest.execute(new OnCompeleteListener());
            // Returns the page view itself, which isViewFromObject matches by identity.
            return mViewList.get(position);
        }
        
    }
    private class OnCompeleteListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // mPotDetial is shared by all replies, so its fields are read right after each parse.
            JSONParsing.getPotDetial(data, mPotDetial);
            int num = mPotDetial.getNum();
            // The reply's own episode number picks the page, so a reply fills the matching page
            // whatever order replies arrive in: num 4 fills mViewList index 3.
            View view = mViewList.get(num - 1);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_potinfo);
            progressBar.setVisibility(View.GONE);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvNum.setText("第" + num + "集");
            TextView tvDetial = (TextView) view.findViewById(R.id.tv_content);
            tvDetial.setText(mPotDetial.getDetial());
            // The button is shown only for a non-null, non-empty play URL.
            if (mPotDetial.getPlayUrl() != null && !mPotDetial.getPlayUrl().equals("")) {
                Button btnPlay = (Button) view.findViewById(R.id.bt_play);
                btnPlay.setVisibility(View.VISIBLE);
                // The URL is kept on the button, so a click uses this page's URL rather than the
                // shared mPotDetial, which later replies overwrite.
                btnPlay.setTag(mPotDetial.getPlayUrl());
                btnPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent videoIntent = new Intent(PotInfoActivity.this, WebViewActivity.class);
                        videoIntent.putExtra("url", (String)v.getTag());
                        videoIntent.putExtra("name", MainActivity.movieName);
                        startActivity(videoIntent);
                    }
                });
            }
        }

        @Override
        public void onNetworkUnavailable() {
            
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            
        }
        
    }
}

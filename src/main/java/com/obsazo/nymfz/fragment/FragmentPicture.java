/*
 * Picture screen with two tabs, stills and wallpapers, each a ViewPicture placed in a MyViewPager.
 * onCreate builds both views and a single ServerRequest with app_id and count 18; onCreateView
 * inflates the layout once and requests both tabs. Each tab has its own list and start offset:
 * after a successful reply the parser fills the list, the offset grows by the count it returns,
 * and the whole list goes back to the view. Reaching the bottom or refreshing a tab calls
 * request(int) again with that tab's type. Any failure sets one shared flag, and the next
 * onCreateView call then requests both tabs again.
 */
package com.obsazo.nymfz.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obsazo.nymfz.data.GlobalValue;
import com.obsazo.nymfz.tool.JSONParsing;
import com.obsazo.nymfz.tool.ServerRequest;
import com.obsazo.nymfz.ui.MyViewPager;
import com.obsazo.nymfz.zfst.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片页面
 */
public class FragmentPicture extends Fragment {
    //ViewPager容器
    private MyViewPager vpPicture;
    //剧照视图
    private ViewPicture mStillPic;
    //壁纸视图
    private ViewPicture mWallpaperPic;
    //请求对象
    private ServerRequest mRequest;
    //请求起点
    private int mStillStart = 0;
    /**
     * Sent as start for the tab's next request; each advances only on that tab's success, by the
     * count parsed, e.g. 0, then 18 after a reply of 18 items.
     */
    private int mWallpaperStart = 0;
    //请求图片的数量
    public static final int PAGERCOUNT = 18;

    /**
     * Everything loaded so far for one tab; each reply is parsed into it and the whole list is
     * passed to the view, and onBottom compares its size with PAGERCOUNT.
     */
    private List<FragmentPicture.Pictrues> mStillList;
    private List<FragmentPicture.Pictrues> mWallpaperList;

    /**
     * Pages for the pager, stills first and wallpapers second, the same order as the tab names set
     * in onCreateView.
     */
    private List<View> mViewList;

    /**
     * Kept across onCreateView calls so the layout is built and the first two requests sent only
     * once per fragment instance.
     */
    private View mView;

    /**
     * One flag for both tabs: any failure sets it and any success clears it, so it reflects
     * whichever reply came last.
     */
    private boolean misRequestFialed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("fragmentPicture");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("fragmentPicture");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view's type is the code that request(int) and onBottom take.
        if (mStillPic == null) {
            mStillPic = new ViewPicture(getActivity(),ViewPicture.TYPE_STILL);
            mStillPic.setOnScrollBottomListener(new MOnScrollBottomListener());
            mStillPic.setOnRefreshListener(new MOnRefreshListener());
        }

        if (mWallpaperPic == null) {
            mWallpaperPic = new ViewPicture(getActivity(),ViewPicture.TYPE_WALLPAPER);
            mWallpaperPic.setOnScrollBottomListener(new MOnScrollBottomListener());
        }

        if(mViewList == null){
            mViewList = new ArrayList<>();
            mViewList.add(mStillPic.getView());
            mViewList.add(mWallpaperPic.getView());
            mWallpaperPic.setOnRefreshListener(new MOnRefreshListener());
        }

        if(mStillList == null){
            mStillList = new ArrayList<>();
        }

        if(mWallpaperList == null){
            mWallpaperList = new ArrayList<>();
        }

        // The one request object serves both tabs; only app_id and count are fixed here, while
        // start and type are added in request(int) just before each execute.
        mRequest = new ServerRequest("GET", "get_pictures");
        mRequest.addParam("app_id", GlobalValue.ID);
        mRequest.addParam("count", PAGERCOUNT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragement_picture, null);
            vpPicture = (MyViewPager) mView.findViewById(R.id.vp_picture);
            vpPicture.setmViewList(mViewList);

            List<String> names = new ArrayList<>();
            names.add("剧照");
            names.add("壁纸");

            vpPicture.setmTabName(names);
            vpPicture.creatView();

            //开启请求
            request(ViewPicture.TYPE_STILL);
            request(ViewPicture.TYPE_WALLPAPER);
        }

        // A kept view can still sit in the container of an earlier view hierarchy; a View may have
        // only one parent, so it is detached there before being returned again.
        ViewParent vp = mView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeAllViews();
        }

        // On first creation the flag is still false, so only the two requests above go out; later
        // calls retry both tabs when the last reply had failed.
        if(misRequestFialed){
            //开启请求
            request(ViewPicture.TYPE_STILL);
            request(ViewPicture.TYPE_WALLPAPER);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onDestroy();
    }

    /*
     * @method 开启请求, 0为剧照, 1为壁纸
     */
    private void request(int type) {
        // TYPE_STILL sends type "photo", TYPE_WALLPAPER sends "wallpaper"; any other value sends
        // nothing.
        switch (type){
            case ViewPicture.TYPE_STILL:
                // Each branch sends its own tab's offset and type on the shared request, then
                // calls setRequestState on that tab's view.
                mRequest.addParam("start", mStillStart);
                mRequest.addParam("type","photo");
                mRequest.execute(new OnStillCompeleteListener());
                mStillPic.setRequestState();

                break;
            case ViewPicture.TYPE_WALLPAPER:
                mRequest.addParam("start", mWallpaperStart);
                mRequest.addParam("type","wallpaper");
                mRequest.execute(new OnWallpaperCompeleterListener());
                mWallpaperPic.setRequestState();

                break;
            default:
                break;
        }
    }

    /*
     * 剧照视图网络请求
     */
    public class OnStillCompeleteListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // The parser's return value becomes the next start, e.g. start 18 with 18 items parsed
            // gives 36 for the following page.
            int count = JSONParsing.getPicture(data, mStillList);
            mStillStart += count;
            mStillPic.freshUiBySuccess(mStillList);
            misRequestFialed = false;
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            // The list and offset stay as they were, so the next request for this tab asks for the
            // same page again.
            mStillPic.freshUiByError();
            misRequestFialed = true;

        }

        @Override
        public void onNetworkUnavailable() {
            mStillPic.freshUiByUnavailable();
            misRequestFialed = true;
        }
    }

    /*
     *壁纸视图请求
     */
    public class OnWallpaperCompeleterListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // Same steps as the stills tab, on the wallpaper list and offset, e.g. start 0 with 18
            // parsed gives 18.
            int count = JSONParsing.getPicture(data, mWallpaperList);
            mWallpaperStart += count;
            mWallpaperPic.freshUiBySuccess(mWallpaperList);
            misRequestFialed = false;
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            mWallpaperPic.freshUiByError();
            misRequestFialed = true;

        }

        @Override
        public void onNetworkUnavailable() {
            mWallpaperPic.freshUiByUnavailable();
            misRequestFialed = true;
        }
    }

    //数据对象
    public static class Pictrues {

        public String draw_1;
        public String draw_2;
        public String draw_3;
        public String uri_1;
        public String uri_2;
        public String uri_3;

        /**
         * Arguments are stored in order: the three draw URLs to draw_1 to draw_3, then the three
         * uri URLs to uri_1 to uri_3.
         */
        public Pictrues(String drawUrl1, String drawUrl2, String drawUrl3, String uriUrl1,
                        String uriUrl2, String uriUrl3) {
            draw_1 = drawUrl1;
            draw_2 = drawUrl2;
            draw_3 = drawUrl3;
            uri_1 = uriUrl1;
            uri_2 = uriUrl2;
            uri_3 = uriUrl3;
        }
    }

    /*
     * 滑到底部监听
     */
    public class MOnScrollBottomListener implements ViewPicture.OnScrollBottomListener{
        /**
         * Called by either view with its own type. The request always goes out; for any type other
         * than TYPE_STILL the wallpaper list and view are the ones checked.
         */
        @Override
        public void onBottom(int type) {
            //开启下一次请求
            request(type);
            if(type == ViewPicture.TYPE_STILL){
                // The footer appears only once the list holds at least PAGERCOUNT (18) rows.
                if(mStillList.size() >= PAGERCOUNT){
                    mStillPic.addFooterView();
                }
            }else {
                // Same threshold for wallpapers: with 17 entries no footer is added, with 18 it
                // is.
                if(mWallpaperList.size() >= PAGERCOUNT){
                    mWallpaperPic.addFooterView();
                }
            }

        }
    }

    /*
     * 刷新监听
     */
    public class MOnRefreshListener implements ViewPicture.OnRefreshDataListener{
        /**
         * Both tabs share this listener, and a refresh reloads the refreshed tab only; its retry
         * panel shows while it holds nothing, so it starts again from 0.
         */
        @Override
        public void onResfresh(int type) {
            // request(int) reads the tab's current start offset, the value the last success left.
            request(type);
        }
    }
}

/*
 * Video screen with two tabs, episodes and related videos, each backed by its own ServerRequest
 * and placed in a MyViewPager. The episode list is fetched whole: every success clears it and
 * refills it. Related videos come in pages of ten, with start advancing by the number parsed, and
 * a new page is asked for only when the bottom is reached and at least ten items are loaded. Any
 * failure sets one shared flag, and the next onCreateView call requests both tabs again.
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
 * 视频页面
 */
public class FragmentVideo extends Fragment {
    /**
     * Each tab keeps its own request: episodes send only app_id, while related videos also send
     * start and count.
     */
    private ServerRequest mDiverRequest;
    private ServerRequest mAboutRequest;
    private MyViewPager vpVideo;
    private ViewDiversityVideo mViewDiver;
    private ViewAboutVideo mViewAbout;
    private List<View> mViewList;
    private View mView;
    /**
     * Offset for the related tab only, sent as start and advanced by the parsed count on success.
     */
    private int mStart = 0;
    /**
     * Page size for the related list; the loading footer and the next page come only once this
     * many items are loaded.
     */
    private static final int COUNT = 10;
    //集数地址
    private List<String> mUrlList;
    //相关视频数据
    private List<AboutData> mDataList;
    //请求失败
    private boolean misRequestFialed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("fragmentVideo");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("fragmentVideo");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化分集请求
        mDiverRequest = new ServerRequest("GET", "get_episodes");
        mDiverRequest.addParam("app_id", GlobalValue.ID);

        //初始化相关请求
        mAboutRequest = new ServerRequest("GET", "get_videos");
        mAboutRequest.addParam("app_id", GlobalValue.ID);

        //初始化视图控件
        if (mUrlList == null) {
            mUrlList = new ArrayList<>();
        }

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // Both views get a refresh listener that reloads the tab that was refreshed.
        if (mViewDiver == null) {
            mViewDiver = new ViewDiversityVideo(getActivity());
            //设置刷新监听
            mViewDiver.setOnRefreshListener(new MOnRefreshListener());
        }

        if (mViewAbout == null) {
            mViewAbout = new ViewAboutVideo(getActivity());
            //设置刷新监听
            mViewAbout.setOnRefreshListener(new MOnRefreshListener());
            //设置滑动到底监听
            mViewAbout.setOnScrollBottomListener(new MOnScrollBottomListener());
        }

        if (mViewList == null) {
            mViewList = new ArrayList<>();
            // Page order matches the tab names and the type codes used by request(int): 0 for
            // episodes, anything else for related.
            mViewList.add(mViewDiver.getView());
            mViewList.add(mViewAbout.getView());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragement_video, container, false);
            vpVideo = (MyViewPager) mView.findViewById(R.id.vp_video);
            vpVideo.setmViewList(mViewList);

            List<String> names = new ArrayList<>();
            names.add("分集");
            names.add("相关");

            vpVideo.setmTabName(names);
            vpVideo.creatView();

            //开启请求
            request(0);
            // Any nonzero type reaches the related tab; 1 is what is passed here.
            request(1);
        }

        // A View may have only one parent, so the kept view is detached from any earlier container
        // before being returned.
        ViewParent vp = mView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeAllViews();
        }

        // Retries both tabs when the last reply failed; on first creation the flag is still false.
        if (misRequestFialed) {
            //开启请求
            request(0);
            request(1);
        }

        return mView;
    }

    /*
     * @method 开启请求,获取数据, 0为分集, 其余为相关
     */
    private void request(int type) {
        if (type == 0) {
            mViewDiver.setRequestState();
            mDiverRequest.execute(new OnDiverCompeleteListener());
        } else {
            mViewAbout.setRequestState();
            // start carries the items already loaded, e.g. 10 after one full page, with count
            // fixed at 10.
            mAboutRequest.addParam("start", mStart);
            mAboutRequest.addParam("count", COUNT);
            mAboutRequest.execute(new OnAboutCompeleteListener());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAboutRequest != null) {
            mAboutRequest.cancel();
        }
        if (mDiverRequest != null) {
            mDiverRequest.cancel();
        }
    }

    /*
     * 分集视频监听
     */
    public class OnDiverCompeleteListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // Episodes keep no offset: each reply is the whole list, which replaces the old one.
            mUrlList.clear();
            JSONParsing.getDiversityData(data, mUrlList);
            mViewDiver.freshUiBySuccess(mUrlList);
            misRequestFialed = false;
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            // The list is left as it was, and no offset exists to change.
            mViewDiver.freshUiByError();
            misRequestFialed = true;
        }

        @Override
        public void onNetworkUnavailable() {
            mViewDiver.freshUiByUnavailable();
            misRequestFialed = true;
        }
    }


    public class OnAboutCompeleteListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // The parser's count moves the offset forward, e.g. start 10 with 10 parsed gives 20.
            int count = JSONParsing.getAboutData(data, mDataList);
            mStart += count;
            mViewAbout.freshUiBySuccess(mDataList);
            misRequestFialed = false;
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            // The related list and offset stay unchanged, so the next request asks for the same
            // page again.
            mViewAbout.freshUiByError();
            misRequestFialed = true;
        }

        @Override
        public void onNetworkUnavailable() {
            mViewAbout.freshUiByUnavailable();
            misRequestFialed = true;
        }
    }

    /*
     * 相关视频数据类
     */
    public static class AboutData {
        /**
         * One related video as parsed into mDataList: a title, a play URL and a thumbnail URL.
         */
        public String title;
        public String playUrl;
        public String thumbUrl;
    }

    /*
     * 滑到底部监听
     */
    public class MOnScrollBottomListener implements ViewAboutVideo.OnScrollBottomListener {
        @Override
        public void onBottom(int type) {
            // Only the related tab pages. The footer and the next request come once at least
            // COUNT (10) items are loaded.
            if (type != 0) {
                // With 7 items loaded nothing happens; with 10, the footer goes on and the request
                // is sent with start 10.
                if (mDataList.size() >= COUNT) {
                    mViewAbout.addFooterView();
                    //开启下一次请求
                    request(type);
                }
            }

        }
    }

    /*
 * 刷新监听
 */
    public class MOnRefreshListener implements ViewAboutVideo.OnRefreshDataListener {
        /**
         * Reloads the refreshed tab only; its retry panel shows while it holds nothing, so it
         * starts again from the beginning and the other tab keeps its rows.
         */
        @Override
        public void onResfresh(int type) {
            // For the related tab the request reuses the current offset; for the episode tab a
            // success replaces the whole list.
            request(type);
        }
    }

}

/*
 * Story screen: a ListView of episode synopses fetched from get_story, twenty at a time.
 * onCreateView builds the list once and sends the first request; when scrolling stops at the last
 * row, the scroll listener adds a loading footer and asks for the next page. A success is parsed
 * into mPotList, advances mStart by the parsed count and refreshes the list; a failure shows a
 * tap-to-retry panel while nothing is loaded, and a toast otherwise. The footer doubles as the
 * loading marker, since the scroll listener only fires while no footer is attached. Tapping a row
 * toggles its text between two lines and its full length.
 */
package com.obsazo.nymfz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.nymfz.data.GlobalValue;
import com.obsazo.nymfz.data.PotInfo;
import com.obsazo.nymfz.tool.JSONParsing;
import com.obsazo.nymfz.tool.ServerRequest;
import com.obsazo.nymfz.zfst.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧情页面
 */
public class FragmentPot extends Fragment {
    //请求对象
    private ServerRequest mRequest;
    //布局View
    private View mView;
    //请求起点
    private int mStart = 0;
    //请求数量
    public static final int COUNT = 20;
    //页面数据
    private List<PotInfo> mPotList;
    /**
     * Reads mPotList directly, so the row count is always the current list size.
     */
    private PotAdapter mPotAdapter;
    //脚部加载视图
    private View mFooterView;
    //listView对象
    private ListView lvPot;
    //请求失败
    private boolean misRequestFialed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("fragmentPot");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("fragmentPot");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The path and app_id are fixed for this fragment; start and count are added again before
        // each execute in request().
        mRequest = new ServerRequest("GET", "get_story");

        //初始化数据
        if (mPotList == null) {
            mPotList = new ArrayList<PotInfo>();
        }

        if (mPotAdapter == null) {
            mPotAdapter = new PotAdapter();
        }

        mRequest.addParam("app_id", GlobalValue.ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragement_pot, container, false);

            lvPot = (ListView) mView.findViewById(R.id.lv_pot);
            mFooterView = View.inflate(getActivity(), R.layout.footview, null);
            // The footer is attached before setAdapter and taken off right after, because older
            // Android versions refuse addFooterView on a ListView whose adapter was set with no
            // footer; this lets the scroll listener add it later.
            lvPot.addFooterView(mFooterView);
            lvPot.setAdapter(mPotAdapter);
            lvPot.removeFooterView(mFooterView);
            lvPot.setOnScrollListener(new MOnScrollListener());

            //开启请求
            request();
        }

        // On first creation the flag is false, so only the request above runs; later calls retry
        // when the last reply failed.
        if(misRequestFialed){
            //开启请求
            request();
        }

        // removeAllViewsInLayout detaches the kept view from an earlier parent without asking that
        // parent to lay out again.
        ViewParent vp = mView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeAllViewsInLayout();
        }
        return mView;
    }

    /*
     * @method 开启请求,获取数据
     */
    private void request() {
        // Every new request hides the retry panel, whether it came from the panel, the scroll
        // listener or onCreateView.
        LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
        llNetWork.setVisibility(View.GONE);

        // start is how many items have arrived so far, e.g. 40 after two replies of 20 each, while
        // count stays 20.
        mRequest.addParam("start", mStart);
        mRequest.addParam("count",COUNT);
        mRequest.execute(new OnCompeleteListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /*
     *数据接受
     */
    private class OnCompeleteListener implements ServerRequest.OnRequestCompleteListener {

        @Override
        public void onSuccess(Object data) {
            // getPotInfo fills the list from the reply and returns the number of items it read,
            // e.g. start 20 with 20 parsed gives 40.
            int count = JSONParsing.getPotInfo(data, mPotList);
            mStart += count;

            LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
            llNetWork.setVisibility(View.GONE);
            // refreshUi also takes the footer off, which lets the scroll listener fire again.
            refreshUi();
            misRequestFialed = false;
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            // With nothing loaded the screen shows the retry panel; with rows already on screen
            // they stay and a short toast is shown instead.
            if (mPotList.size() == 0) {
                unAvailable();
            } else {
                Toast.makeText(getActivity(), "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
            }

            // Taking the footer off re-arms the scroll listener, so stopping at the end again
            // repeats the request with the same start.
            lvPot.removeFooterView(mFooterView);
            misRequestFialed = true;
        }

        @Override
        public void onNetworkUnavailable() {
            if (mPotList.size() == 0) {
                unAvailable();
            } else {
                Toast.makeText(getActivity(), "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
            }

            lvPot.removeFooterView(mFooterView);
            misRequestFialed = true;
        }
    }

    /*
     * @method 网络不可用时
     */
    private void unAvailable() {
        LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
        llNetWork.setVisibility(View.VISIBLE);
        ProgressBar pbPot = (ProgressBar) mView.findViewById(R.id.pb_pot);
        pbPot.setVisibility(View.GONE);

        // The progress bar is kept as the panel's tag so the click handler can show it again
        // without another lookup.
        llNetWork.setTag(pbPot);

        llNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped panel hides itself and shows the spinner before the request goes out
                // again with the unchanged start.
                v.setVisibility(View.GONE);
                ((ProgressBar) v.getTag()).setVisibility(View.VISIBLE);

                request();
            }
        });
    }

    /*
     * 刷新ui
     */
    private void refreshUi() {

        ProgressBar pbPot = (ProgressBar) mView.findViewById(R.id.pb_pot);
        pbPot.setVisibility(View.GONE);
        mPotAdapter.notifyDataSetChanged();

        lvPot.removeFooterView(mFooterView);

        TextView tvTip = (TextView) mView.findViewById(R.id.tv_tip);
        // The tip shows only when a successful reply still leaves the list empty, e.g. a first
        // page with no items.
        if (mPotList.size() < 1) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
    }

    private class PotAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mPotList.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call but kept only when a row is inflated; recycled
            // rows use the holder stored in their tag.
            ViewHodler hodler = new ViewHodler();
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_pot, null);
                hodler.tvPotNum = (TextView) convertView.findViewById(R.id.tv_pot_num);
                hodler.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                hodler.ivTip = (ImageView) convertView.findViewById(R.id.iv_tip);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            // The label wraps the item's number in the episode text; the content shows its
            // description.
            hodler.tvPotNum.setText("第"+mPotList.get(position).getNum()+"集");
            hodler.tvContent.setText(mPotList.get(position).getDsc());

            //点击展开或收起内容
            convertView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    TextView tv = ((ViewHodler) v.getTag()).tvContent;
                    // The holder comes from the tapped row's tag, so each row toggles its own
                    // text: exactly two max lines counts as collapsed and expands to unlimited
                    // with the up icon, and any other value collapses to two with the down icon.
                    if (tv.getMaxLines() == 2) {
                        tv.setMaxLines(Integer.MAX_VALUE);
                        ((ViewHodler) v.getTag()).ivTip.setImageResource(R.drawable.ic_up);
                    } else {
                        tv.setMaxLines(2);
                        ((ViewHodler) v.getTag()).ivTip.setImageResource(R.drawable.ic_down);
                    }
                }
            });

            return convertView;
        }
    }

    public class ViewHodler {
        public TextView tvPotNum;
        public TextView tvContent;
        public ImageView ivTip;
    }

    /*
     * 监听滑动到底部
     */
    public class MOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Index just past the last visible row, e.g. rows 10 to 19 on screen give 10 plus 10,
         * which is 20.
         */
        int lastItemIndex;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            lastItemIndex = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page loads only when scrolling stops with the last row on screen and no
            // page is loading (its footer is off).
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastItemIndex == mPotAdapter.getCount() && lvPot.getFooterViewsCount() == 0) {
                // e.g. with 20 loaded rows and no footer, stopping with lastItemIndex at 20
                // matches getCount(), so the footer goes on and the next page is asked from start
                // 20.
                lvPot.addFooterView(mFooterView);
                request();
            }
        }

    }

}

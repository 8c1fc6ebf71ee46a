/*
 * Shows a grid of numbered episode cells, one per string in mUrlList, and opens WebViewActivity
 * with the chosen cell's URL and MainActivity.movieName. The caller drives the loading states:
 * setRequestState shows the spinner, freshUiBySuccess installs the list and hides the spinner and
 * retry panel, and freshUiByError or freshUiByUnavailable shows a retry panel. Tapping that panel
 * calls the refresh listener with TYPE. The adapter reads mUrlList directly, so a new list only
 * reaches the grid through freshUiBySuccess, which notifies the adapter.
 */
package com.obsazo.nymfz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.zfst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集视频
 * 
 */
public class ViewDiversityVideo
{
    /**
     * Used to inflate cells, read colors and drawables, and start the player screen.
     */
    private Activity mActivity;

    private GridView gvDiversity;

    private MAdapter mAdapter;

    private View mView;

    /**
     * Episode URLs in grid order; an empty string marks an episode with no address, which is drawn
     * disabled and opens nothing.
     */
    private List<String> mUrlList;

    /**
     * Type code passed to onResfresh so the shared listener can tell which view asked for a
     * reload.
     */
    private static final int TYPE = 0;

    // 刷新监听
    private ViewAboutVideo.OnRefreshDataListener mRefreshListener;

    public ViewDiversityVideo(Activity activity)
    {
        this.mActivity = activity;
        init(activity);
    }

    /**
     * 初始化
     * 
     * @param activity
     */
    private void init(Activity activity)
    {
        mUrlList = new ArrayList<String>();
        mAdapter = new MAdapter();
        if (mView == null)
        {
            mView = View.inflate(activity, R.layout.diversity_video, null);
        }
        gvDiversity = (GridView) mView.findViewById(R.id.gv_diversity);
        gvDiversity.setAdapter(mAdapter);
    }

    public View getView()
    {
        // A View can have only one parent, so the old container's children are cleared without a
        // layout pass before mView is handed out again to be attached elsewhere.
        ViewParent parent = mView.getParent();
        if (parent != null)
        {
            ((ViewGroup) parent).removeAllViewsInLayout();
        }
        return mView;
    }

    public void setOnRefreshListener(ViewAboutVideo.OnRefreshDataListener refreshListener)
    {
        this.mRefreshListener = refreshListener;
    }

    /**
     * 获取数据成功,更新UI
     * 
     * @param dirList
     */
    public void freshUiBySuccess(List<String> dirList)
    {
        // The caller's list is kept by reference and read directly by the adapter;
        // notifyDataSetChanged makes the grid rebuild its cells from it.
        this.mUrlList = dirList;
        ProgressBar pbDiversity =
                (ProgressBar) mView.findViewById(R.id.pb_diversity);
        pbDiversity.setVisibility(View.GONE);

        LinearLayout llNetWork =
                (LinearLayout) mView.findViewById(R.id.ll_network);
        llNetWork.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * 请求出现错误,更新UI
     */
    public void freshUiByError()
    {
        unavailable();
    }

    /**
     * 网络错误,更新UI
     */
    public void freshUiByUnavailable()
    {
        unavailable();
    }

    private void unavailable()
    {
        LinearLayout llNetWork =
                (LinearLayout) mView.findViewById(R.id.ll_network);
        ProgressBar pbDiversity =
                (ProgressBar) mView.findViewById(R.id.pb_diversity);
        pbDiversity.setVisibility(View.GONE);
        llNetWork.setVisibility(View.VISIBLE);
        pbDiversity.setVisibility(View.GONE);
        // The progress bar rides on the panel's tag so the click handler can show it again without
        // another lookup.
        llNetWork.setTag(pbDiversity);
        llNetWork.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the retry panel and shows the spinner before asking for a reload; with no
                // listener set, only the spinner appears.
                v.setVisibility(View.GONE);
                ((ProgressBar) v.getTag()).setVisibility(View.VISIBLE);
                // 重新获取数据
                if (mRefreshListener != null)
                {
                    mRefreshListener.onResfresh(TYPE);
                }
            }
        });
    }

    /**
     * 请求数据中
     */
    public void setRequestState()
    {
        LinearLayout llNetWork =
                (LinearLayout) mView.findViewById(R.id.ll_network);
        ProgressBar pbDiversity =
                (ProgressBar) mView.findViewById(R.id.pb_diversity);
        pbDiversity.setVisibility(View.VISIBLE);
        llNetWork.setVisibility(View.GONE);
    }

    // ======================================adapter===================================
    private class MAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mUrlList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView tv;
            // A recycled cell stores its TextView in the root view's tag, so findViewById runs
            // only when a new cell is inflated.
            if (convertView != null)
            {
                tv = (TextView) convertView.getTag();
            }
            else
            {
                convertView =
                        View.inflate(mActivity, R.layout.adapter_diversity,
                                null);
                tv =
                        (TextView) convertView
                                .findViewById(R.id.tv_diversity_num);
                convertView.setTag(tv);
            }
            // Cells are reused across positions, so text color, background and clickability are
            // set on both branches to clear whatever the previous episode left.
            if (mUrlList.get(position).equals(""))
            {
                tv.setClickable(false);
                tv.setTextColor(mActivity.getResources().getColor(
                        R.color.video_text_disable));
                tv.setBackground(mActivity.getResources().getDrawable(
                        R.drawable.text_view_disable_normal));
            }
            else
            {
                tv.setTextColor(mActivity.getResources().getColor(
                        R.color.video_text_normal));
                tv.setBackground(mActivity.getResources().getDrawable(
                        R.drawable.textview));
                tv.setClickable(true);
            }
            // The TextView's own tag holds this cell's URL and is read by the click handler,
            // separate from the root tag that holds the TextView.
            tv.setTag(mUrlList.get(position));
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent videoIntent =
                            new Intent(mActivity, WebViewActivity.class);
                    String url = (String) v.getTag();
                    // An empty entry starts nothing, so a tap on a disabled cell has no effect.
                    if (!url.equals(""))
                    {
                        videoIntent.putExtra("url", url);
                        videoIntent.putExtra("name", MainActivity.movieName);
                        mActivity.startActivity(videoIntent);
                    }

                }
            });
            // Labels are 1-based: position 0 shows 第1集 and position 4 shows 第5集.
            tv.setText("第" + (position + 1) + "集");
            return convertView;
        }
    }
}

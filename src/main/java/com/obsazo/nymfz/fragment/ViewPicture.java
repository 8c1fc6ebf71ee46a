/*
 * Shows a list of picture rows, three images per row, each row drawn from one
 * FragmentPicture.Pictrues entry, for either stills or wallpapers as chosen by type. The owner
 * moves it through loading states with setRequestState, freshUiBySuccess, freshUiByError and
 * freshUiByUnavailable. It adds and removes a footer while more pages load. When scrolling stops
 * on the last row, mBottomListener.onBottom(type) asks for more, and a retry panel calls
 * mRefreshListener.onResfresh(type). A tapped image opens PictureInfoActivity with its flat index
 * across all rows. Every loading state checks mPicList: an empty list gets the full-screen spinner
 * or retry panel, while a list that already has rows keeps them and only shows a toast.
 */
package com.obsazo.nymfz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obsazo.nymfz.seemove.PictureInfoActivity;
import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.zfst.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 剧照
 */
public class ViewPicture
{

    private View mView;

    private ListView lvPicture;

    private MAdapter mAdapter;

    /**
     * One entry per list row, each carrying three image addresses (draw_*) and three uri_* values;
     * replaced by reference in freshUiBySuccess.
     */
    private List<FragmentPicture.Pictrues> mPicList;

    /** 底部刷新布局 */
    private View mFooterView;

    private OnScrollBottomListener mBottomListener;

    private Activity activity;
    /** 用于加载网络图片 */
    private ImageLoader mImageLoader_1;
    private ImageLoader mImageLoader_2;
    private ImageLoader mImageLoader_3;

    private DisplayImageOptions mOptions;

    /**
     * Either TYPE_STILL or TYPE_WALLPAPER; sent to both listeners and mapped to the intent's
     * "type" extra on click.
     */
    private int type = TYPE_STILL;

    public static final int TYPE_STILL = 0;

    public static final int TYPE_WALLPAPER = 1;

    // 刷新监听
    private OnRefreshDataListener mRefreshListener;

    /**
     * @param activity
     * @param type
     *            剧照活壁纸
     */
    public ViewPicture(Activity activity, int type)
    {
        // activity must be assigned before init runs, because initImagerLoader reads resources
        // from it.
        this.type = type;
        this.activity = activity;
        init(activity);
    }

    /**
     * 初始化
     * 
     * @param activity
     */
    private void init(Activity activity)
    {
        mImageLoader_1 = initImagerLoader();
        mImageLoader_2 = initImagerLoader();
        mImageLoader_3 = initImagerLoader();
        mPicList = new ArrayList<FragmentPicture.Pictrues>();
        if (mView == null)
        {
            mView = View.inflate(activity, R.layout.pager_still, null);
        }
        mFooterView = View.inflate(activity, R.layout.footview, null);
        mAdapter = new MAdapter();
        lvPicture = (ListView) mView.findViewById(R.id.lv_picture);
        // The footer is added before setAdapter and removed right away. On older Android versions
        // a ListView accepts footers later only if one was present when the adapter was set.
        lvPicture.addFooterView(mFooterView);
        lvPicture.setAdapter(mAdapter);
        lvPicture.removeFooterView(mFooterView);
        lvPicture.setOnScrollListener(new MOnScrollListener());
    }

    /**
     * 初始化ImagerLoader
     */
    private ImageLoader initImagerLoader()
    {
        // The display options are built once and shared by all three loaders and every image
        // request.
        if (mOptions == null)
        {
            mOptions =
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .showImageOnLoading(
                                    activity.getResources().getDrawable(
                                            R.drawable.loading_wait))
                            .showImageOnFail(
                                    activity.getResources().getDrawable(
                                            R.drawable.loading_wait))
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        // Each call configures the library's shared loader with an unlimited disk cache in the
        // app's own cache directory and a pool of three threads.
        ImageLoader imageLoader = ImageLoader.getInstance();
        File cacheDir =
                StorageUtils.getOwnCacheDirectory(activity,
                        "sampledevseemovie/images");
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(activity)
                        .diskCache(new UnlimitedDiskCache(cacheDir))
                        .threadPoolSize(3).build();
        imageLoader.init(config);
        return imageLoader;
    }

    public View getView()
    {
        // A View can have only one parent, so the old container's children are cleared without a
        // layout pass before mView is returned for attaching elsewhere.
        ViewParent parent = mView.getParent();
        if (parent != null)
        {
            ((ViewGroup) parent).removeAllViewsInLayout();
        }
        return mView;
    }

    /**
     * 获取数据成功,更新UI
     * 
     * @param picList
     */
    public void freshUiBySuccess(List<FragmentPicture.Pictrues> picList)
    {
        mPicList = picList;
        ProgressBar pbPicture = (ProgressBar) mView.findViewById(R.id.pb_picture);
        pbPicture.setVisibility(View.GONE);

        LinearLayout llNetWork =
                (LinearLayout) mView.findViewById(R.id.ll_network);
        llNetWork.setVisibility(View.GONE);
        // Removes the paging footer so it no longer shows under the newly loaded rows.
        lvPicture.removeFooterView(mFooterView);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 请求出现错误,更新UI
     */
    public void freshUiByError()
    {
        // With no rows yet, the full retry panel replaces the empty list. Otherwise the loaded
        // rows stay and a toast reports the failure.
        if (mPicList.size() == 0)
        {
            unavailable();
        }
        else
        {
            Toast.makeText(activity, "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
        }
        // The footer is removed on both branches, because a failed page load must not leave the
        // footer showing.
        lvPicture.removeFooterView(mFooterView);

    }

    /**
     * 网络错误,更新UI
     */
    public void freshUiByUnavailable()
    {
        if (mPicList.size() == 0)
        {
            unavailable();
        }
        else
        {
            // 弹吐司
            Toast.makeText(activity, "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
        }
        lvPicture.removeFooterView(mFooterView);
    }

    private void unavailable()
    {
        LinearLayout llNetWork =
                (LinearLayout) mView.findViewById(R.id.ll_network);
        ProgressBar pbPicture = (ProgressBar) mView.findViewById(R.id.pb_picture);
        llNetWork.setVisibility(View.VISIBLE);
        pbPicture.setVisibility(View.GONE);
        // The progress bar rides on the panel's tag so the click handler can show it again without
        // another lookup.
        llNetWork.setTag(pbPicture);
        llNetWork.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the panel, shows the spinner and asks for a reload of this type; with no
                // listener set, only the spinner appears.
                v.setVisibility(View.GONE);
                ((ProgressBar) v.getTag()).setVisibility(View.VISIBLE);
                // 重新获取数据
                if (mRefreshListener != null)
                {
                    mRefreshListener.onResfresh(type);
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
        ProgressBar pbPicture = (ProgressBar) mView.findViewById(R.id.pb_picture);
        llNetWork.setVisibility(View.GONE);
        // The full-screen spinner is shown only for a first load. When rows already exist, it
        // stays hidden so it does not cover them.
        if (mPicList.size() == 0)
        {
            pbPicture.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 增加底部视图
     */
    public void addFooterView()
    {
        lvPicture.addFooterView(mFooterView);
    }

    /**
     * 移除底部视图
     */
    public void removeFooterView()
    {
        lvPicture.removeFooterView(mFooterView);
    }

    /**
     * 设置滑动到底部监听
     * 
     * @param bottomListener
     */
    public void setOnScrollBottomListener(
            OnScrollBottomListener bottomListener)
    {
        this.mBottomListener = bottomListener;
    }

    public void setOnRefreshListener(OnRefreshDataListener refreshListener)
    {
        this.mRefreshListener = refreshListener;
    }

    private class MAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mPicList.size();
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
            // Each list position is one Pictrues entry holding three images, so the row count
            // equals mPicList.size().
            FragmentPicture.Pictrues pic = mPicList.get(position);
            ViewHodler hodler;
            if (convertView != null)
            {
                hodler = (ViewHodler) convertView.getTag();
            }
            else
            {
                hodler = new ViewHodler();
                convertView =
                        View.inflate(activity, R.layout.adapter_picture, null);
                hodler.ivPic_1 = (ImageView) convertView.findViewById(R.id.iv_pic_1);
                hodler.ivPic_2 = (ImageView) convertView.findViewById(R.id.iv_pic_2);
                hodler.ivPic_3 = (ImageView) convertView.findViewById(R.id.iv_pic_3);
                // 取得控件的高
                int imagH =
                        (SeeMovieTool.getScreenHW(activity).get(1)
                                - SeeMovieTool.dip2px(activity, 5.0F) * 4)
                                / 3;
                // One LayoutParams object with the new height is given to all three images, so
                // they share a single height.
                LinearLayout.LayoutParams p =
                        (LinearLayout.LayoutParams) hodler.ivPic_1
                                .getLayoutParams();
                p.height = imagH;
                hodler.ivPic_1.setLayoutParams(p);
                hodler.ivPic_2.setLayoutParams(p);
                hodler.ivPic_3.setLayoutParams(p);
                convertView.setTag(hodler);
            }
            // Only the last row gets 5dp of bottom padding. Padding is set on every bind because a
            // recycled row may have been last before.
            if (position == mPicList.size() - 1)
            {
                convertView.setPadding(0, SeeMovieTool.dip2px(activity, 5),
                        SeeMovieTool.dip2px(activity, 5),
                        SeeMovieTool.dip2px(activity, 5));

            }
            else
            {
                convertView.setPadding(0, SeeMovieTool.dip2px(activity, 5),
                        SeeMovieTool.dip2px(activity, 5), 0);
            }
            // Each image's flat index is row × 3 + column: row 2, column 1 gives 7. This is the
            // position passed to PictureInfoActivity.
            MTag t1 = new MTag();
            t1.position = position * 3 + 0;
            t1.url = pic.uri_1;
            t1.draw = pic.draw_1;
            MTag t2 = new MTag();
            t2.position = position * 3 + 1;
            t2.url = pic.uri_2;
            t2.draw = pic.draw_2;
            MTag t3 = new MTag();
            t3.position = position * 3 + 2;
            t3.url = pic.uri_3;
            t3.draw = pic.draw_3;

            hodler.ivPic_1.setTag(t1);
            hodler.ivPic_2.setTag(t2);
            hodler.ivPic_3.setTag(t3);

            // A reused ImageView may still have a pending load from its old row; cancelling first
            // keeps that late image from landing on this row.
            mImageLoader_1.cancelDisplayTask(hodler.ivPic_1);
            mImageLoader_1.displayImage(pic.draw_1, hodler.ivPic_1, mOptions);
            mImageLoader_2.cancelDisplayTask(hodler.ivPic_2);
            mImageLoader_2.displayImage(pic.draw_2, hodler.ivPic_2, mOptions);
            mImageLoader_3.cancelDisplayTask(hodler.ivPic_3);
            mImageLoader_3.displayImage(pic.draw_3, hodler.ivPic_3, mOptions);

            // New listeners are attached on every bind, replacing the old ones; the listener reads
            // this row's MTag from the view at click time.
            hodler.ivPic_1.setOnClickListener(new MOnClickListener());
            hodler.ivPic_2.setOnClickListener(new MOnClickListener());
            hodler.ivPic_3.setOnClickListener(new MOnClickListener());

            return convertView;
        }
    }

    public class MOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String t;
            // Maps the numeric type to the "still" or "wallpaper" string expected in the intent's
            // "type" extra.
            if (type == ViewPicture.TYPE_STILL)
            {
                t = "still";
            }
            else
            {
                t = "wallpaper";
            }
            Intent intent =
                    new Intent(activity, PictureInfoActivity.class);
            // Only images whose MTag has a non-null url open the detail screen; the check uses
            // url, not the draw address that was displayed.
            if (((MTag) v.getTag()).url != null)
            {
                // All three cases send the same extras, so any of the three row images opens
                // PictureInfoActivity at its own flat index.
                switch (v.getId())
                {
                    case R.id.iv_pic_1:
                        intent.putExtra("type", t);
                        intent.putExtra("position",
                                ((MTag) v.getTag()).position);
                        activity.startActivity(intent);
                        break;
                    case R.id.iv_pic_2:
                        intent.putExtra("type", t);
                        intent.putExtra("position",
                                ((MTag) v.getTag()).position);
                        activity.startActivity(intent);
                        break;
                    case R.id.iv_pic_3:
                        intent.putExtra("type", t);
                        intent.putExtra("position",
                                ((MTag) v.getTag()).position);
                        activity.startActivity(intent);
                        break;
                }
            }
        }
    }

    public class MOnScrollListener implements AbsListView.OnScrollListener
    {
        int lastItemIndex;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
            // Index one past the last visible row. With firstVisibleItem 5 and visibleItemCount 3,
            // it is 8.
            lastItemIndex = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Fires once scrolling stops with the last row visible: when lastItemIndex is 8 and
            // the adapter reports 8 rows, onBottom(type) is called.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastItemIndex == mAdapter.getCount())
            {
                // 回调刷新接口
                if (mBottomListener != null)
                {
                    mBottomListener.onBottom(type);
                }
            }
        }
    }

    /**
     * Caches a row's three ImageViews in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    public class ViewHodler
    {
        public ImageView ivPic_1;
        public ImageView ivPic_2;
        public ImageView ivPic_3;
    }

    /**
     * Per-image tag giving the click handler the url it checks and the flat index it sends.
     */
    public class MTag
    {
        public String url;

        public String draw;

        public int position;
    }

    /**
     * 滑动到底部回调接口
     */
    public interface OnScrollBottomListener
    {
        /**
         * Called with this view's type when the list is scrolled to the end and allowed to settle.
         */
        public void onBottom(int type);
    }

    /**
     * 刷新数据回调接口
     */
    public interface OnRefreshDataListener
    {
        /**
         * Called with this view's type after the user taps the retry panel.
         */
        public void onResfresh(int type);
    }

}

/*
 * Shows movie pictures fetched from the server in a swipeable pager, with saving to storage and,
 * for wallpapers, a set-as-wallpaper action. initData builds a get_pictures request whose type is
 * "photo" when the intent's "type" is "still" and "wallpaper" otherwise, sets up the shared image
 * loader and executes the request; initUi wires the buttons according to the same type. On success
 * the list of URLs is filled, one page view is inflated per URL, and the adapter loads each page's
 * image as the pager instantiates it. mCurrentPosition, kept current by page changes, picks the
 * picture that save and wallpaper act on, while wallpaperPosition remembers the page last sent to
 * the wallpaper flow so its button stays disabled when that page is shown again.
 */
package com.obsazo.nymfz.seemove;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.nymfz.data.GlobalValue;
import com.obsazo.nymfz.tool.JSONParsing;
import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.tool.ServerRequest;
import com.obsazo.nymfz.ui.ViewPagerFixed;
import com.obsazo.nymfz.zfst.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureInfoActivity extends Activity {
    private int mCurrentPosition;
    /**
     * -1 matches no pager position, since positions start at 0, so no page starts out marked.
     */
    private int wallpaperPosition = -1;
    private List<View> mViewList;
    private List<String> mPicUrlList;
    private ServerRequest mRequest;
    private DisplayImageOptions mDisImagOptions;
    private String type;
    private Button btnSave;
    private Button btnWallpaper;
    private ImageLoader imageLoader;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_info);
        // initData must run first because initUi branches on the type it reads from the intent.
        initData(); 
        initUi();
    }
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PictureInfoActivity");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PictureInfoActivity");
        MobclickAgent.onPause(this);
    }
    private void initData() {
        mRequest = new ServerRequest("GET", "get_pictures");
        mRequest.addParam("app_id", GlobalValue.ID);
        mRequest.addParam("big", "1");
        Intent intent = getIntent();
        // Starting page of the pager; 0 when the extra is absent.
        mCurrentPosition = intent.getIntExtra("position", 0);
        mPicUrlList = new ArrayList<String>();
        mViewList = new ArrayList<View>();
        type = intent.getStringExtra("type");
        // Any type other than "still" requests wallpapers.
        if (type.equals("still")) {
            mRequest.addParam("type", "photo");
        } else {
            mRequest.addParam("type", "wallpaper");
        }
        // A failed load shows the loadfialed colour in place of the image; memory and disc caching
        // let a page that is instantiated again reuse the download.
        mDisImagOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.color.loadfialed)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中  
                .build();
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; the same instance serves page display, save and
        // wallpaper.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        mRequest.execute(new OnCompeleteListener());
    }
    private void initUi() {
        btnWallpaper = (Button) findViewById(R.id.bt_wallpaper);
        TextView tvPictureType = (TextView) findViewById(R.id.tv_picture_type);
        if (type.equals("still")) {
            btnWallpaper.setVisibility(View.GONE);
            tvPictureType.setText("剧照");
        } else {
            tvPictureType.setText("壁纸");
            btnWallpaper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disables the button at once so repeated taps don't start more loads;
                    // onActivityResult re-enables it on failure, and onPageSelected re-enables it
                    // on another page.
                    v.setClickable(false);
                    // Marks the page whose picture is being sent, checked later by onPageSelected.
                    wallpaperPosition = mCurrentPosition;
                    SetWallPaper();
                }
            });
        }
        ImageButton btnBack = (ImageButton) findViewById(R.id.iv_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSave = (Button) findViewById(R.id.bt_save);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picture of the page shown is loaded off the UI thread; one that fails to
                // load is not saved.
                imageLoader.loadImage(mPicUrlList.get(mCurrentPosition), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                        // savePic returns the path shown in the toast.
                        String path = SeeMovieTool.savePic(bit);
                        Toast.makeText(PictureInfoActivity.this, "图片已保存在"+path, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Loads the picture off the UI thread, inserts the bitmap into MediaStore images, then passes
     * its URI to the ACTION_ATTACH_DATA chooser. The result arrives in onActivityResult with request
     * code 0; a picture whose load fails or is cancelled (by a save of the same picture), or whose
     * insert fails, takes the failure path at once.
     */
    public void SetWallPaper() {
        imageLoader.loadImage(mPicUrlList.get(mCurrentPosition), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                // Lets the chosen handler read the MediaStore URI set below.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", "image/*");
                // insertImage returns the new image's URI as a string, or null when the insert
                // fails.
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bit, null, null);
                if (inserted == null) {
                    // Routes a failed insert through the same failure path as a failed load.
                    onLoadingFailed(imageUri, view, null);
                    return;
                }
                Uri uri = Uri.parse(inserted);
                intent.setData(uri);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Calling onActivityResult directly with null data produces the failure toast and
                // re-enables the button, as a real cancelled result would.
                onActivityResult(0, RESULT_CANCELED, null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onActivityResult(0, RESULT_CANCELED, null);
            }
        });
    }
    /**
     * Decides by data alone, whatever the request or result code: null data counts as failure and
     * re-enables the button, while any non-null data counts as success and leaves it disabled for
     * this page.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            Toast.makeText(this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
            btnWallpaper.setClickable(true);
        } else {
            Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
            btnWallpaper.setClickable(false);

        }
    }
    /**
     * Only page selection is acted on; the scroll callbacks are left empty.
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
            mCurrentPosition = position;
            // For example, after setting a wallpaper from page 2, swiping to page 3 enables the
            // button and returning to page 2 disables it again.
            if (wallpaperPosition != position) {
                btnWallpaper.setClickable(true);
            } else {
                btnWallpaper.setClickable(false);
            }
        }
    }
    private class OnCompeleteListener implements ServerRequest.OnRequestCompleteListener {
        /**
         * Fills mPicUrlList from the response, then inflates one empty page per URL before the
         * adapter is attached, because getCount reads mViewList. The listener is set before the
         * adapter, and setCurrentItem without smooth scrolling jumps straight to the page given in
         * the intent.
         */
        public void onSuccess(Object data) {
            JSONParsing.getAllPicUrl(data, mPicUrlList);
            ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.vp_picture_info);
            for (int i=0; i<mPicUrlList.size(); i++) {
                View view = View.inflate(PictureInfoActivity.this, R.layout.viewpager_pictureinfo, null);
                mViewList.add(view);
            }
            ProgressBar pbLoadPageInfo = (ProgressBar) findViewById(R.id.pb_pic_info);
            // Hides the spinner that covers the screen while the URL list loads.
            pbLoadPageInfo.setVisibility(View.GONE);
            pager.setOnPageChangeListener(new MOnPageChangeListener());
            pager.setAdapter(new PicturePagerAdapter());
            pager.setCurrentItem(mCurrentPosition, false);
            // Converts an 18 dp gap between pages to pixels for this screen.
            pager.setPageMargin(SeeMovieTool.dip2px(getApplication(), 18.0F));
        }

        @Override
        public void onNetworkUnavailable() {
            unAvailable();
        }

        @Override
        public void onError(int code, String errorType, String errorMessage) {
            unAvailable();
        }

    }
    /**
     * Shows the network layout in place of the spinner. The spinner is stored as the layout's tag
     * so the click handler can get it back; a tap hides the layout, shows the spinner again and
     * re-runs the same request with a fresh listener.
     */
    private void unAvailable() {
        LinearLayout llNetWork = (LinearLayout) findViewById(R.id.ll_network);
        llNetWork.setVisibility(View.VISIBLE);
        ProgressBar pbPicInfo = (ProgressBar) findViewById(R.id.pb_pic_info);
        pbPicInfo.setVisibility(View.GONE);
        llNetWork.setTag(pbPicInfo);
        llNetWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                ProgressBar pbPicInfo = (ProgressBar) v.getTag();
                pbPicInfo.setVisibility(View.VISIBLE);
                mRequest.execute(new OnCompeleteListener());
            }
        });

    }
    /**
     * Serves the page views inflated in onSuccess. instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    public class PicturePagerAdapter extends PagerAdapter {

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
            // Every instantiation starts displayImage again; the loader's memory cache can supply
            // a picture already fetched.
            View view = mViewList.get(position);
            ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_load_pic);
            // The page's progress bar rides on the ImageView's tag so MImageLoadingListener can
            // hide it once the picture arrives.
            ivPicture.setTag(pb);
            // Each page's image comes from the URL at the same position in mPicUrlList.
            imageLoader.displayImage(mPicUrlList.get(position), ivPicture, mDisImagOptions, new MImageLoadingListener());
            return view;
        }
    }
    public class MImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        /**
         * Hides the page's spinner, attaches pinch zoom to the loaded image, and reveals the
         * action buttons: save for both types, wallpaper only for the "wallpaper" type.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // view is the ImageView given to displayImage, and its tag is that page's progress
            // bar.
            ProgressBar pbLoadPic = (ProgressBar) view.getTag();
            pbLoadPic.setVisibility(View.GONE);
            //当图片加载完后能够缩放放大
            PhotoViewAttacher attacher = new PhotoViewAttacher((ImageView)view);  
            attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);  
            attacher.update();
            if (type.equals("wallpaper")) {
                btnWallpaper.setVisibility(View.VISIBLE);
            }
            btnSave.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }
}

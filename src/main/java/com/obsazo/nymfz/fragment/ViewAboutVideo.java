/*
 * Manages a list of related videos for a caller that does the fetching and calls back with
 * results. The caller calls setRequestState before a fetch and addFooterView while loading more.
 * It then calls freshUiBySuccess with the new list, or freshUiByError or freshUiByUnavailable on
 * failure. In the other direction, the view calls onResfresh(TYPE) when the retry row is tapped
 * and onBottom(TYPE) when scrolling stops at the end of the list. mDataList is shared by the
 * adapter, the item click handler and the empty-list checks that choose between the retry row and
 * a toast.
 */
package com.obsazo.nymfz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.zfst.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ViewAboutVideo{
	/**
	 * Passed to both listener callbacks, so a receiver can tell which list fired.
	 */
	public static final int TYPE = 1; 
	
	private MAdapter mAdapter;
	private ImageLoader imageLoader;	
	private DisplayImageOptions mDisImagOptions;
	/**
	 * Inflated once in init and returned by getView.
	 */
	private View mView;			
	private ListView lvAboutVideo;
	private Activity mActivity;
	/**
	 * Starts as an empty list so the size checks work before any load. freshUiBySuccess later
	 * swaps in the caller's list.
	 */
	private List<FragmentVideo.AboutData> mDataList;	
	/**
	 * The loading row shown under the list while more items are fetched.
	 */
	private View mFooterView;	
	private OnRefreshDataListener mRefreshListener;
	private OnScrollBottomListener mBottomListener;
	
	public ViewAboutVideo(Activity activity){
		mActivity = activity;
		init(activity);
	}
	
	public View getView(){
		// Detaches the view from any earlier parent, removing every child of that parent without a
		// layout pass, so the view can be added again.
		ViewParent parent = mView.getParent();
		if (parent != null) {
		    ((ViewGroup) parent).removeAllViewsInLayout();
		}
		return mView;	
	}
	
	public void freshUiBySuccess(List<FragmentVideo.AboutData> list){
		// Keeps the caller's list itself, not a copy, and the adapter reads it on each call.
		mDataList = list;
		ProgressBar pbAbout = (ProgressBar) mView.findViewById(R.id.pb_about);
		pbAbout.setVisibility(View.GONE);	
		// Removes the loading footer whether or not it was added.
		lvAboutVideo.removeFooterView(mFooterView);
		LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
		llNetWork.setVisibility(View.GONE);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * With no rows yet, the retry row is shown. Otherwise a short toast appears and
	 * the loaded rows stay.
	 */
	public void freshUiByError(){
		if(mDataList.size() == 0){										
			unavailable();			
		}else{
			Toast.makeText(mActivity, "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
		}
		// Removes the loading footer in both cases.
		lvAboutVideo.removeFooterView(mFooterView);	
	}
	
	/**
	 * Behaves the same as freshUiByError.
	 */
	public void freshUiByUnavailable(){
		if(mDataList.size() == 0){										
			unavailable();			
		}else{
			Toast.makeText(mActivity, "网络错误,请刷新重试", Toast.LENGTH_SHORT).show();
		}
		lvAboutVideo.removeFooterView(mFooterView);	
	}

	/**
	 * Shows the retry row. Tapping it hides the row, shows the spinner and asks the listener to
	 * reload this type.
	 */
	private void unavailable(){
		final LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
		
		final ProgressBar pbAbout = (ProgressBar) mView.findViewById(R.id.pb_about);
		pbAbout.setVisibility(View.GONE);						
		llNetWork.setVisibility(View.VISIBLE);
		pbAbout.setVisibility(View.GONE);
		// The spinner rides on the row's tag so the click handler can reach it.
		llNetWork.setTag(pbAbout);
		llNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				v.setVisibility(View.GONE);
				((ProgressBar)v.getTag()).setVisibility(View.VISIBLE);					
				
				if(mRefreshListener !=null){
					mRefreshListener.onResfresh(TYPE);
				}				
			}
		});		
	}
	
	/**
	 * The spinner appears only while the list is empty. A refresh of a filled list keeps the rows
	 * on screen.
	 */
	public void setRequestState(){
		LinearLayout llNetWork = (LinearLayout) mView.findViewById(R.id.ll_network);
		ProgressBar pbAbout = (ProgressBar) mView.findViewById(R.id.pb_about);

		if(mDataList.size() == 0){							
			pbAbout.setVisibility(View.VISIBLE);	
		}
		llNetWork.setVisibility(View.GONE);
	}
	
	public void setOnRefreshListener(OnRefreshDataListener listener){
		mRefreshListener = listener;
	}
	
	public void setOnScrollBottomListener(OnScrollBottomListener listener){
		mBottomListener = listener;
	}
	
	public void addFooterView(){
		// Not selectable, so a tap on the loading row reaches no item click.
		lvAboutVideo.addFooterView(mFooterView, null, false);
	}
	
	/**
	 * Called only from the constructor.
	 */
	private void init(Activity activity){
		mAdapter = new MAdapter();
    	mDisImagOptions = new DisplayImageOptions.Builder()
				.showStubImage (R.color.loading)
				.showImageOnFail(R.color.loadfialed)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));	
		mDataList = new ArrayList<FragmentVideo.AboutData>();

		if (mView == null) {
			mView = View.inflate(activity, R.layout.about_video, null);
		} 
		lvAboutVideo = (ListView) mView.findViewById(R.id.lv_about_video);
		mFooterView = View.inflate(activity, R.layout.footview, null);
		// Older Android versions accepted footers only before setAdapter. Adding and removing one
		// here makes the list wrap the adapter, so addFooterView works later.
		lvAboutVideo.addFooterView(mFooterView);
		lvAboutVideo.setAdapter(mAdapter);
		lvAboutVideo.removeFooterView(mFooterView);
		lvAboutVideo.setOnScrollListener(new MOnScrollListener());	
		lvAboutVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent videoAboutIntent = new Intent(mActivity, WebViewActivity.class);
				// Positions map straight onto mDataList because the list has no header, and the
				// footer is added as not selectable.
				videoAboutIntent.putExtra("url",mDataList.get(position).playUrl);
				videoAboutIntent.putExtra("name", MainActivity.movieName);				
				mActivity.startActivity(videoAboutIntent);
			}
		});
	}
	
	/**
	 * Holds a row's child views, so recycled rows skip findViewById.
	 */
	private class ViewHodler{
		public ImageView iv;
		public TextView tv;
	}
	
	private class MAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row replaces this fresh holder with the one stored on its tag.
			ViewHodler hodler = new ViewHodler();
			
			if(convertView == null){
				convertView = View.inflate(mActivity, R.layout.adapter_about, null);
				hodler.iv = (ImageView) convertView.findViewById(R.id.iv_thumb);
				hodler.tv =  (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(hodler);
			}
			else{
				hodler = (ViewHodler) convertView.getTag();
			}
			
			// Binds both fields on every call, so a recycled row never shows stale content.
			imageLoader.displayImage(mDataList.get(position).thumbUrl, hodler.iv , mDisImagOptions);
			hodler.tv.setText(mDataList.get(position).title);
			
			return convertView;
		}
	}
	
	public static interface OnRefreshDataListener{
		public void onResfresh(int type);
	}
	
	public static interface OnScrollBottomListener{
		public void onBottom(int type);
	}
	
	/**
	 * Tracks scroll position and reports when the list comes to rest at its end.
	 */
	public class MOnScrollListener implements AbsListView.OnScrollListener{
		int lastItemIndex;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible position. For example, first 5 with 5 visible gives 10.
			lastItemIndex = firstVisibleItem + visibleItemCount ;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This fires only when scrolling stops with the last data row as the last visible
			// item, e.g. 10 rows with index 10.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount()){
				// The listener is optional, and with none set reaching the bottom does nothing.
				if(mBottomListener != null){
					mBottomListener.onBottom(TYPE);
				}
			}
		}
		
	}
	
}

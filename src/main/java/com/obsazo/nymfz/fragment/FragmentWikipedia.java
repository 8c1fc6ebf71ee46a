/*
 * Loads one movie's basic info from the server and fills a scrolling page with its preview, stars,
 * roles, buzz entry and synopsis, or shows a tap-to-retry row when loading fails. onCreate builds
 * the request and registers a broadcast receiver on the attached activity. The first onCreateView
 * inflates and caches mView and then starts the request. MOnCompleteListener either parses the
 * result into mBasicInfo and calls freshUi, or calls unAvailable and raises misRequestFialed so
 * that the next onCreateView tries again. The page's click handlers all read the movie name from
 * the static MainActivity.movieName, which freshUi sets.
 */
package com.obsazo.nymfz.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsazo.nymfz.data.BasicInfo;
import com.obsazo.nymfz.data.GlobalValue;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.RoleOrStarInfoActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.tool.JSONParsing;
import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.tool.ServerRequest;
import com.obsazo.nymfz.ui.MImageView;
import com.obsazo.nymfz.zfst.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentWikipedia extends Fragment {
    /**
     * Built once in onCreate and executed again for every retry, from both request() and the retry
     * row's click handler.
     */
    private ServerRequest mRequest;
    private BasicInfo mBasicInfo;
    private Activity activity;
    private DisplayImageOptions mDisImagOptions;
    private ImageLoader imageLoader;
    /**
     * Registered in onCreate and unregistered in onDestroy, both on the same stored activity.
     */
    private VideoReciever mReciever;   
    /**
     * Cached across onCreateView calls, so the loaded content survives when the fragment's view is
     * recreated.
     */
    private View mView;
    /**
     * Set by MOnCompleteListener. While it is true, each onCreateView starts a new request.
     */
    private boolean misRequestFialed = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so this field is already set when onCreate registers the
		// receiver.
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("fragmentWikipedia");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("fragmentWikipedia");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends a GET for "get_info" with the app id as its only parameter.
		mRequest = new ServerRequest("GET", "get_info");
		mRequest.addParam("app_id", GlobalValue.ID);
		mBasicInfo = new BasicInfo();
		mDisImagOptions = new DisplayImageOptions.Builder()
				.showStubImage (R.color.loading)
				.showImageForEmptyUri(R.color.loading)
				.showImageOnFail(R.color.loadfialed)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		mReciever = new VideoReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("seeMovie.action.videoAvailable");
		// Paired with unregisterReceiver in onDestroy; the two calls must use the same activity.
		activity.registerReceiver(mReciever, filter);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates and requests only the first time. Later calls return the cached view as it is.
		if(mView == null){
			mView =  inflater.inflate(R.layout.fragement_wikipedia, container, false);	
			request();
		}
		
		// A cached view may still sit in its old container. Clearing every child of that container
		// lets mView be added to a new one.
		ViewParent parent = mView.getParent();
		if (parent != null) {
		    ((ViewGroup) parent).removeAllViews();
		}
		
		// On the first creation the flag is false, so this never sends a second request right
		// after the one above.
		if(misRequestFialed){
			request();
		}
				
		return mView;
	}

	private void request() {
		// Hides the retry row and shows the spinner before the request goes out.
		mView.findViewById(R.id.ll_network).setVisibility(View.GONE);
		mView.findViewById(R.id.pb_wikipdia).setVisibility(View.VISIBLE);
		
		mRequest.execute(new MOnCompleteListener());	
	}
  
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReciever);		
	}
	
	/**
	 * These views are looked up in mView, so a failure that arrives while the fragment is detached
	 * still finds them.
	 */
	private void unAvailable(){
		final LinearLayout llNetWork = (LinearLayout)mView.findViewById(R.id.ll_network);
		llNetWork.setVisibility(View.VISIBLE);
		
		ProgressBar pbWikipedia = (ProgressBar)mView.findViewById(R.id.pb_wikipdia);
		pbWikipedia.setVisibility(View.GONE);
		
		// The tag lets the click handler reach the spinner through the clicked view alone.
		llNetWork.setTag(pbWikipedia);
		llNetWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				((ProgressBar)v.getTag()).setVisibility(View.VISIBLE);
				
				// Sends the same request object again, with a new listener.
				mRequest.execute(new MOnCompleteListener());
			}
		});
	}
	
    /**
     * Expects mBasicInfo to be filled already by JSONParsing.getBasicInfo in onSuccess, and
     * rebuilds every section from it.
     */
    private void freshUi() {
    	ScrollView svContent = (ScrollView) mView.findViewById(R.id.sv_content);
    	svContent.setVisibility(View.VISIBLE);
    	BasicInfo.Preview preview = mBasicInfo.getPreview();
    	// Stored in a static field, so each click handler below sends the name as the "name"
    	// extra.
    	MainActivity.movieName = preview.movieName;
    	
    	mView.findViewById(R.id.pb_wikipdia).setVisibility(View.GONE);
    	ImageView ivMoviePic = (ImageView) mView.findViewById(R.id.iv_moviePic);
    	TextView tvPreview = (TextView) mView.findViewById(R.id.tv_preview);
    	ivMoviePic.setVisibility(View.VISIBLE);

		TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
		tvName.setText(preview.movieName);
		imageLoader.displayImage(preview.picLink, ivMoviePic, mDisImagOptions);

		tvPreview.setVisibility(View.VISIBLE);			
		tvPreview.setText(preview.describe);
		LinearLayout llPlay = (LinearLayout) mView.findViewById(R.id.ll_play);
		// The preview link rides on the row's tag and is read back in the click handler.
		llPlay.setTag(preview.preLink);
		
		// Stays hidden unless this flag is set. VideoReciever can reveal the row later.
		if(MainActivity.isCreatAppWall){
			llPlay.setVisibility(View.VISIBLE);
		}
		
		llPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent videoIntent = new Intent(activity, WebViewActivity.class);
				videoIntent.putExtra("url",(String) view.getTag());
				videoIntent.putExtra("name", MainActivity.movieName);
				activity.startActivity(videoIntent);	
			}
		});
		
		List<BasicInfo.Starring> stars = mBasicInfo.getStars();
		LinearLayout llProtagonistPic = (LinearLayout) mView.findViewById(R.id.ll_protagonistPic);
		// Cleared first, so a second successful load replaces the star tiles and does not add to
		// them.
		llProtagonistPic.removeAllViews();
		// Each tile's click sends this whole list together with its own index, so the next screen
		// knows every star and which one was tapped.
		final List<String>starUrlList = new ArrayList<String>();
		for (int i = 0; i < stars.size(); i++) {
			starUrlList.add(stars.get(i).infoLink);
			
			LinearLayout layout = new LinearLayout(activity);
			LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Padding is (left, top, right, bottom). With 3 stars: index 0 gets (0,10,10,10),
			// index 1 gets (10,10,10,10) and index 2 gets (10,10,10,0), all in dp. A single star
			// takes the i == 0 branch.
			if (i == 0) {
				layout.setPadding(SeeMovieTool.dip2px(activity, 0),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 10));
			} else if (i == stars.size() - 1) {
				layout.setPadding(SeeMovieTool.dip2px(activity, 10),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 0));
			} else {
				layout.setPadding(SeeMovieTool.dip2px(activity, 10),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 10));
			}
			layout.setLayoutParams(laParams);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			MImageView iv = new MImageView(activity);
			// Takes element 1 of getScreenHW, subtracts 40 dp and 20 dp after dip2px and divides
			// by 4. If that element is 1080 and the two offsets come to 120 and 60, then
			// (1080-120-60)/4 = 225 px per side.
			int ivSize = (SeeMovieTool.getScreenHW(activity).get(1)
					- SeeMovieTool.dip2px(activity, 40) - SeeMovieTool.dip2px(
					activity, 20)) / 4;
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
					ivSize, ivSize);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setClickable(true);
			// The index becomes the "position" extra in the click handler.
			iv.setTag(i);
			iv.setLayoutParams(ivParams);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent starIntent = new Intent(getActivity(), RoleOrStarInfoActivity.class);
					// The cast holds because starUrlList was created as an ArrayList.
					starIntent.putStringArrayListExtra("url", (ArrayList<String>) starUrlList);
					starIntent.putExtra("name", MainActivity.movieName);
					starIntent.putExtra("position", ((Integer)view.getTag()).intValue());
					getActivity().startActivity(starIntent);
				}
			});
			imageLoader.displayImage(stars.get(i).picLink, iv, mDisImagOptions);
			layout.addView(iv);

			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(0, SeeMovieTool.dip2px(activity, 0), 0, 0);
			tv.setLayoutParams(tvParams);
			tv.setText(stars.get(i).name);
			layout.addView(tv);
			llProtagonistPic.addView(layout);
		}

		List<BasicInfo.Role> roles = mBasicInfo.getRoles();
		LinearLayout llRolePic = (LinearLayout) mView.findViewById(R.id.ll_rolePic);
		// Cleared first, like the star row.
		llRolePic.removeAllViews();
		final List<String>roleUrlList = new ArrayList<String>();
		// Mirrors the star loop, except that images are stretched with FIT_XY rather than
		// CENTER_INSIDE.
		for (int i = 0; i < roles.size(); i++) {
			roleUrlList.add(roles.get(i).infoLink);
			
			LinearLayout layout = new LinearLayout(activity);
			LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Same padding rule as the stars: no left padding on the first tile and no bottom
			// padding on the last.
			if (i == 0) {
				layout.setPadding(SeeMovieTool.dip2px(activity, 0),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 10));
			} else if (i == roles.size() - 1) {
				layout.setPadding(SeeMovieTool.dip2px(activity, 10),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 0));
			} else {
				layout.setPadding(SeeMovieTool.dip2px(activity, 10),
						SeeMovieTool.dip2px(activity, 10), SeeMovieTool
								.dip2px(activity, 10), SeeMovieTool.dip2px(
								activity, 10));
			}
			layout.setLayoutParams(laParams);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			MImageView iv = new MImageView(activity);
			int ivSize = (SeeMovieTool.getScreenHW(activity).get(1)
					- SeeMovieTool.dip2px(activity, 40) - SeeMovieTool.dip2px(
					activity, 20)) / 4;
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
					ivSize, ivSize);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setTag(i);
			iv.setLayoutParams(ivParams);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent roleIntent = new Intent(getActivity(), RoleOrStarInfoActivity.class);
					// The whole role list goes with the tapped index, as for the stars.
					roleIntent.putStringArrayListExtra("url", (ArrayList<String>) roleUrlList);
					roleIntent.putExtra("name", MainActivity.movieName);
					roleIntent.putExtra("position", ((Integer)view.getTag()).intValue());
					getActivity().startActivity(roleIntent);
				}
			});
			imageLoader.displayImage(roles.get(i).picLink, iv, mDisImagOptions);
			layout.addView(iv);

			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(0, SeeMovieTool.dip2px(activity, 0), 0, 0);
			tv.setLayoutParams(tvParams);
			tv.setText(roles.get(i).name);
			layout.addView(tv);
			llRolePic.addView(layout);
		}
		
		ImageView ivBuzze = (ImageView) mView.findViewById(R.id.iv_buzze);
		TextView tvDsc = (TextView) mView.findViewById(R.id.tv_buzze_dsc);
		LinearLayout llBuzze = (LinearLayout) mView.findViewById(R.id.ll_buzze);
		// Hides the buzz row when its description is null or empty. Its image, text and click are
		// still bound below.
		if(mBasicInfo.getBuzzeInfo().dsc == null || mBasicInfo.getBuzzeInfo().dsc.equals("")){
			llBuzze.setVisibility(View.GONE);
		}
		// Loads with the loader's default options, so the placeholder and caching options in
		// mDisImagOptions do not apply here.
		imageLoader.displayImage(mBasicInfo.getBuzzeInfo().picUrl, ivBuzze);
		tvDsc.setText(mBasicInfo.getBuzzeInfo().dsc);
		// The buzz link is carried on the tag and read back in the click handler.
		llBuzze.setTag(mBasicInfo.getBuzzeInfo().buzzeUrl);
		llBuzze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FragmentWikipedia.this.getActivity(),WebViewActivity.class);
				intent.putExtra("url", (String)view.getTag());
				intent.putExtra("name", MainActivity.movieName);
				startActivity(intent);
			}
		});
		
		BasicInfo.Storysynopsis synopsis = mBasicInfo.getSynopsis();
		TextView tvIntroduction = (TextView) mView.findViewById(R.id.tv_introduction);
		tvIntroduction.setText(synopsis.describe);
    }
    
   /**
    * Shows the play row when the "videoAvailable" broadcast arrives. It works on the cached mView,
    * so it can reveal the row even when isCreatAppWall kept it hidden in freshUi.
    */
   public class VideoReciever extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals("seeMovie.action.videoAvailable")){	  			  					
			mView.findViewById(R.id.ll_play).setVisibility(View.VISIBLE);
		}	
	}   
   }
   

/**
 * One instance is created per request. Success fills the shared mBasicInfo and rebuilds the page.
 * An error and a missing network are handled the same way.
 */
private class MOnCompleteListener implements ServerRequest.OnRequestCompleteListener{
	@Override
	public void onSuccess(Object data) {
		// Writes into the same mBasicInfo object that freshUi reads right after.
		JSONParsing.getBasicInfo(data, mBasicInfo);
		mView.findViewById(R.id.ll_network).setVisibility(View.GONE);
		freshUi();
		// Cleared after the page is built, so later onCreateView calls do not refetch.
		misRequestFialed = false;
	}

	@Override
	public void onError(int code, String errorType,
			String errorMessage) {
		unAvailable();
		// Makes the next onCreateView try the request again.
		misRequestFialed = true;
		
	}

	@Override
	public void onNetworkUnavailable() {
		unAvailable();
		misRequestFialed = true;
	}		
}
   
}

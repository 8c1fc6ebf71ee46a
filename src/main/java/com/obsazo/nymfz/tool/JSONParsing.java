/*
 * Static helpers that turn already parsed JSON values into the app's data objects: movie basics,
 * episode stories, episode detail, picture rows, URL lists and related videos. Each casts its
 * Object argument to JSONObject or JSONArray, so the caller must pass the matching type. Results
 * go into objects or lists the caller owns. A JSONException is printed and not rethrown, and the
 * methods that return a count give it to the caller for sizing.
 */
package com.obsazo.nymfz.tool;

import com.obsazo.nymfz.data.BasicInfo;
import com.obsazo.nymfz.data.PotDetial;
import com.obsazo.nymfz.data.PotInfo;
import com.obsazo.nymfz.fragment.FragmentPicture;
import com.obsazo.nymfz.fragment.FragmentVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsing {

	/**
	 * Pairs a thumbnail link with its full picture link while getPicture gathers a row of three.
	 */
	public static class MString {
		public String draw;
		public String url;
	}

	/**
	 * Builds the preview, synopsis, cast, roles and quiz data, and hands them to info only after
	 * every key has been read, so a missing key leaves info unchanged.
	 */
	public static void getBasicInfo(Object o, BasicInfo info) {
		BasicInfo.Preview preInfo = new BasicInfo.Preview();
		List<BasicInfo.Starring> stars = new ArrayList<BasicInfo.Starring>();
		List<BasicInfo.Role> roles = new ArrayList<BasicInfo.Role>();
		BasicInfo.Storysynopsis storySysnopsis = new BasicInfo.Storysynopsis();

		JSONObject jo = (JSONObject) o;

		StringBuffer preInfoStr = new StringBuffer();

		try {
			preInfo.movieName = jo.getString("name");
			// The preview description is fixed text built here, not read from the JSON; only the
			// name, brief and links come from it.
			preInfoStr.append("导演: " + "林玉芬、高林豹、" + "\n");
			preInfoStr.append("编剧: " + "徐子沅、方羌羌" + "\n");
			preInfoStr.append("类型: " + "古装/言情/志怪" + "\n");
			preInfoStr.append("制片国家/地区: " + "中国大陆" + "\n");
			preInfoStr.append("语言: " + "汉语普通话" + "\n");
			preInfoStr.append("首播: " + "2016年2月" + "\n");
			preInfoStr.append("集数: " + "40");
			storySysnopsis.describe = jo.getString("brief");
			JSONObject previewInfoObj = jo.getJSONObject("preview");
			preInfo.picLink = previewInfoObj.getString("pre_thumb");
			preInfo.preLink = previewInfoObj.getString("pre_url");
			preInfo.describe = preInfoStr.toString();

			JSONArray starsArrayObj = jo.getJSONArray("actors");
			for (int i = 0; i < starsArrayObj.length(); i++) {
				JSONObject starObj = (JSONObject) starsArrayObj.get(i);
				BasicInfo.Starring star = new BasicInfo.Starring();
				star.name = starObj.getString("name");
				star.picLink = starObj.getString("portrait");
				star.infoLink = starObj.getString("url");
				stars.add(star);
			}

			JSONArray roleArrayObj = jo.getJSONArray("roles");
			for (int i = 0; i < roleArrayObj.length(); i++) {
				JSONObject roleObj = (JSONObject) roleArrayObj.get(i);
				BasicInfo.Role role = new BasicInfo.Role();
				role.name = roleObj.getString("name");
				role.picLink = roleObj.getString("photo");
				role.infoLink = roleObj.getString("url");
				roles.add(role);
			}
			BasicInfo.BuzzeInfo buzzeInfo = new BasicInfo.BuzzeInfo();
			JSONObject buzzeObj = jo.getJSONObject("quiz");
			buzzeInfo.buzzeUrl = buzzeObj.getString("url");
			buzzeInfo.picUrl = buzzeObj.getString("cover_url");
			buzzeInfo.dsc = buzzeObj.getString("title");
			info.setBuzzeInfo(buzzeInfo);
			info.setPreview(preInfo);
			info.setRoles(roles);
			info.setStars(stars);
			info.setSynopsis(storySysnopsis);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * num is set only after the loop, so a bad element makes this return 0 even though the earlier
	 * elements stay added to data.
	 */
	public static int getPotInfo(Object o, List<PotInfo> data) {
		JSONObject jo = (JSONObject) o;
		int num = 0;
		try {
			JSONArray datas = jo.getJSONArray("stories");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject obj = datas.getJSONObject(i);
				PotInfo info = new PotInfo();
				info.setNum(obj.getInt("num"));
				info.setDsc(obj.getString("story"));
				data.add(info);
			}
			num = datas.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * Fields are copied in order, so if a key is missing, the fields before it are already set and
	 * the rest keep their old values.
	 */
	public static void getPotDetial(Object o, PotDetial detialInfo) {

		JSONObject jo = (JSONObject) o;
		try {
			detialInfo.setName(jo.getString("name"));
			detialInfo.setDetial(jo.getString("story"));
			detialInfo.setNum(jo.getInt("num"));
			detialInfo.setPlayUrl(jo.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Groups pictures into rows of three Pictrues and returns the picture count, not the row
	 * count.
	 */
	public static int getPicture(Object o, List<FragmentPicture.Pictrues> data) {

		JSONObject jo = (JSONObject) o;
		int count = 0;
		try {
			JSONArray datas = jo.getJSONArray("pictures");
			count = datas.length();
			MString[] mStrings = new MString[3];
			int num = 0;
			for (int i = 0; i < datas.length(); i++) {
				MString mString = new MString();
				JSONObject obj = datas.getJSONObject(i);
				mString.draw = obj.getString("thumb");
				mString.url = obj.getString("picture");

				// i % 3 equals num here, because num resets to 0 exactly when a row is flushed.
				mStrings[i % 3] = mString;

				// A row is flushed when it is full or at the last picture. With four pictures,
				// pictures 0 to 2 form one row, and picture 3 forms a row whose slots 1 and 2 are
				// new MString objects with null fields.
				if (num == 2 || i == datas.length() - 1) {
					if (num == 0) {
						mStrings[1] = new MString();
						mStrings[2] = new MString();
					}
					if (num == 1) {
						mStrings[2] = new MString();
					}
					FragmentPicture.Pictrues pic = new FragmentPicture.Pictrues(mStrings[0].draw,
							mStrings[1].draw, mStrings[2].draw,
							mStrings[0].url, mStrings[1].url, mStrings[2].url);
					data.add(pic);
					// Clearing the fields does not change pic, which already holds the string
					// references.
					mStrings[0].draw = null;
					mStrings[1].draw = null;
					mStrings[2].draw = null;
					mStrings[0].url = null;
					mStrings[1].url = null;
					mStrings[2].url = null;
					num = 0;
				} else {
					num++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;

	}

	/**
	 * Each element is read in its own try, so one that fails to read is skipped and the rest still
	 * land in datas.
	 */
	public static void getAllPicUrl(Object o, List<String> datas) {

		JSONArray arr = (JSONArray) o;
		for (int i = 0; i < arr.length(); i++) {
			try {
				String url = arr.getString(i);
				datas.add(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	public static void getDiversityData(Object o, List<String> datas) {
		JSONArray arr = (JSONArray) o;
		for (int i = 0; i < arr.length(); i++) {
			try {
				String url = arr.getJSONObject(i).getString("url");
				datas.add(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Pads datas with empty strings up to 40 entries: 37 URLs get 3 blanks, and 40 or more get
		// none.
		for (int i = 0; i < 40 - arr.length(); i++){
			datas.add("");
		}

	}
	
	/**
	 * Bad elements are skipped, but the return is the array length, so it can exceed the number of
	 * entries added.
	 */
	public static int getAboutData(Object o, List<FragmentVideo.AboutData> data){
		JSONArray arr = (JSONArray) o;
		for(int i = 0; i < arr.length(); i++){
			try {
				JSONObject obj = arr.getJSONObject(i);
				FragmentVideo.AboutData datum = new FragmentVideo.AboutData();
				datum.title = obj.getString("title");
				datum.thumbUrl = obj.getString("thumb");
				datum.playUrl = obj.getString("url");
				data.add(datum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr.length();
	}
	
}

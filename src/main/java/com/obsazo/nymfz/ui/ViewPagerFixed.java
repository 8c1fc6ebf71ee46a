/*
 * A ViewPager subclass that adds only the two-argument constructor that XML layout inflation
 * calls.
 */
package com.obsazo.nymfz.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览的ViewPager, 每页是可缩放的图片
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

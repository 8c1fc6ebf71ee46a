/*
 * An ImageView subclass that adds only a constructor for creating it from code.
 */
package com.obsazo.nymfz.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 主演和角色头像
 */
public class MImageView extends ImageView {

	public MImageView(Context context) {
		super(context);
	}
}

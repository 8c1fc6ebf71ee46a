/*
 * A tab button with the tab background; once given a MyViewPager, a click switches it to the page
 * whose index equals the button's id.
 */
package com.obsazo.nymfz.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obsazo.nymfz.zfst.R;

public class MyButton extends Button {

	private MyViewPager mPager;

	public MyButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.tab_button);
	}
	
	public void setOnClickListner(MyViewPager mPager){
		this.mPager = mPager;
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyButton.this.mPager.setCurrentItem(getId());
			}
		});
	}
}

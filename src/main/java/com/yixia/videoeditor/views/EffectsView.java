/*
 * A LinearLayout of tappable filter items with one selection at a time. Either setupEffectViews
 * overload builds the items: one from the built-in name array, one from a caller's list of image
 * resources. Each item's image view is tagged with its index, and addView(child, params) registers
 * this class as that view's click listener. onClick moves the highlight from the old tag to the
 * new one and reports the choice to the listener. setDegree rotates the views from the list-based
 * setup and re-applies the highlight.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;

import java.util.ArrayList;

public class EffectsView extends LinearLayout implements View.OnClickListener {

	/**
	 * -1 marks "nothing selected"; item tags are indices from 0, so it never matches a real item.
	 */
	private int selectedEffectViewTag = -1;
	private ArrayList<RotateImageView> effectImageViews=new ArrayList<RotateImageView>();
	/**
	 * Clicks are ignored until enableOnClick is called.
	 */
	private boolean bEnableClicked = false;
	// preview filters
	private int [] effectImageDrawables = {
			R.drawable.icon_effect_0, 
			R.drawable.icon_effect_1,
			R.drawable.icon_effect_2, 
			R.drawable.icon_effect_3, 
			R.drawable.icon_effect_4,
			R.drawable.icon_effect_5,
			R.drawable.icon_effect_6,
			R.drawable.icon_effect_7};
	private int[] effectNames = {
			R.string.filter_name_0,
			R.string.filter_name_1,
			R.string.filter_name_2,
			R.string.filter_name_3, 
			R.string.filter_name_4,
			R.string.filter_name_5,
			R.string.filter_name_6,
			R.string.filter_name_7};

	private EffectEventListener effectEventListener = null;
	private Context context;
	
	public EffectsView(Context context){
		super(context);
		this.context = context;
	}
	public EffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void addView(View child, int index, LayoutParams params) {		
		super.addView(child, index, params);
	}

	/**
	 * Only children added through this overload get the click listener. Each must contain an
	 * R.id.image_view that onClick can cast to RotateImageView and whose tag is an Integer.
	 */
	public void addView(View child, LayoutParams params) {
		super.addView(child, params);

		// listen for clicks on the item's image view
		ImageView imageView = (ImageView) child.findViewById(R.id.image_view);
		imageView.setOnClickListener(this);
	}
	
	public void enableOnClick() {
		bEnableClicked = true;
	}
	
	public void disableOnClick() {
		bEnableClicked = false;
	}

	@Override
	public void onClick(View v) {
		if (!bEnableClicked)
			return;
		RotateImageView curSelectView = (RotateImageView) v;
		int tag = ((Integer) v.getTag()).intValue();
		// Tapping the item that is already selected does nothing and does not call the listener.
		if (tag != selectedEffectViewTag) {
			// cancel previous selected view's effect
			if (selectedEffectViewTag != -1) {
				this.setUnselected(selectedEffectViewTag);
			}
			this.setSelected(tag);
			selectedEffectViewTag = tag;
			if(effectEventListener != null)
				effectEventListener.onEffectChangeSelected(curSelectView, selectedEffectViewTag);
		}		
	}

	public void setEffectEventListener(EffectEventListener l){
		effectEventListener = l;
	}
	
	public void setSelected(int tag) {
		// findViewWithTag compares tags with equals, so the boxed int matches the Integer set by
		// setTag(i). A tag of -1 finds no item and leaves everything unchanged.
		View view = findViewWithTag(tag);
		RotateImageView imageView = (RotateImageView) view;
		if (imageView != null) {
			imageView.setBackgroundResource(R.drawable.effect_item_pressed);
		}
	}

	public void setUnselected(int tag) {
		View view = findViewWithTag(tag);
		RotateImageView imageView = (RotateImageView) view;
		// As in setSelected, a tag that matches no existing view is skipped.
		if (imageView != null) {
			imageView.setBackgroundResource(R.color.transparent);
		}
	}
	
	public void setupEffectViews()
	{
		// Inflating with a null root leaves the item without parent params, so the LayoutParams
		// built here decide its size and the 10 px bottom gap.
		this.removeAllViews();
		for(int i=0;i<effectImageDrawables.length;i++)
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.effects_preview_item, null);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.bottomMargin=10;
			
			TextView tv = (TextView) itemView.findViewById(R.id.text_view);
			tv.setText(context.getString(effectNames[i]));
			RotateImageView imageView = (RotateImageView) itemView.findViewById(R.id.image_view);
			imageView.setTag(i);
			
			this.addView(itemView, lp2);
		}
	}
	
	public void setupEffectViews(ArrayList<Integer> imgs)
	{
		this.removeAllViews();
		DeviceUtil.getDeviceModel();
		// effectImageViews is cleared here, so it holds only the views this call adds.
		effectImageViews.clear();
		for(int i=0;i<imgs.size();i++)
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.effects_priview_item_without_text, null);
			// Both sides use R.dimen.color_effect_width, so each item is square.
			LayoutParams lp2 = new LayoutParams(
					this.getResources().getDimensionPixelSize(R.dimen.color_effect_width),
					this.getResources().getDimensionPixelSize(R.dimen.color_effect_width));
			RotateImageView imageView = (RotateImageView) itemView.findViewById(R.id.image_view);
			imageView.setImageResource(imgs.get(i));
			imageView.setTag(i);
			effectImageViews.add(imageView);
			

			this.addView(itemView, lp2);
		}
	}
	
	public  interface EffectEventListener{
		public void onEffectChangeSelected(RotateImageView curSelectView, int selectedEffectViewTag);
	}
	/**
	 * Only views from setupEffectViews(ArrayList) are rotated, because only that overload fills
	 * effectImageViews.
	 */
	public void setDegree(int degree)
	{ 
		for(int i=0;i<effectImageViews.size();i++)
		{
			RotateImageView imageView = effectImageViews.get(i);
			imageView.setDegree(degree);
		}
		setSelected(selectedEffectViewTag);
	}

}

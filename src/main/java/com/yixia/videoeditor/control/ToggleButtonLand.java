/*
 * A two-state switch built on ViewSwitcher: child 0 shows the off background with its thumb at the
 * left, and child 1 the on background with its thumb at the right. A click picks the slide
 * animations for the direction of travel, switches child, flips toggleState and then reports the
 * new state to the optional listener. setOn and setOff change state and child directly and do not
 * notify the listener.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.yixia.videoeditor.sina.R;

public class ToggleButtonLand extends ViewSwitcher{

	private boolean toggleState = false;
	private OnToggleChangedListener mListener;
	
	private Animation inFromRight;
	private Animation outToLeft;
	private Animation inFromLeft;
	private Animation outToRight;
	
	
	/**
	 * This constructor adds no children, animations or click handler; only the AttributeSet
	 * constructor, which layout XML inflation uses, builds the switch.
	 */
	public ToggleButtonLand(Context context) {
		super(context);
	}
	
	public ToggleButtonLand(Context context, AttributeSet attrs){
		super(context,attrs);
		
		inFromRight = inFromRightAnimation();
		inFromLeft = inFromLeftAnimation();
		outToLeft = outToLeftAnimation();
		outToRight = outToRightAnimation();
		
		LinearLayout.LayoutParams iLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		ImageView leftToggler = new ImageView(getContext());
		leftToggler.setLayoutParams(iLp);
		leftToggler.setBackgroundResource(R.drawable.toggle_thumb_off);
		
		LinearLayout leftBtn = new LinearLayout(getContext());
		leftBtn.setLayoutParams(iLp);
		leftBtn.setGravity(Gravity.LEFT);
		leftBtn.setBackgroundResource(R.drawable.toggle_btn_off_bg);
		leftBtn.addView(leftToggler);
		
		// Added first, so it is child 0, the off state that is shown initially.
		this.addView(leftBtn);
		
		ImageView rightToggler = new ImageView(getContext());
		rightToggler.setLayoutParams(iLp);
		rightToggler.setBackgroundResource(R.drawable.toggle_thumb_on);
		
		LinearLayout rightBtn = new LinearLayout(getContext());
		rightBtn.setLayoutParams(iLp);
		rightBtn.setGravity(Gravity.RIGHT);
		rightBtn.setBackgroundResource(R.drawable.toggle_btn_on_bg);
		
		rightBtn.addView(rightToggler);
		
		this.addView(rightBtn);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning off: the off view slides in from the right while the on view leaves to
				// the left; turning on mirrors this.
				if(toggleState == true){
					setInAnimation(inFromRight);
					setOutAnimation(outToLeft);
					setDisplayedChild(0);
				}
				else{
					setInAnimation(inFromLeft);
					setOutAnimation(outToRight);
					setDisplayedChild(1);
				}
				// The state flips only after the switch, so the listener receives the new value.
				toggleState = !toggleState;
				if(mListener != null){
					mListener.toggleChanged(v, toggleState);
				}
			}
		});
	}

	private Animation inFromRightAnimation()  
	{  
	    // Offsets are fractions of the parent's width, so 1.0 is one full parent width to the
	    // right; only X moves, and each slide lasts 250 ms.
	    Animation inFromRight = new TranslateAnimation(  
	        Animation.RELATIVE_TO_PARENT,  
	        +1.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f  
	        );  
	    inFromRight.setDuration(250);    
	    return inFromRight;  
	}  
	private Animation inFromLeftAnimation()  
	{  
	    Animation inFromRight = new TranslateAnimation(  
	        Animation.RELATIVE_TO_PARENT,  
	        -1.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f  
	        );  
	    inFromRight.setDuration(250);    
	    return inFromRight;  
	}  
	  
	private Animation outToLeftAnimation()  
	{  
	    Animation outToLeft = new TranslateAnimation(  
	        Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        -1.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f  
	        );  
	    outToLeft.setDuration(250);    
	    // Outgoing views accelerate away; no interpolator is set on the incoming ones.
	    outToLeft.setInterpolator(new AccelerateInterpolator());  
	    return outToLeft;  
	}  
	  
	private Animation outToRightAnimation()  
	{  
	    Animation outtoRight = new TranslateAnimation(  
	        Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        +1.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f, Animation.RELATIVE_TO_PARENT,  
	        0.0f  
	        );   
	    outtoRight.setDuration(250);    
	    outtoRight.setInterpolator(new AccelerateInterpolator());  
	    return outtoRight;  
	}  
	
	public boolean getToggleState() {
		return this.toggleState;
	}

	public void setOnToggleChangedListener(OnToggleChangedListener listener) {
		mListener = listener;
	}
	public interface OnToggleChangedListener {

		public void toggleChanged(View v, boolean isOn);
	}
	
	/**
	 * No animation pair is set here, so the change replays the pair left by the last click, or
	 * none before any click.
	 */
	public void setOn() {
		this.setDisplayedChild(1);
		toggleState = true;
	}
	
	public void setOff() {
		this.setDisplayedChild(0);
		toggleState = false;
	}
}

/*
 * Hosts three tabs, for follows, fans and recent visitors, each launching its own activity with
 * the User read from the starting Intent. The ADAPTER_TYPE extra picks the tab that opens first,
 * and a change listener restyles the indicators so only the current one looks selected. onResume
 * sets the header: a search button and an own-list title when the shown user is the signed-in one,
 * and another title otherwise. A static field points to the live instance from onCreate until
 * finish. finish may start the main tab screen when an isfrom extra was given and no main tab
 * activity exists.
 */
package com.yixia.videoeditor.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

public class FriendsActivity extends TabActivity implements View.OnClickListener{
	/**
	 * Names become the tab tags; the order of addTab below makes them tab indexes 0, 1 and 2.
	 */
	private enum FRIENDS{
		FOLLOW,FANS, RECENT_VISIT
	}
	/**
	 * Intent extra key for the first tab; the values below equal the tab indexes, e.g.
	 * ADAPTER_TYPE_FANS 1 opens the fans tab.
	 */
	public static final String ADAPTER_TYPE = "ADAPTER_TYPE";
	public static final int ADAPTER_TYPE_FOLLOW = 0;
	public static final int ADAPTER_TYPE_FANS = 1;
	public static final int ADAPTER_TYPE_RECENT_PEOPLE = 2;
	/**
	 * Set in onCreate and cleared in finish, so other code sees null once this screen has closed.
	 */
	public static FriendsActivity friendsActivity = null;
	/**
	 * Read from the isfrom extra; a non-empty value lets finish start the main tab screen.
	 */
	public String isFrom;
	
	private TextView followView;
	private TextView fansView;
	private TextView recentVisitView;
	private TabHost.TabSpec followSpec;
	private TabHost.TabSpec fansSpec;
	private TabHost.TabSpec recentVisitSpec;
	private TabHost tabHost;
	private TabWidget tabWidget;
	
	private User user;
	
	/**
	 * Tab index opened first, filled by getIntentBundle and defaulting to the follow tab.
	 */
	private int curTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendsActivity = this;
		setContentView(R.layout.friends_activity);
		// Must run before the tab intents are built, since they carry user and curTab picks the
		// starting tab.
		getIntentBundle();
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		
		followView = new TextView(this);
		followView.setText(R.string.follow);
		followView.setTextColor(Color.parseColor("#85827b"));
		followView.setGravity(Gravity.CENTER);
		followView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		fansView = new TextView(this);
		fansView.setText(R.string.fans);
		fansView.setTextColor(Color.parseColor("#85827b"));
		fansView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(40, 0, 0, 0);
		fansView.setLayoutParams(lp);

		recentVisitView = new TextView(this);
		recentVisitView.setText(R.string.recent_visit_people);
		recentVisitView.setTextColor(Color.parseColor("#85827b"));
		recentVisitView.setGravity(Gravity.CENTER);
		// lp is the same object already given to fansView, so both indicators share one 40-pixel
		// left margin.
		lp.setMargins(40, 0, 0, 0);
		recentVisitView.setLayoutParams(lp);

		followSpec = tabHost.newTabSpec(FRIENDS.FOLLOW.toString());
		fansSpec = tabHost.newTabSpec(FRIENDS.FANS.toString());
		recentVisitSpec = tabHost.newTabSpec(FRIENDS.RECENT_VISIT.toString());
		

		followSpec.setIndicator(followView);
		fansSpec.setIndicator(fansView);
		recentVisitSpec.setIndicator(recentVisitView);
		
		// One bundle holding the User is given to each tab's Intent, and FollowActivity and
		// FansActivity read it back under the same key.
		Bundle bundle = new Bundle();
		bundle.putSerializable(User.TOKEN.USERINFO.toString(), user);
		
		Intent intent = new Intent(this, FollowActivity.class);
		intent.putExtras(bundle);
		followSpec.setContent(intent);
		tabHost.addTab(followSpec);
		
		Intent intent2 = new Intent(this, FansActivity.class);
		intent2.putExtras(bundle);
		fansSpec.setContent(intent2);
		tabHost.addTab(fansSpec);
		
		Intent intent4 = new Intent(this, RecentVisitPeopleActivity.class);
		intent4.putExtras(bundle);
		intent4.putExtra(User.TOKEN.USERINFO.toString(), user);
		recentVisitSpec.setContent(intent4);
		tabHost.addTab(recentVisitSpec);
		
		followView.setBackgroundResource(R.color.transparent);
		fansView.setBackgroundResource(R.color.transparent);
		recentVisitView.setBackgroundResource(R.color.transparent);
		// Highlights the starting tab's indicator directly, because setupListeners registers the
		// change listener only afterwards.
		switch (curTab) {
		case ADAPTER_TYPE_FOLLOW:
			followView.setTextColor(Color.parseColor("#ffffff"));
			followView.setBackgroundResource(R.drawable.square_tab_item_selected);
			break;
		case ADAPTER_TYPE_FANS:
			fansView.setTextColor(Color.parseColor("#ffffff"));
			fansView.setBackgroundResource(R.drawable.square_tab_item_selected);
			break;
		case ADAPTER_TYPE_RECENT_PEOPLE:
			recentVisitView.setTextColor(Color.parseColor("#ffffff"));
			recentVisitView.setBackgroundResource(R.drawable.square_tab_item_selected);
			break;
		default:
			break;
		}
		
		tabHost.setCurrentTab(curTab);
		setupListeners();
	}
	private void setupListeners(){
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each indicator is one of the TextViews set above, so the cast holds; the current
				// tab gets the selected drawable and white text, and the others get a transparent
				// background and grey text.
				for (int i = 0;i< tabWidget.getChildCount();i++ ){
					TextView tabView = (TextView) tabWidget.getChildAt(i) ;
                    if(tabHost.getCurrentTab() == i){
                        tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_tab_item_selected));
                        tabView.setTextColor(Color.parseColor("#ffffff"));
                    }else{
                         tabView.setBackgroundResource(R.color.transparent);
                         tabView.setTextColor(Color.parseColor("#666666"));
                    }
				}
			}});
	}
	
	private void getIntentBundle(){
		Intent it = this.getIntent();
		user = (User) it.getSerializableExtra(User.TOKEN.USERINFO.toString());
		curTab = it.getIntExtra(ADAPTER_TYPE, ADAPTER_TYPE_FOLLOW);
		isFrom = it.getStringExtra("isfrom");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Replaced by the qa_bar_friends view when the list shown is the signed-in user's own.
		View rightButton = findViewById(R.id.menu_item_add_friends);
		
		// For the signed-in user's own list, the header shows a search icon that calls
		// onButtonClickedFindFriends.
		if(isMyself()){
			setFriendsHeaderTitle(getString(R.string.lable_friends));
			rightButton = (ImageView) this.findViewById(R.id.qa_bar_friends);
			((ImageView) rightButton).setImageResource(R.drawable.feed_search_icon);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClickedFindFriends(v);
				}
			});
		}else{
			setFriendsHeaderTitle(getString(R.string.format_friends));
		}
		ImageView leftButton = (ImageView) this.findViewById(R.id.qa_bar_menu);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsActivity.this.finish();
			}
		});
	}
	private boolean isMyself(){
		// Compares suid with the application's signed-in user; a null user counts as someone else.
		return user != null && VideoApplication.getInstance().user.suid.equals(user.suid);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void setFriendsHeaderTitle(String title){
		TextView textView = (TextView)findViewById(R.id.page_title_text);
		textView.setText(title);
	}
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
	  }

	@Override
	public void onClick(View v) {
		
	}
	@Override
    public void finish() {
		// Runs only when opened with an isfrom value while no main tab activity exists: it starts
		// one and clears the new fans and visitor flags before the static reference is dropped and
		// the activity closes.
		if(StringUtil.isNotEmpty(isFrom) && MainTabActivity.mainTabActivity == null){
			Utils.startMainTabActivity(this);
			VideoApplication.isNewFansMessage = false;
			VideoApplication.isNewVisitorMessage = false;
		}
		friendsActivity = null;
		super.finish();
		overridePendingTransition(R.anim.push_left_in2,  R.anim.push_left_out2);
	}
    
    public void onButtonClickedFindFriends(View view) {
    	Intent it = new Intent();
		// Passes curTab 1 to NewSearchActivity, then slides it in with the push-left animations.
		it.putExtra("curTab", 1);
		it.setClass(this, NewSearchActivity.class);
		this.startActivity(it);
    	this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public void onButtonClickedBack(View view){
    	this.finish();
    }

}

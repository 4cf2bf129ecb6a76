/*
 * Lists the accounts saved on the device and lets the user switch to one, delete one, or open
 * sign-in to add another. onCreate loads the saved users into AccountAdaper; each row's click
 * makes that user the application's current user, restarts MessageService and closes the screen.
 * The title-bar edit button flips isChangeToDelete, and changeDeleteRadio swaps every tracked
 * radio image to a delete icon or rebinds the list. In delete mode a radio tap removes the
 * account; removing the last one logs out, and removing the first signs in the next one.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AccountManageActivity extends YixiaBaseActivity{

	private ProgressDialog progressDialog;
	/**
	 * Toggled by the title-bar edit button; while true, radio taps delete accounts and getView
	 * leaves the radio icon unchanged.
	 */
	private boolean isChangeToDelete;
	/**
	 * Collects every radio ImageView that getView binds, so changeDeleteRadio can restyle them; a
	 * recycled row's view can appear more than once. Stays null when no accounts are saved.
	 */
	private ArrayList<ImageView> imageViewArrayList;	

	private AccountAdaper accountAdaper;
	private LinearLayout linearLayout;	
	/**
	 * Sized to the saved-account count in onCreate and filled by index only in loadAccountData.
	 */
	private ImageView[] imageViews;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.account_manage_activity);
	  	
	  	progressDialog = new ProgressDialog(this);
	  	progressDialog.setMessage(getString((R.string.progessbar_toast_opeateing)));
	  
	  	initTitlebar();
	  	// Footer row that opens SignInNewActivity with isCallBack set to true and closes this
	  	// screen, to add another account.
	  	LinearLayout linearLayout = (LinearLayout)View.inflate(this, R.layout.button_textview, null);
	  	linearLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isCallBack",true);
				Intent intent = new Intent();
				intent.setClass(AccountManageActivity.this, SignInNewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	  	ListView listView = (ListView)findViewById(R.id.list_view);

	  	//登录信息存储
	  	ArrayList<User> list = Utils.getSaveAccount();
	  	// Both collections are allocated only for a non-empty list; with no saved accounts the
	  	// adapter creates no rows, so getView never reaches imageViewArrayList.
	  	if(list!=null && list.size()>0) {
		  	imageViews = new ImageView[list.size()];
		    imageViewArrayList = new ArrayList<ImageView>();
	  	}
		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		listView.addFooterView(linearLayout);
		accountAdaper = new AccountAdaper(this,0,list);
	  	listView.setAdapter(accountAdaper);
	  	
	}
	
	
	@Override
	public void onBackPressed() {
		// The default handling finishes this activity, and the preferences screen is started in
		// its place.
		super.onBackPressed();
		startActivity(new Intent(this,AppPreferencesActivity.class));
	}



	/**
	 * Builds one account row for the user at index i outside the adapter; imageViews must already
	 * be allocated with i below its length. A row tap only replaces the current user, without the
	 * logout and service restart that the adapter's row tap performs.
	 */
	public RelativeLayout loadAccountData(final User user ,final int i) {
		RelativeLayout relativeLayout = (RelativeLayout)View.inflate(this, R.layout.app_preferences_with_arrow_item2,null);
		relativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
	        	VideoApplication.forceRefreshForSignin();
	        	VideoApplication.getInstance().user = user;
	        	VideoApplication.getInstance().user.status = 200;
				finish();
			}
		});
		imageViews[i] = (ImageView)relativeLayout.findViewById(R.id.radio_first);
		imageViews[i].setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				if(isChangeToDelete) {
					
				}
			}
		});
		// The first saved account is shown as the selected one.
		if(i==0) {
			imageViews[i].setImageResource(R.drawable.account_pressed);
		}
		
		
		TextView textView = (TextView)relativeLayout.findViewById(R.id.main_text);
		textView.setText(user.nick);
		
		TextView kindsTitle = (TextView)relativeLayout.findViewById(R.id.second_text);
		switch (user.otherLoginMode) {
		case 0:
			kindsTitle.setText(R.string.yixia_login_lable);
			break;
		case 1:
			kindsTitle.setText(R.string.sina_login_lable);
			break;
		case 2:
			kindsTitle.setText(R.string.tencent_login_lable);
			break;
		case 3:
			kindsTitle.setText(R.string.paike_login_lable);
			break;
		case 4:
			kindsTitle.setText(R.string.renren_login_lable);
			break;
		default:
			kindsTitle.setText(R.string.yixia_login_lable);
			break;
		}
		
		return relativeLayout;
	}
	

	
	/**
	 * Binds saved User objects to account rows; row order follows the saved list, and position 0
	 * is treated as the account in use.
	 */
	public class AccountAdaper extends ArrayAdapter<User> {

		private Context context;
		public AccountAdaper(Context context,
				int textViewResourceId, List<User> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}


		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			final ViewHolder holder;
			final User user = getItem(position);
			// Reuses the recycled row and its cached ViewHolder when Android passes one back, so
			// findViewById runs only when a row is first inflated.
			if(convertView==null) {
				convertView = View.inflate(context, R.layout.app_preferences_with_arrow_item2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
		  	}else {
		  		holder = (ViewHolder)convertView.getTag();
		  	}
			
			// Switching accounts clears the old session (friends, logout), installs the chosen
			// user with status 200, then saves it and restarts MessageService so messages are
			// fetched for the new account.
			convertView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View view) {
		        	VideoApplication.getInstance().clearAllFriends();
		        	Utils.Logout(VideoApplication.getInstance());
		        	VideoApplication.forceRefreshForSignin();
		        	VideoApplication.getInstance().user = user;
		        	VideoApplication.getInstance().user.status = 200;
		        	if(StringUtil.isNotEmpty(user.sinaToken)) {
			        	VideoApplication.getInstance().user.isSina = true;
						// The Sina token's expiry is read from shared preferences under the token
						// itself; it is passed on only if positive and the main tab activity
						// exists.
						long expiredTime = Utils.getSharePreferenceLong(VideoApplication.getInstance(), User.TOKEN.USERINFO.toString(),user.sinaToken);
						if(expiredTime>0 && MainTabActivity.mainTabActivity!=null) {
							MainTabActivity.setExpireTime(expiredTime);
						}
		        	}
		        	 
					Utils.saveUserInfo(view.getContext(), user);
					VideoApplication.getInstance().getFollowers();
					stopService(new Intent(context,MessageService.class));
					VideoApplication.getInstance().clearAllMessageNotification();
					startService(new Intent(context,MessageService.class));
					Utils.putSaveAccount(context,user);
					MainTabActivity.addNewAccoutOkOnce = true;
					
					finish();
				}
			});

			// In delete mode the icon is left alone, so a recycled row keeps the delete icon that
			// changeDeleteRadio set.
			if(isChangeToDelete==false) {
				if(position==0) {
					holder.radioImageView.setImageResource(R.drawable.account_pressed);
				}else {
					holder.radioImageView.setImageResource(R.drawable.account_normal);
				}
			}
			
			imageViewArrayList.add(holder.radioImageView);
			holder.radioImageView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View view) {
					if(isChangeToDelete) {
						User needLoginUser = null;
						// The next account is read before removal, because remove() shifts
						// indices; for three accounts, deleting position 0 picks the old index 1,
						// which then becomes index 0.
						if(position==0 && getCount()>1) {
							needLoginUser = getItem(1);
						}
						// The account is removed both from storage and from the adapter, so
						// getCount() below reflects the list after deletion.
						Utils.removeAccount(view.getContext(), user);
						remove(user);
						if(getCount()==0) {  //没有用户了，退出登录（有且只有一次）(getCount()=1删除后为零了)
							VideoApplication.getInstance().logout();
							Utils.startLoginActivity(view.getContext());
							finish();							
						}else if(position==0 && needLoginUser!=null){  //删除的是第一个，登录下一位（在数量不为零的情况下）
							// Same switch sequence as a row tap, applied to the account that moved
							// into first place.
							VideoApplication.getInstance().clearAllFriends();
				        	Utils.Logout(VideoApplication.getInstance());
				        	VideoApplication.forceRefreshForSignin();
				        	VideoApplication.getInstance().user = needLoginUser;
				        	VideoApplication.getInstance().user.status = 200;
							Utils.saveUserInfo(view.getContext(), needLoginUser);
							VideoApplication.getInstance().getFollowers();
							stopService(new Intent(context,MessageService.class));
							VideoApplication.getInstance().clearAllMessageNotification();
							startService(new Intent(context,MessageService.class));
							Utils.putSaveAccount(context,needLoginUser);
							MainTabActivity.addNewAccoutOkOnce = true;
							finish();
							
						}
					}
		
				}
			});
		
			holder.nick.setText(user.nick);
			switch (user.otherLoginMode) {
			case 0:
				//yixia
				holder.loginMode.setText(R.string.yixia_login_lable);
				break;
			case 1:
				//sina
				holder.loginMode.setText(R.string.sina_login_lable);
				break;
			case 2:
				//tencent
				holder.loginMode.setText(R.string.tencent_login_lable);
				break;
			case 3:
				//txpaike
				holder.loginMode.setText(R.string.paike_login_lable);
				break;
			case 4:
				//renren
				holder.loginMode.setText(R.string.renren_login_lable);
				break;
			default:
				//yixia
				holder.loginMode.setText(R.string.yixia_login_lable);
				break;
			}

			return convertView;
		}
		
		/**
		 * Caches the three child views of a row so rebinding does not repeat the lookups.
		 */
		private class ViewHolder {
			public ImageView radioImageView;
			public TextView nick;
			public TextView loginMode;
			public ViewHolder(View v) {
				radioImageView = (ImageView)v.findViewById(R.id.radio_first);
				nick = (TextView)v.findViewById(R.id.main_text);
				loginMode = (TextView)v.findViewById(R.id.second_text);
			}
		}


	}
	

	
	//修改删除radioButton 状态
	public void changeDeleteRadio() {
		// In delete mode every tracked radio shows the delete icon; leaving delete mode rebinds
		// the list so getView restores the pressed and normal icons. notifyDataSetChanged runs
		// once per tracked view.
		if(imageViewArrayList!=null && imageViewArrayList.size()>0) {
			for(int i=0;i<imageViewArrayList.size();i++) {
				if(isChangeToDelete) {
					imageViewArrayList.get(i).setImageResource(R.drawable.account_delete_icon);
				}else {
					accountAdaper.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Sets up the title bar: the edit button toggles delete mode, and the menu button goes back to
	 * AppPreferencesActivity.
	 */
	private void initTitlebar() {

		ImageView okButton = (ImageView) findViewById(R.id.qa_bar_friends);
		okButton.setVisibility(View.VISIBLE);
		okButton.setImageResource(R.drawable.account_edit_icon);
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				isChangeToDelete = !isChangeToDelete;
				changeDeleteRadio();
			}
		});
		
		TextView pageTitleText = (TextView) findViewById(R.id.page_title_text);
		pageTitleText.setText(getString(R.string.manage_account_lable));
		
		View qa_bar_menu = findViewById(R.id.qa_bar_menu);
		qa_bar_menu.setVisibility(View.VISIBLE);
		qa_bar_menu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
				startActivity(new Intent(AccountManageActivity.this, AppPreferencesActivity.class));
			}
		});
		
	}
	
	/**
	 * Sets the ListView's height to fit every row so the list does not scroll by itself; it does
	 * nothing if no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, null);
			// measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three 60px rows with 2px dividers give 180 +
		// 2 × 2 = 184. With zero rows the result is minus one divider height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}

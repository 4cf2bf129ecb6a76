/*
 * Shows two switchable lists of comment messages, one per adapter, in a single list view whose
 * footer reports loading state and whose pull gesture reloads the visible list. The adapters
 * report fetch results and item selections to mainHandler, which updates the footer, ends
 * pull-to-refresh and slides in a popup bar for the selected MessageEx. The popup bar offers
 * preview, reply and delete actions on that item. Delete asks for confirmation and then runs
 * RemoveReviewTask, which calls the HTTP service off the main thread and removes the item from the
 * current adapter on success. mCurAdapterType decides which adapter every handler and callback
 * acts on, so it must change together with the list view's adapter.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.CommentMsgAdapter;
import com.yixia.videoeditor.adapter.CommentMsgByMeAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class CommentMsgTabActivity extends YixiaBaseActivity implements AutoFetchContentListView.AutoFetchContentListener, PullToRefreshView.OnRefreshListener{
	
	private static final int ADAPTER_TYPE_COMMENT = 0;
	private static final int ADAPTER_TYPE_COMMENT_BY_ME = 1;
	
	public static CommentMsgTabActivity instanceActivity = null;
	/**
	 * Public static flag read in onResume: when true on resume, both lists are cleared and
	 * refetched and the flag is reset; onCreate clears it because a new activity already starts
	 * its own fetch.
	 */
	public static boolean isForceRefresh = false;
	
	private FrameLayout container;
	
	private AutoFetchContentListView listView;
	private View fooderView;
	
	private ProgressDialog progressDlg;
	
	public TextView replyMeButton, replyByMeButton;
	
	private View commentMeView;
	private View commentByMeView;
	
	private boolean isShownPopupMenu = false;
	private View popupMenu;
	private LinearLayout popupMenuSwitcher;
	private TextView popupMenuLable;
	
	private CommentMsgAdapter commentMsgAdapter = null;
	private CommentMsgByMeAdapter commentMsgByMeAdapter = null;
	
	/**
	 * Selects which adapter handler messages, pull refresh, auto-fetch and deletion act on; it
	 * starts on the comment adapter, the one attached in onCreate.
	 */
	private int mCurAdapterType = ADAPTER_TYPE_COMMENT;
	/**
	 * Set from the selection message in mainHandler; the popup actions read it, so they assume a
	 * selection has arrived before the popup bar is shown.
	 */
	private MessageEx mCurSelectedItem;
	
	private View popupBar;
	
	private PullToRefreshView mPullToRefreshView;
	/**
	 * True only while a pull-to-refresh started by onRefresh waits for its fetch;
	 * pullToRefreshComplete uses it to restore the footer that onRefresh removed.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Lets tryEnablePullRefresh turn pull-to-refresh on just once, after the first fetch result of
	 * either kind.
	 */
	private boolean bIsFirsetFatchTask = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_msg_tab_activity);
		
		// Dialogs and toasts here are built on the grandparent activity, so this screen must run
		// nested two levels inside host activities; a null getParent() would end onCreate with a
		// NullPointerException.
		progressDlg = new ProgressDialog(getParent().getParent());
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		
		replyMeButton = (TextView) findViewById(R.id.replyme_button);
		replyByMeButton = (TextView) findViewById(R.id.replybyme_button);
		popupMenu = findViewById(R.id.popup_menu);
		popupBar = findViewById(R.id.popbar);
		popupMenuLable = (TextView) findViewById(R.id.popup_menu_lable);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		
		commentMsgAdapter = new CommentMsgAdapter(this, 0, new ArrayList<MessageEx>());
		commentMsgByMeAdapter = new CommentMsgByMeAdapter(this, 0, new ArrayList<MessageEx>());
		
		// Both adapters post to the same handler, which tells their messages apart only through
		// mCurAdapterType.
		commentMsgAdapter.setHandler(mainHandler);
		commentMsgByMeAdapter.setHandler(mainHandler);
		
		listView = (AutoFetchContentListView)findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		
        // The footer is inflated once and reused: updateListFooderView changes its progress bar
        // and text, and onRefresh and pullToRefreshComplete detach and reattach it.
        fooderView = LayoutInflater.from(CommentMsgTabActivity.this).inflate(R.layout.list_fooder2, null);
		// The footer starts in the loading state because the first fetch of the comment list
		// begins a few lines below.
		updateListFooderView(1);
		listView.addFooterView(fooderView);
		listView.setAdapter(commentMsgAdapter);
		
		commentMsgAdapter.fetchInitialContent();
		
		isForceRefresh = false;
		
		registerOnClicked();
		MessageTabActivity.msgTabInstance.hideMsgPopupView(1);
	}
	
	
	/**
	 * Runs on the main thread, so the view changes that follow adapter callbacks are made here.
	 */
	private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // fetch finished successfully
                case 1:
                {
                	Log.d("lemonbox", "UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED");
                	pullToRefreshComplete();
                	tryEnablePullRefresh();
                	// A fetch that returned fewer items than a page, for example 12 with a page
                	// size of 20, means no more exist, so the footer switches to the all-loaded
                	// state; a full page leaves it loading until the next append.
                	if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
                		if (commentMsgAdapter.getLastFetchCount() != commentMsgAdapter.getPerpage()) {
                			updateListFooderView(3);
                		}
                	} else {
                		if (commentMsgByMeAdapter.getLastFetchCount() != commentMsgByMeAdapter.getPerpage()) {
                			updateListFooderView(3);
                		}	
                	}
                    break;
                }
                
                // fetch failed
                case 2:
                	pullToRefreshComplete();
                	tryEnablePullRefresh();
                	if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
                		// On failure the footer shows the adapter's own task state, which is
                		// passed straight in as one of updateListFooderView's codes.
                		updateListFooderView(commentMsgAdapter.getFetchTaskState());
                	} else {
                		updateListFooderView(commentMsgByMeAdapter.getFetchTaskState());
                	}
                    break;
                    
                // an item was selected: slide the popup bar in
                case 0x135:
                	popupBar.setVisibility(View.VISIBLE);
                	
                	mCurSelectedItem = (MessageEx) msg.obj;
                	// A Y offset relative to the bar itself, from 1 to 0, slides the bar up from
                	// one bar height below into place over 100 ms.
                	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                	ta.setDuration(100);
                	ta.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        	popupBar.setVisibility(View.VISIBLE);
                        }
                        
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                	popupBar.startAnimation(ta);
                	break;
            }
            super.handleMessage(msg);
        }
	};

	private void registerOnClicked() {
		TextView replyMeText = (TextView) findViewById(R.id.replyme_button);
		replyMeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonReplyMe(v);
			}
		});

		TextView replyByMeText = (TextView) findViewById(R.id.replybyme_button);
		replyByMeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonReplyByMe(v);
			}
		});
		
		popupMenuSwitcher = (LinearLayout) findViewById(R.id.popup_menu_lable_layout);
		popupMenuSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the tab menu; isShownPopupMenu mirrors the menu's visibility, and
				// hidePopupMenu resets it so the next tap opens the menu again.
				if (isShownPopupMenu) {
					popupMenu.setVisibility(View.GONE);
				} else {
					popupMenu.setVisibility(View.VISIBLE);
				}
				isShownPopupMenu = !isShownPopupMenu;
			}
		});
		
		View viewPreviewButton = (View) findViewById(R.id.preview_video_button);
		viewPreviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the item taken from the last selection message; preview and reply only
				// close the tab menu and leave the popup bar visible.
				Utils.startVideoDetailActivityWithScmtid(CommentMsgTabActivity.this, mCurSelectedItem.scmtid, mCurSelectedItem.user);
				popupMenu.setVisibility(View.GONE);
			}
		});
		
		View replyButton = (View) findViewById(R.id.reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CommentMsgTabActivity.this, ForwardActivity.class);
				it.putExtra("useType", 1);
				// The reply screen gets the selected item's channel scid and its author's nick.
				it.putExtra("SCID", mCurSelectedItem.channel.scid);
				it.putExtra("reply_nick", mCurSelectedItem.user.nick);
				it.putExtra("isReplyReview", true);
				startActivity(it);
				popupMenu.setVisibility(View.GONE);
			}
		});
		
		View deleteButton = (View) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDeleteVideo();
			}
		});
		
		View cancelButton = (View) findViewById(R.id.popbar_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverse of the slide-in: an offset from 0 to 1 moves the bar down out of view,
				// and it is set GONE only when the animation ends, so it stays visible while
				// moving.
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
				ta.setDuration(100);
				ta.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    	popupBar.setVisibility(View.VISIBLE);
                    }
                    
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    public void onAnimationEnd(Animation animation) {
                    	popupBar.setVisibility(View.GONE);
                    }
                });
				popupBar.startAnimation(ta);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// The footer is reset to loading and both adapters are emptied before they refetch, so
		// neither list keeps its old rows while the new results travel back through mainHandler.
		if (isForceRefresh) {
			updateListFooderView(1);
			commentMsgAdapter.clear();
			commentMsgAdapter.forceRefresh();
			
			commentMsgByMeAdapter.clear();
			commentMsgByMeAdapter.forceRefresh();
			isForceRefresh = false;
		}
		super.onResume();
	}
	
	public void tipDeleteVideo() {
		new AlertDialog.Builder(this.getParent().getParent())
		.setMessage(getString(R.string.dialog_msg_delete_video))
		.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	// The task is created only after confirmation, so it captures whatever item is
		    	// selected at that moment.
		    	new RemoveReviewTask().execute();
		    }
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    }
		})     
		.setCancelable(false)
		.show();
	}
	
	public void hidePopupMenu() {
		popupMenu.setVisibility(View.GONE);
		isShownPopupMenu = false;
	}
	
	public void onButtonReplyMe(View view) {		
		replyByMeButton.setTextColor(Color.parseColor("#ffffff"));
		replyByMeButton.setBackgroundResource(R.color.transparent);
		replyMeButton.setTextColor(Color.parseColor("#000000"));
		replyMeButton.setBackgroundResource(R.drawable.comment_msg_popup_menu_item_bg);
		popupMenuLable.setText(getString(R.string.lable_comment_me));
		
		hidePopupMenu();
		
		// Switching only when the type changes keeps a second tap on the current tab from doing
		// anything. The other adapter's first fetch waits until its tab is first opened, and the
		// footer then shows that adapter's state instead of the previous list's.
		if (mCurAdapterType != ADAPTER_TYPE_COMMENT) {
			listView.setAdapter(commentMsgAdapter);
			if (!commentMsgAdapter.isFetchedInitialContent()) {
				commentMsgAdapter.fetchInitialContent();
			}
			mCurAdapterType = ADAPTER_TYPE_COMMENT;
			
			updateListFooderView(commentMsgAdapter.getFetchTaskState());
		}
	}
	
	public void onButtonReplyByMe(View view) {
		replyMeButton.setTextColor(Color.parseColor("#ffffff"));
		replyMeButton.setBackgroundResource(R.color.transparent);
		replyByMeButton.setTextColor(Color.parseColor("#000000"));
		replyByMeButton.setBackgroundResource(R.drawable.comment_msg_popup_menu_item_bg);
		popupMenuLable.setText(getString(R.string.lable_comment_by_me));
		
		hidePopupMenu();
		
		// Mirrors onButtonReplyMe for the second adapter, including the lazy first fetch.
		if (mCurAdapterType != ADAPTER_TYPE_COMMENT_BY_ME) {
			listView.setAdapter(commentMsgByMeAdapter);
			if (!commentMsgByMeAdapter.isFetchedInitialContent()) {
				commentMsgByMeAdapter.fetchInitialContent();
			}
			mCurAdapterType = ADAPTER_TYPE_COMMENT_BY_ME;
			
			updateListFooderView(commentMsgByMeAdapter.getFetchTaskState());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled by the hosting activity, when there is one.
		if (super.getParent() != null) {
			super.getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onRefresh() {
		MessageTabActivity.msgTabInstance.hideMsgPopupView(1);
		// A pull while the current adapter is already fetching is ended at once. Otherwise the
		// footer is detached during the reload, and pullToRefreshComplete reattaches it when the
		// result message arrives.
		if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
			if (!commentMsgAdapter.fetchingContent()) {
				commentMsgAdapter.forceRefresh();
				isRefresh = true;
				listView.removeFooterView(fooderView);
			} else {
				mPullToRefreshView.onRefreshComplete();
			}
		} else {
			if (!commentMsgByMeAdapter.fetchingContent()) {
				commentMsgByMeAdapter.forceRefresh();
				isRefresh = true;
				listView.removeFooterView(fooderView);
			} else {
				mPullToRefreshView.onRefreshComplete();
			}
		}
	}
	
	private void pullToRefreshComplete() {
		// Acts only after a pull refresh: it reattaches the footer and shows the current adapter's
		// task state, which mainHandler may then replace with the all-loaded state.
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			
			listView.addFooterView(fooderView);
			if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
				updateListFooderView(commentMsgAdapter.getFetchTaskState());
			} else {
				updateListFooderView(commentMsgByMeAdapter.getFetchTaskState());
			}
		}
	}
	
	private void tryEnablePullRefresh() {
		if (bIsFirsetFatchTask) {
			mPullToRefreshView.setPullToRefreshEnable(true);
			bIsFirsetFatchTask = false;
		}
	}

	@Override
	public void onAutoFetchContent() {
		if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
			// Appends the next page only when the previous fetch filled a whole page, for example
			// 20 of 20, and no fetch is running; after a short page, reaching the list end does
			// nothing.
			if (commentMsgAdapter.getLastFetchCount() == commentMsgAdapter.getPerpage() && !commentMsgAdapter.fetchingContent()) {
				// Ends any pull gesture still shown before the append begins.
				mPullToRefreshView.onRefreshComplete();
				updateListFooderView(1);
				commentMsgAdapter.appendMoreContent();
			}
		} else {
			if (commentMsgByMeAdapter.getLastFetchCount() == commentMsgByMeAdapter.getPerpage() && !commentMsgByMeAdapter.fetchingContent()) {
				mPullToRefreshView.onRefreshComplete();
				updateListFooderView(1);
				commentMsgByMeAdapter.appendMoreContent();
			}	
		}
	}
	
	// 1 = loading, 2 = loading failed, 3 = everything loaded
	private void updateListFooderView(int progressBarState) {
		// Looked up on each call; codes other than 1, 2 or 3 leave the footer unchanged.
		ProgressBar progressbar = (ProgressBar)fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView)fooderView.findViewById(R.id.text_view);

        switch (progressBarState) {
        case 1:
            progressbar.setVisibility(View.VISIBLE);	
            textView.setText(getString(R.string.progressbar_message_loading));
            break;
        case 2:
            progressbar.setVisibility(View.GONE);
            textView.setText(getString(R.string.progressbar_message_loading_failed));
            break;
        case 3:
            progressbar.setVisibility(View.GONE);
            textView.setText(getString(R.string.progressbar_message_load_all));
            break;
        }
	}
	
	private class RemoveReviewTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * onPostExecute removes this same object from whichever adapter is current when the task
		 * finishes, and only when the service reports success.
		 */
		private final MessageEx item = mCurSelectedItem;
		
		@Override
		protected Boolean doInBackground(Void... args) {
			VideoApplication application = VideoApplication.getInstance();
			// Runs off the main thread and uses the item captured when the task was created.
			boolean success = application.httpService.removeComment(item.scmtid, application.user.token);
			return success;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress dialog covers the request; onPostExecute dismisses it on both outcomes.
			progressDlg.show();
		}
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);

	    	progressDlg.dismiss();
			if (result) {
				if (mCurAdapterType == ADAPTER_TYPE_COMMENT) {
					commentMsgAdapter.remove(item);
				} else {
					commentMsgByMeAdapter.remove(item);
				}
				
				// Hides the popup bar without the slide-out animation once the item is gone.
				popupBar.setVisibility(View.GONE);
				
		    	Toast.makeText(getParent().getParent(), getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
	    	} else {
	    		Toast.makeText(getParent().getParent(), getString(R.string.operation_error), Toast.LENGTH_SHORT).show();
	    	}
	    }
	}
}

/*
 * Shows an event's web page in a WebView and lets the user join it with a video, either recorded
 * by the camera or picked from storage. onCreate builds the page URL from the intent extras and
 * the signed-in user, then loads it. The join button requires sign-in and starts CameraActivity;
 * each returned URI is resolved to a file path in onActivityResult. ImportVideoTask then imports
 * that file in the background and opens RecordPreviewActivity with the resulting guid. A static
 * field points to the live instance until finish() clears it.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActionsDetailActivity extends YixiaBaseActivity implements OnClickListener{

	private TextView joinActionsTextView;
	public ProgressDialog progressDialog;
	private WebView webView;
	private RelativeLayout loadingLayout;
	private String actionsId;
	private String activityTitle;
	private String topic;
	private String loadUrl;
	private int type;
	/**
	 * Points to the running instance from onCreate until finish(), so other code can reach this
	 * screen.
	 */
	public static ActionsDetailActivity actionsDetailActivity;
	private LinearLayout popupMenu;
	private ImportVideoTask importVideoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actions_detail_activity);
		actionsDetailActivity = this;
		popupMenu = (LinearLayout) this.findViewById(R.id.camera_popup_bar_layout);
		actionsId = getIntent().getStringExtra("id");
		activityTitle = getIntent().getStringExtra("title");
		topic = getIntent().getStringExtra("topic");
		// Type 0 means a page keyed by the user's Sina Weibo id; any other value, including the
		// default 1, means a topic page carrying the event id and the user's token.
		type = getIntent().getIntExtra("type", 1);
		loadUrl = getIntent().getStringExtra("url");
		initListener();
		if(type==0) {
			if(VideoApplication.getInstance().user!=null && StringUtil.isNotEmpty(VideoApplication.getInstance().user.sinaWeiboId)) {
				loadUrl = loadUrl+"/"+VideoApplication.getInstance().user.sinaWeiboId;
			}
		}else {
			if(VideoApplication.getInstance().user!=null) {
				// The random number at the end makes each load's URL differ, for example
				// "…?stpid=42||tok&0.73".
				loadUrl = loadUrl+"?stpid="+actionsId+"||"+VideoApplication.getInstance().user.token+"&"+Math.random();
			}
		}
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingview);
		joinActionsTextView = (TextView) findViewById(R.id.join_actions);
		joinActionsTextView.setOnClickListener(this);
	
		webView = (WebView) findViewById(R.id.wv);
		webView.setWebViewClient(new OnWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(false);// 不启用缓存
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);// 启用插件
		webSettings.setJavaScriptEnabled(true);

		// 适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(loadUrl);
	}
	

	/**
	 * The topic is stored for sharing before recording starts; the result returns under request
	 * code 6 and is handled in onActivityResult.
	 */
	public void onButtonClickedCamera(View view) {	
		Utils.forceSetupTopicForShare(true, topic);
		startActivityForResult(new Intent(this, CameraActivity.class).
				putExtra("videoMode", 2),
				6);
		hidePopupMenu();
	}
	

	private void hidePopupMenu() {
	}


	/**
	 * Opens a system picker for any video type; the result comes back under request code 0.
	 */
	public void onButtonClickedLocal(View view) {
		Intent intent = new Intent();
		intent.setType("video/*"); 
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
		Utils.forceSetupTopicForShare(true, topic);
		hidePopupMenu();
	}
	
	public void onButtonClickedCancel(View view) {
		hidePopupMenu();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YixiaLog.systemErr("actiondetail requestCode "+requestCode+",resultCode "+resultCode);
		// A break inside a nested check leaves the whole switch, so an invalid pick shows a toast
		// and starts no import.
		switch (requestCode) {
		case 0:
			if(resultCode==RESULT_OK) {
				if(data!=null) {
					Uri uri = data.getData();
					String path = null;
					if (uri != null) {
						//支持第三方导入工具
						if(uri.toString().substring(0, uri.toString().indexOf("/")).indexOf("file")!=-1) { 
							// File URIs: only names whose last dot-separated part is mp4 or 3gp
							// (any letter case) are accepted.
							String temp = uri.toString();
							String[] strings = temp.split("[.]");
							if(strings!=null && strings.length>0) {
								if(strings[strings.length-1].equalsIgnoreCase("mp4") || strings[strings.length-1].equalsIgnoreCase("3gp") ) {
									path = temp.substring(temp.indexOf("file")+7, temp.length());	
									try {
										path = URLDecoder.decode(path,"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}else {
									DialogUtil.toast(this, getString(R.string.import_file_only_video));
									break;
								}
							}else {
								DialogUtil.toast(this, getString(R.string.import_file_only_video));
								break;
							}
							//支持原生系统导入工具
						}else {
							// Content URIs: the MIME type comes from the cursor column if present,
							// otherwise from the resolver, and must contain "video".
							Cursor cursor = getContentResolver().query(uri, null, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								//如果不是视频就退出
								int file_type = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);      
								String type = file_type > -1 ? cursor.getString(file_type) : getContentResolver().getType(uri);									
								if(type==null || type.indexOf("video")==-1) {										
									DialogUtil.toast(this, getString(R.string.import_file_only_video));
									cursor.close();
									break;
								}
								// Without a DATA column the provider gives no file path, so the
								// user is asked to use another picker.
								int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
								if(column_index>-1) {
									if(cursor.getString(column_index)!=null) {
										path = cursor.getString(column_index);
									}
								}else {
									DialogUtil.toast(this, getString(R.string.change_import_tool));
									path = null;
								}
								cursor.close();
								
							}
						}						
						// An import starts only once a path was found; the request code travels
						// with the task to choose the preview mode.
						if(path!=null) {
							importVideoTask = new ImportVideoTask(requestCode);
							importVideoTask.execute(path);
						}
					}
				}
			}
			break;
		// Camera results are resolved only through the content provider; for a file-scheme URI the
		// path stays null and nothing is imported.
		case 6:
			//拍摄的短视频页面跳转
			if(resultCode==RESULT_OK) {
				if(data!=null) {
					Uri uri = data.getData();
					String path = null;
					if (uri != null) {
						//不是文件路径时从内容提供者查询
						if(uri.toString().substring(0, uri.toString().indexOf("/")).indexOf("file")==-1) { 
							Cursor cursor = getContentResolver().query(uri, null, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								//如果不是视频就退出
								int file_type = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);      
								String type = file_type > -1 ? cursor.getString(file_type) : getContentResolver().getType(uri);									
								if(type==null || type.indexOf("video")==-1) {										
									DialogUtil.toast(this, getString(R.string.import_file_only_video));
									cursor.close();
									break;
								}
								int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
								if(column_index>-1) {
									if(cursor.getString(column_index)!=null) {
										path = cursor.getString(column_index);
									}
								}else {
									DialogUtil.toast(this, getString(R.string.change_import_tool));
									path = null;
								}
								cursor.close();
							}
						}						
						if(path!=null) {
							importVideoTask = new ImportVideoTask(requestCode);
							importVideoTask.execute(path);
						}
					}
				}
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Imports the chosen video file off the main thread and opens the preview screen with the guid
	 * it returns.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {

		/**
		 * The request code the file came from: 6 for camera, anything else for a picked file.
		 */
		private int type;
		protected String doInBackground(String... params) {

			String guid = null;
			YixiaLog.systemErr("videoApplication.utilityAdapter "+videoApplication.utilityAdapter);
			if(params!=null && params.length>0) {
				if(StringUtil.isNotEmpty(params[0])) {
					File file = new File(params[0]);
					if(file.exists()) {
						// Importing is attempted only for a non-empty path naming an existing
						// file; otherwise the task yields null.
						guid = VideoApplication.getInstance().utilityAdapter.ImportFile(params[0]);
					}
				}		
			}
			return guid;
		}
		
		public ImportVideoTask(int type) {
			this.type = type;
		}
		
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * The dialog is shown only if progressDialog has been set.
		 */
		protected void onPreExecute() {
			popupMenu.post(new Runnable() {
				
				public void run() {
					if(progressDialog!=null) {
						progressDialog.show();;
					}
				}
			});
			super.onPreExecute();
		}
		
		/**
		 * The dialog is dismissed whether or not the import worked.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			popupMenu.post(new Runnable() {
				
				public void run() {
					if(progressDialog!=null) {
						progressDialog.dismiss();;
					}
				}
			});
			// The guid is kept on the application as the current video before the preview starts.
			if(result!=null) {
				VideoApplication videoAppliction = VideoApplication.getInstance();
				videoAppliction.mCurLiveGuid = result;
				// Camera imports open the preview in camera mode under request 6; picked files
				// open it in import mode under request 1.
				if(type==6) {
					Intent it = new Intent();
					it.setClass(ActionsDetailActivity.this, RecordPreviewActivity.class);
					it.putExtra("guid", videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra("videoType",RecordPreviewActivity.VIDEO_TYPE_CAMERA);
					startActivityForResult(it, 6);
				}else {
					Intent it = new Intent();
					it.setClass(ActionsDetailActivity.this, RecordPreviewActivity.class);
					it.putExtra("guid", videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra("videoType",RecordPreviewActivity.VIDEO_TYPE_IMPORT);
					startActivityForResult(it, 1);
				}
			}else {
				DialogUtil.toast(ActionsDetailActivity.this, getString(R.string.video_not_exist));
			}
			
		}

	}

	
	public void initApplication() {
		videoApplication = VideoApplication.getInstance();
	}
	
	/**
	 * Reads the topic field, so it must run after onCreate has loaded the extras; it shows the
	 * topic as the page title and turns the menu button into a back button.
	 */
	public void initListener() {
		ImageView qa_bar_menu = (ImageView) findViewById(R.id.qa_bar_menu);
		qa_bar_menu.setImageResource(R.drawable.icon_back_new);
		qa_bar_menu.setVisibility(View.VISIBLE);
		qa_bar_menu.setOnClickListener(this);
		TextView page_title_text = (TextView) findViewById(R.id.page_title_text);
		page_title_text.setText(topic);
		page_title_text.setVisibility(View.VISIBLE);
	}
	
	private class OnWebViewClient extends WebViewClient {

		/**
		 * The loading overlay stays visible until the first page load completes.
		 */
		public void onPageFinished(WebView view, String url) {
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_actions:
			// Recording starts only when the sign-in check passes.
			if(Utils.checkSigninStateAndTip(this)) {
				onButtonClickedCamera(v);
			}
			break;
		case R.id.qa_bar_menu:
			finish();
			break;
		default:
			break;
		}
	}


	private void showPopWindow() {
		popupMenu.setVisibility(View.VISIBLE);
		// Slides the popup up from one full height of itself below its final place to its final
		// place, over 100 ms.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				popupMenu.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		popupMenu.startAnimation(anim);
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session start and end to the analytics agent in step with the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	public void onBackPressed() {
		// Back first steps through the WebView's history and closes the screen only when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	public void finish() {
		// Clears the static reference so it stops pointing at a finished activity.
		actionsDetailActivity = null;
		super.finish();
	}
}

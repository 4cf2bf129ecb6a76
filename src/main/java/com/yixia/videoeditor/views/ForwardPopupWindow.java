/*
 * A share popup for one Video. Each button dismisses the window and sends the video to Weibo, to
 * one of two FeedUtils send methods, or to the Tencent or Renren forward screen. If the matching
 * account flag on the application's user is false, an authorization step comes first. For Weibo,
 * loginForSina runs SSO, and AuthDialogListener.onComplete saves the token and starts
 * UploadSinaTokenAsync. That task binds the token through httpService, copies the account fields
 * into preferences and the user, and opens the forward screen. The hosting Activity must pass its
 * onActivityResult to this class so the authorization results arrive.
 */
package com.yixia.videoeditor.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.utils.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ForwardPopupWindow extends PopupWindow implements View.OnClickListener {

    private View popView;
    private VideoApplication videoApplication;
    private Context context;
    private UploadSinaTokenAsync uploadSinaTokenAsync;
    private String token;
    private String refresh_token;
    private String expires_in;
	private  SsoHandler mSsoHandler;
    private User mUser;
    private ProgressDialog progressDlg;
    public final static int request_code_tencent_weibo = 1;
    public final static int request_code_renren = 2;
    /**
     * Static, so the token read or created by one popup is seen by every instance.
     */
    public static Oauth2AccessToken accessToken;
    private Weibo mWeibo;

    private Video video;
	private FeedUtils feedUtils = null;

    /**
     * The Context must be an Activity, because it is cast to Activity here and in loginForSina,
     * onClick and reqVideoMsg.
     */
    public ForwardPopupWindow(Context c, Video video) {
        super(c);
        feedUtils = new FeedUtils((Activity)c);
        context = c;
        this.video = video;
        videoApplication = VideoApplication.getInstance();

        popView = LayoutInflater.from(c).inflate(com.yixia.videoeditor.sina.R.layout.forward_pop_view, null);

        setContentView(popView);
        setWidth(videoApplication.width);
        // Height scales with width at 490/480. Example: a width of 720 gives 720 * 490 / 480 =
        // 735.
        setHeight(videoApplication.width * 490 / 480);
        
        setBackgroundDrawable(c.getResources().getDrawable(com.yixia.videoeditor.sina.R.drawable.forward_pop_window_bg));
        mWeibo = Weibo.getInstance(Constants.getSinaConsumerKey(), "http://www.videoapp.example", "");
		try {
			// This only loads and initializes the SSO handler class by name, and a missing class
			// is ignored.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
	    } catch (ClassNotFoundException e) {
	    }
        mUser = videoApplication.user;
  		progressDlg = new ProgressDialog(context);
  		progressDlg.setMessage(context.getString(com.yixia.videoeditor.sina.R.string.progessbar_toast_opeateing));
  		progressDlg.setCancelable(false);
  		accessToken = AccessTokenKeeper.readAccessToken(context);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // ACTION_OUTSIDE only reaches this interceptor because the window is outside-touchable.
        // Other events return false and go on to the popup as usual.
        this.setTouchInterceptor(new View.OnTouchListener() {//监控手势焦点是否在弹出框外
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YixiaLog.systemErr("event "+event.getAction());
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ForwardPopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Without an scid no button gets a listener, so even the cancel button does nothing.
        if(!StringUtil.isEmpty(video.scid)) {
            popView.findViewById(R.id.cancel_button).setOnClickListener(this);
            popView.findViewById(R.id.sina_weibo_button).setOnClickListener(this);
            popView.findViewById(R.id.tencent_weibo_button).setOnClickListener(this);
			popView.findViewById(R.id.renren_button).setOnClickListener(this);
			popView.findViewById(R.id.weixin_button).setOnClickListener(this);
            popView.findViewById(R.id.weixin_friends_button).setOnClickListener(this);
        }
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    protected void loginForSina() {
        // The handler is kept in a field so onActivityResult can pass the SSO result back to it.
        mSsoHandler =  new SsoHandler((Activity) context, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());

    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // These request codes match the startActivityForResult calls in onClick. A successful
            // login then goes to the same forward screen (kinds 2 and 3) that an already-linked
            // user reaches directly.
            case request_code_tencent_weibo:
                if (resultCode == Activity.RESULT_OK) {
    				Utils.startForwardActivity(context, video.scid, 2);
                }
                break;
            case request_code_renren:
                if (resultCode == Activity.RESULT_OK) {
    				Utils.startForwardActivity(context, video.scid, 3);
                }
                break;
            default:
                break;
        }
        //SSO 授权回调
		//mSsoHandler可能为null，所以先判空
		if (mSsoHandler != null) mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so every button closes the popup; the cancel button does nothing
        // more and falls to default.
        dismiss();
        switch (v.getId()) {
            case R.id.sina_weibo_button://新浪微博分享
            	// An unlinked Weibo account goes through SSO and token binding. A linked one
            	// shares at once through reqVideoMsg.
            	if(!videoApplication.user.isSina) {
            		loginForSina();
            	}else {
            		reqVideoMsg(video);
                }
                break;
            case R.id.weixin_button://微信好友
				feedUtils.sendWXPic(video, context);
                break;
            case R.id.weixin_friends_button://微信朋友圈
               	feedUtils.sendWXPicForFriends(video, context);
                break;
            case R.id.tencent_weibo_button://腾讯微博
            	if(!videoApplication.user.isQq) {
                    Intent intent = new Intent(context, TencentOauthSns.class);
                    ((Activity) context).startActivityForResult(intent, request_code_tencent_weibo);
                }else {
    				Utils.startForwardActivity(v.getContext(), video.scid, 2);
                }
                break;
            case R.id.renren_button://人人网
            	if(!videoApplication.user.isRenRen) {
                    Intent intent = new Intent(context, RenrenOauthSns.class);
                    ((Activity) context).startActivityForResult(intent, request_code_renren);
                }else {
    				Utils.startForwardActivity(v.getContext(), video.scid, 3);
                }
                break;
            default:
                break;
        }
    }

	public void sendVideoForSinaWeibo() {
	}
   
    private class UploadSinaTokenAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDlg.show();
        	super.onPreExecute();
        }    
        @Override
        protected void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
        	if(progressDlg!=null){
        		progressDlg.dismiss();
        	}
            if (result) {
                // Without a user token the bind result cannot be kept, and the user is asked to
                // log in again.
                if (mUser.token == null) {//还没登录
                    DialogUtil.toast(context, context.getString(R.string.login_retry));
                } else {
        			YixiaLog.systemErr("expired_time is "+expires_in);
        			YixiaLog.systemErr("accessToken.getExpiresTime() is "+accessToken.getExpiresTime());
    				if(accessToken != null){//保存授权失效的时间
						// The token is saved as a key whose value is the expiry time in
						// milliseconds, and the main tab's expiry dialog receives the same time.
						Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), token, accessToken.getExpiresTime());
						if(MainTabActivity.mainTabActivity != null)
							MainTabActivity.mainTabActivity.expiredDialog(accessToken.getExpiresTime());
    				}
                    // Each Weibo field is written to the USERINFO preferences and to the shared
                    // application user, so it survives a restart and is visible at once.
                    Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), 
    						User.TOKEN.SINA_USERNAME.toString(), 
    						mUser.sinaUsername);
    				videoApplication.user.sinaUsername = mUser.sinaUsername;
    				
    				Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), 
    						User.TOKEN.SINA_TOKEN.toString(), 
    						mUser.sinaToken);
    				videoApplication.user.sinaToken = mUser.sinaToken;
    				
    				Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), 
    						User.TOKEN.SINA_WEIBOID.toString(), 
    						mUser.sinaWeiboId);
    				videoApplication.user.sinaWeiboId = mUser.sinaWeiboId;
    				
    				Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), 
    						User.TOKEN.SINA_TOKEN_SECRET.toString(), 
    						mUser.sinaTokenSecret);
    				videoApplication.user.sinaTokenSecret = mUser.sinaTokenSecret;
    				
    				Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(), 
    						User.TOKEN.ISBUILD_SINA.toString(), 
    						true+"");	
    				videoApplication.user.isSina = true;
				Utils.startForwardActivity(context,video.scid, 1);
            }
        }
    }        
      @Override
      protected Boolean doInBackground(String... params) {
      	// Parameters are token, refresh token and expiry time in milliseconds, the order
      	// onComplete uses; mUser is passed in and its Weibo fields are read in onPostExecute.
      	return videoApplication.httpService.bindSinaToken(params[0],params[1], params[2], videoApplication.user.token, mUser);
      }  
  }
    
    class AuthDialogListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            token = values.getString("access_token");
            refresh_token=values.getString("refresh_token");
            expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token,expires_in);
            // An invalid session ends here with no message and no upload.
            if (accessToken.isSessionValid()) {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(accessToken.getExpiresTime()));
                YixiaLog.systemErr("认证成功: \r\nexpires_in: "+expires_in+"\r\n有效期："+date+" \r\naccessToken.getExpiresTime() "+accessToken.getExpiresTime());
				
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
			    } catch (ClassNotFoundException e) {
			    }
				AccessTokenKeeper.keepAccessToken(context, accessToken);
              //上传新浪微博的授权
                uploadSinaTokenAsync = new UploadSinaTokenAsync();
    			// The third parameter is the absolute expiry time in milliseconds, turned into a
    			// string.
    			uploadSinaTokenAsync.execute(new String[]{token,refresh_token,accessToken.getExpiresTime()+""});
            } 
        }
        
        @Override
        public void onError(WeiboDialogError e) {
        	Toast.makeText(context, 
                    "授权错误，请重新尝试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        	Toast.makeText(context, 
                    "授权取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText(context, 
                    "授权错误，请重新尝试", Toast.LENGTH_SHORT).show();
        }
    }

	private void reqVideoMsg(Video video){
		Bitmap b =videoApplication.loadVideoImageReturnBitmap((Activity) context, video.middlePic, null, false);
		// If the thumbnail can't be loaded, the app icon's bitmap is used, so the share always
		// carries an image.
		if(b==null){
			Drawable d =  context.getResources().getDrawable(R.drawable.icon);  
			b = ((BitmapDrawable)d).getBitmap();
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getVideoObj(b,video);
		
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id of the request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// The request goes through the static FeedActivity.feedActivity, not this popup's own
		// context.
		Boolean v = videoApplication.getWeiboAPI().sendRequest(FeedActivity.feedActivity, request);
		YixiaLog.systemErr("weibo is "+v);
	}
	
	private VideoObject getVideoObj(Bitmap b,Video video){
		VideoObject mediaObject = new VideoObject();
		mediaObject.identify = Util.generateId();
		mediaObject.title = video.title;
		// The description is the uploader label followed by the owner's nick.
		mediaObject.description = "上传者："+video.ownerUser.nick;
		mediaObject.setThumbImage(b);
		mediaObject.actionUrl = video.getVideoPlayHtml();
		mediaObject.dataUrl = video.getVideoPlayUrl();
		// The normal and HD data URLs both come from getVideoPlayUrl.
		mediaObject.dataHdUrl = video.getVideoPlayUrl();
		mediaObject.duration = video.timeLength;
		return mediaObject;
	}
}

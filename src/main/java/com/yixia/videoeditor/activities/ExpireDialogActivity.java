/*
 * Shows an expiry notice for the linked account and, when the user confirms, either drops the link
 * or logs the user out. When user.unbindSinaWeibo is set, OK clears the in-memory account fields,
 * starts UnBuildAccount to tell the server, removes the stored keys and records the unbind flag in
 * shared preferences; otherwise it logs out and opens the login screen. Either path finishes the
 * activity, and Back does nothing, so OK is the only way out.
 */
package com.yixia.videoeditor.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

public class ExpireDialogActivity extends YixiaBaseActivity {
    private Bitmap bitmap;
    private VideoApplication videoApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_dialog_activity);
		videoApplication = VideoApplication.getInstance();
		
		TextView textView = (TextView)findViewById(R.id.textview);
		// The same flag picks both the message text here and the branch taken on OK.
		if (VideoApplication.getInstance().user.unbindSinaWeibo)
		{
		    textView.setText(R.string.sina_bind_expired_hint);
		}
		else
		    textView.setText(R.string.sina_expired_hint);
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
			    if (VideoApplication.getInstance().user.unbindSinaWeibo)
			    {
                    VideoApplication.getInstance().user.isSina = false;
                    VideoApplication.getInstance().user.sinaToken = null;
                    VideoApplication.getInstance().user.sinaUsername = null;
                    videoApplication.clearSinaAccount();
                    // sinaUsers may be null, so it is cleared only when present.
                    if (videoApplication.sinaUsers != null)
                        videoApplication.sinaUsers.clear();
                    
                    // The request sends the app's own user token, not the linked-account token
                    // cleared just above, so clearing first does not affect it.
                    new UnBuildAccount().execute();
                    
                    
                    Utils.removeSharePreference(v.getContext(), 
                            User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_SINA.toString());
                    Utils.removeSharePreference(v.getContext(), 
                            User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN.toString());
                    Utils.removeSharePreference(v.getContext(), 
                            User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString());
                    // Keeps the unbind flag set in preferences after the linked-account keys above
                    // are removed.
                    Utils.putSharePreference(v.getContext(), 
                            User.TOKEN.USERINFO.toString(), 
                            User.TOKEN.UNBINDSINAWEIBO.toString(), 
                            true);
                    
                    
                    
			    }else{
	                VideoApplication.getInstance().logout();   
	                Utils.startLoginActivityForTop(v.getContext());
			    }
				finish();	
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// back is ignored; the dialog must be confirmed
	}
	
	private class UnBuildAccount extends AsyncTask<Void, Void, Boolean> {
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        if (result)
	        {
	            
	        }
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
            // Runs off the main thread and returns the service's boolean result for the unbind
            // call.
            boolean result = VideoApplication.getInstance().httpService.unbindSina(VideoApplication.getInstance().user.token);
	        return result;
	    }
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}

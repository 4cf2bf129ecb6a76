/*
 * Screen for binding and unbinding the user's Sina, Tencent and Renren accounts. initListener
 * paints each row from the shared application User and runs on every resume. Tapping a row either
 * starts that network's sign-in or, when the account is already bound, asks for confirmation. A
 * confirmed unbind travels as a message to mainHandler, which shows a progress dialog and runs
 * UnBuildAccount, whose result resets the row and the application's stored account. Sign-in
 * results come back through onActivityResult and, for Sina, through onCallbackResult.
 */
package com.yixia.videoeditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.activities.SignInBaseActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ToggleButtonLand;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

public class AccoutBuildActivity extends SignInBaseActivity implements View.OnClickListener,
        ToggleButtonLand.OnToggleChangedListener {

    /**
     * Read from the "RequestFrom" extra only when the launching intent carries extras, so it stays
     * -1 otherwise; a bundle without that key yields 0.
     */
    private int mRequestFrom = -1;
    /**
     * Set to the most recent instance in onCreate; UnBuildAccount uses it as the Context when
     * removing stored friend lists.
     */
    public static AccoutBuildActivity accoutBuild = null;

    /**
     * Points at the application's user, taken in initApplication and again in onCallbackResult;
     * onActivityResult reads the Sina name from it.
     */
    private User mUser;
    private static VideoApplication videoApplication = null;
    private static UtilityAdapter utilityAdapter = null;

    private TextView sina_account;
    private TextView tencent_account;
    private TextView renren_account;
    private ImageView sinaLogo;
    private ImageView tencentLogo;
    private ImageView renrenLogo;

    private ProgressDialog dlgDialog = null;

    /**
     * Message code sent by the unbind confirmation dialog and handled by mainHandler.
     */
    private static final int UNBUILD_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        Bundle bundle = it.getExtras();

        if (bundle != null) {
            mRequestFrom = bundle.getInt("RequestFrom");
        }
        setContentView(R.layout.accout_build);
        // The header's menu icon is reused as a back button; it only calls finish(), which plays
        // the slide-out transition.
        ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setImageResource(R.drawable.icon_back_new);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sinaLogo = (ImageView) findViewById(R.id.sina_bind_icon);
        tencentLogo = (ImageView) findViewById(R.id.tencent_bind_icon);
        renrenLogo = (ImageView) findViewById(R.id.renren_bind_icon);
        // Must run here because initListener, called from onResume, dereferences videoApplication.
        initApplication();
        accoutBuild = this;
        setWindowTitle();

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setVisibility(View.GONE);

        sina_account = (TextView) findViewById(R.id.sina_account);
        tencent_account = (TextView) findViewById(R.id.tencent_account);
        renren_account = (TextView) findViewById(R.id.renren_account);
    }

    @Override
    protected void onResume() {
        // Repainting the rows on each resume picks up binding changes made while another screen,
        // such as an OAuth activity, was in front.
        initListener();
        super.onResume();

    }

    /**
     * The two static fields outlive this instance and are overwritten by each new one.
     */
    public void initApplication() {
        videoApplication = (VideoApplication) getApplication();
        utilityAdapter = videoApplication.utilityAdapter;
        mUser = videoApplication.user;
    }

    /**
     * Makes this activity the click listener of the three rows and paints each row from
     * videoApplication.user. For Sina, no user, an unbound account or a bound account without a
     * stored name all give the "not bound" text in gray with the off logo; a bound account with a
     * name shows the name in the highlight colour with the on logo.
     */
    public void initListener() {

        View sinaView = (View) findViewById(R.id.accout_build_sina);
        sinaView.setOnClickListener(this);
        if (videoApplication.user == null || !videoApplication.user.isSina) {
            sinaLogo.setBackgroundResource(R.drawable.sharing_sina_off);
            sina_account.setText(R.string.location_not_bind);
            sina_account.setTextColor(getResources().getColor(R.color.gray_recommend));

        } else {
            if (StringUtil.isNotEmpty(videoApplication.user.sinaUsername)) {
                sina_account.setText(videoApplication.user.sinaUsername);
                sina_account.setTextColor(Color.parseColor("#269649"));
                sinaLogo.setBackgroundResource(R.drawable.sharing_sina_on);
            } else {
                sinaLogo.setBackgroundResource(R.drawable.sharing_sina_off);
                sina_account.setText(R.string.location_not_bind);
                sina_account.setTextColor(getResources().getColor(R.color.gray_recommend));
            }
        }

        // The Tencent row is touched only when the user is bound; otherwise its text, colour and
        // logo keep their layout defaults or an earlier paint. A bound account without a name
        // changes only the logo, to off.
        View tencentView = (View) findViewById(R.id.accout_build_tencent);
        tencentView.setOnClickListener(this);
        if (videoApplication.user != null && videoApplication.user.isQq) {
            if (StringUtil.isNotEmpty(videoApplication.user.tencentUsername)) {
                tencent_account.setText(videoApplication.user.tencentUsername);
                tencent_account.setTextColor(Color.parseColor("#269649"));
                tencentLogo.setBackgroundResource(R.drawable.sharing_tencent_on);
            } else {
                tencentLogo.setBackgroundResource(R.drawable.sharing_tencent_off);
            }
        }

        View renrenView = (View) findViewById(R.id.accout_build_renren);
        renrenView.setOnClickListener(this);

        // A bound Renren account always gets the on logo and the highlight colour, even with an
        // empty name, in which case the text is cleared.
        if (videoApplication.user != null && videoApplication.user.isRenRen) {
            renren_account.setTextColor(Color.parseColor("#269649"));
            renrenLogo.setBackgroundResource(R.drawable.sharing_renren_on);
            if (StringUtil.isNotEmpty(videoApplication.user.renrenUsername)) {
                renren_account.setText(videoApplication.user.renrenUsername);
            } else {
                renren_account.setText("");
            }
        } else {
            renrenLogo.setBackgroundResource(R.drawable.sharing_renren_off);
        }
    }

    /**
     * Overload that starts cls with an explicit intent built from packageContext.
     */
    public void startActivity(Context packageContext, Class<?> cls) {
        Intent it = new Intent();
        it.setClass(packageContext, cls);
        startActivity(it);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this push-left pair replaces the default exit transition
        // on every finish, including the back icon's.
        overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
    }

    /**
     * Each row follows the same rule. If the user's unbind flag for that network is false, only a
     * fixed long toast is shown. If the flag is set and the account is bound, the confirmation
     * dialog opens with type 0, 1 or 2 and the id of that row's toggle. If the flag is set and the
     * account is unbound, sign-in starts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accout_build_sina:
                if (videoApplication.user.unbindSinaWeibo) {
                    if (videoApplication.user.isSina) {
                        unBuildSNSAccountTipDlg(0, R.id.accout_build_sina_btn);
                    } else {
                        // Sina sign-in goes through the inherited loginForSina, not through an
                        // activity result started here.
                        loginForSina(1);
                    }
                } else {
                    DialogUtil.toast(this, "您使用新浪微博账号登录，不能解除绑定", Toast.LENGTH_LONG);
                }
                break;
            case R.id.accout_build_tencent:
                if (videoApplication.user.unbindQWeibo) {
                    if (videoApplication.user.isQq) {
                        unBuildSNSAccountTipDlg(1, R.id.accout_build_tencent_btn);
                    } else {
                        Intent intent = new Intent(this, TencentOauthSns.class);
                        // Request codes 1 (Tencent) and 2 (Renren) are the ones onActivityResult
                        // matches.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    DialogUtil.toast(this, "您使用腾讯微博账号登录，不能解除绑定", Toast.LENGTH_LONG);
                }
                break;
            case R.id.accout_build_renren:
                if (videoApplication.user.unbindRenRen) {
                    if (videoApplication.user.isRenRen) {
                        unBuildSNSAccountTipDlg(2, R.id.accout_build_renren_btn);
                    } else {
                        Intent intent = new Intent(this, RenrenOauthSns.class);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    DialogUtil.toast(this, "您使用人人账号登录，不能解除绑定", Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:

                    DialogUtil.toast(this, getString(R.string.sns_account_success));
                    if (mUser.sinaUsername != null && mUser.sinaUsername.length() > 0) {
                        sina_account.setText(mUser.sinaUsername);
                        sina_account.setTextColor(Color.parseColor("#269649"));
                        sinaLogo.setBackgroundResource(R.drawable.sharing_sina_on);
                    }
                    break;
            }
        }
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    DialogUtil.toast(this, getString(R.string.sns_account_success));
                    if (data != null) {
                        String name = data.getStringExtra(User.TOKEN.TENCENT_USERNAME.toString());
                        if (name != null && name.length() > 0) {
                            tencent_account.setText(name);
                            tencent_account.setTextColor(Color.parseColor("#269649"));
                            tencentLogo.setBackgroundResource(R.drawable.sharing_tencent_on);
                        }
                    }
                    break;
                case RESULT_CANCELED:
                    DialogUtil.toast(this, getString(R.string.sns_error));
                    break;
            }
        }
        if (requestCode == 2) {
            switch (resultCode) {
                case RESULT_OK:
                    DialogUtil.toast(this, getString(R.string.sns_account_success));
                    // The Renren repaint depends on the application user's isRenRen flag, not on
                    // the returned intent. With an empty name the logo turns on and the text is
                    // cleared, but the colour is left as it was.
                    if (videoApplication.user.isRenRen) {
                        renrenLogo.setBackgroundResource(R.drawable.sharing_renren_on);
                        if (videoApplication.user.renrenUsername != null
                                && videoApplication.user.renrenUsername.length() > 0) {
                            renren_account.setText(videoApplication.user.renrenUsername);
                            renren_account.setTextColor(Color.parseColor("#269649"));
                        } else {
                            renren_account.setText("");
                        }
                    }
                    break;
                case RESULT_CANCELED:
                    DialogUtil.toast(this, getString(R.string.sns_error));
                    break;
            }
        }

    }

    /**
     * Shows a confirmation that can't be dismissed without a choice. type picks the network for
     * UnBuildAccount (0 Sina, 1 Tencent, 2 Renren); id names the toggle to switch back on if the
     * user declines.
     */
    private void unBuildSNSAccountTipDlg(final int type, final int id) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.unbuild_account_dlg_tips))
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msgMessage = new Message();
                        msgMessage.what = UNBUILD_ACCOUNT;
                        // The type travels in arg1 and becomes UnBuildAccount.shareType in
                        // mainHandler.
                        msgMessage.arg1 = type;
                        mainHandler.sendMessage(msgMessage);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining turns the row's toggle back on so it matches the still-bound
                        // account.
                        ToggleButtonLand button = (ToggleButtonLand) findViewById(id);
                        button.setOn();
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void toggleChanged(View v, boolean value) {
        switch (v.getId()) {
            case R.id.accout_build_sina_btn:
                break;
            case R.id.accout_build_tencent_btn:
                break;
            case R.id.accout_build_renren_btn:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setWindowTitle() {
        TextView textView = (TextView) findViewById(R.id.page_title_text);
        textView.setText(getString(R.string.activity_title_sns_build));
    }

    /**
     * Created at field initialisation on the thread that builds the activity, so handleMessage
     * runs there and may show dialogs. For UNBUILD_ACCOUNT it keeps the progress dialog in
     * dlgDialog, which UnBuildAccount.onPostExecute dismisses, then starts the task with shareType
     * taken from arg1. Other codes go only to super.
     */
    public final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNBUILD_ACCOUNT:
                    dlgDialog = new ProgressDialog(AccoutBuildActivity.this);
                    dlgDialog.setMessage(getString(R.string.unbuilding));
                    dlgDialog.show();

                    UnBuildAccount unbuilder = new UnBuildAccount();
                    unbuilder.shareType = msg.arg1;
                    unbuilder.execute();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCallbackResult(User result) {
        if (result.sinaToken != null) {
            DialogUtil.toast(this, getString(R.string.sns_account_success));

            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString(),
                    result.sinaUsername);
            videoApplication.user.sinaUsername = result.sinaUsername;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN.toString(),
                    result.sinaToken);
            videoApplication.user.sinaToken = result.sinaToken;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_WEIBOID.toString(),
                    result.sinaWeiboId);
            videoApplication.user.sinaWeiboId = result.sinaWeiboId;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN_SECRET.toString(),
                    result.sinaTokenSecret);
            videoApplication.user.sinaTokenSecret = result.sinaTokenSecret;
            // The bound flag is stored as the string "true", while the in-memory flag is a
            // boolean.
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_SINA.toString(), "true");
            videoApplication.user.isSina = true;
            mUser = videoApplication.user;

            if (mUser.sinaUsername != null && mUser.sinaUsername.length() > 0) {
                sina_account.setText(mUser.sinaUsername);
                sina_account.setTextColor(Color.parseColor("#269649"));
                sinaLogo.setBackgroundResource(R.drawable.sharing_sina_on);
            }

        } else {
            // On failure, JsonUtils.lastError is shown with duration 0 (Toast.LENGTH_SHORT) and
            // then cleared, so a later failure doesn't repeat a stale message.
            DialogUtil.toast(this, JsonUtils.lastError, 0);
            JsonUtils.lastError = null;
        }
    }

    /**
     * Sends the unbind request for shareType off the UI thread, then updates state and views in
     * onPostExecute on the UI thread.
     */
    private class UnBuildAccount extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by mainHandler before execute() to 0, 1 or 2; the same value chooses both the
         * request and the cleanup.
         */
        public int shareType = -1;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each request carries the user's login token, and the service's Boolean is returned
            // unchanged.
            Boolean b = null;
            switch (shareType) {
                case 0:
                    b = videoApplication.httpService.unbindSina(videoApplication.user.token);
                    break;
                case 1:
                    b = videoApplication.httpService.unbindQq(videoApplication.user.token);
                    break;
                case 2:
                    b = videoApplication.httpService.unbindRenren(videoApplication.user.token);
                    break;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // dlgDialog is set in mainHandler before the task starts; the check covers a task run
            // without it.
            if (dlgDialog != null) {
                dlgDialog.dismiss();
            }
            // On success, the application's account for that network is cleared and the row goes
            // back to the gray "not bound" state. For Sina and Tencent, the cached friend list is
            // also emptied and its stored search key removed, but only when that list exists;
            // Renren has no such step here.
            if (result) {
                switch (shareType) {
                    case 0:
                        videoApplication.clearSinaAccount();
                        if (videoApplication.sinaUsers != null) {
                            videoApplication.sinaUsers.clear();
                            Utils.removeSharePreference(accoutBuild, User.TOKEN.USERINFO.toString(),
                                    User.TOKEN.SEARCH_SINA_FRIENDS.toString());
                        }
                        sina_account.setText(getString(R.string.location_not_bind));
                        sina_account.setTextColor(getResources().getColor(R.color.gray_recommend));
                        sinaLogo.setBackgroundResource(R.drawable.sharing_sina_off);
                        break;
                    case 1:
                        videoApplication.clearQqAccount();
                        if (videoApplication.tencentUsers != null) {
                            videoApplication.tencentUsers.clear();
                            Utils.removeSharePreference(accoutBuild, User.TOKEN.USERINFO.toString(),
                                    User.TOKEN.SEARCH_TENCENT_FRIENDS.toString());
                        }
                        tencent_account.setText(getString(R.string.location_not_bind));
                        tencent_account.setTextColor(getResources().getColor(R.color.gray_recommend));
                        tencentLogo.setBackgroundResource(R.drawable.sharing_tencent_off);
                        break;
                    case 2:
                        videoApplication.clearRenRenAccount();
                        renren_account.setText(getString(R.string.location_not_bind));
                        renren_account.setTextColor(getResources().getColor(R.color.gray_recommend));
                        renrenLogo.setBackgroundResource(R.drawable.sharing_renren_off);
                        break;
                }
                Toast.makeText(AccoutBuildActivity.this, getString(R.string.operation_success), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(AccoutBuildActivity.this, getString(R.string.unbuild_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

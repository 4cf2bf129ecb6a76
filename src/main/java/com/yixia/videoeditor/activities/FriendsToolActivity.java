/*
 * Builds a "find friends" screen with five entries: search, may-know, interesting people, Sina and
 * Tencent. Each entry opens another activity with a push-left animation. The Sina and Tencent
 * entries first check whether the app-wide user is bound to that network. If it is,
 * SNSFriendsActivity opens with snsType 3 for Sina or 2 for Tencent. If not, a login starts, and
 * its result comes back through onActivityResult or onCallbackResult before the same friends
 * screen is opened. On every resume, a recommend bar and the two network entries are shown or
 * hidden from Version flags plus a static dismissal flag.
 */
package com.yixia.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

/**
 * 找朋友界面
 * <p/>
 * 包含五部分
 * <p/>
 * 1.找朋友
 * <p/>
 * 2.可能认识的朋友
 * <p/>
 * 3 有趣的人
 * <p/>
 * 4 新浪朋友
 * <p/>
 * 5 腾讯朋友
 *
 */
public class FriendsToolActivity extends SignInBaseActivity implements
        View.OnClickListener {

    /**
     * Extras for the SNS friends launch; each goTo method replaces it with a fresh Bundle before
     * use.
     */
    private Bundle bundle;
    /**
     * Static, so it outlives this instance: once the recommend bar is hidden it is set false, and
     * no shown code sets it true again during the process.
     */
    private static boolean isShowOnceRun = true;

    public FriendsToolActivity() {
        bundle = new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_tool_activity);
        Intent it = getIntent();
        if (it != null) {
            // This local shadows the field. A missing or 0 "isShowTitlebar" extra shows the title
            // bar and any other value hides it; with no extras the layout's default visibility
            // stays.
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                View titleBar = this.findViewById(R.id.title_bar);
                if (bundle.getInt("isShowTitlebar", 0) == 0) {
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
            }
        }
        setWindowTitle();
        // The four arrays are parallel: index i of each describes the same entry. The loop indexes
        // all of them by ids.length, so they must keep the same length and order.
        int ids[] = new int[]{R.id.search_friends_tool_button,
                R.id.maykown_tool_button,
                R.id.interesting_people_tool_button, R.id.sina_friends_tool_button,
                R.id.tencent_friends_tool_button};
        int iconIds[] = new int[]{R.drawable.network_search,
                R.drawable.icon_mayknow,
                R.drawable.icon_interesting_people, R.drawable.icon_sina,
                R.drawable.icon_tencent};
        int stringIds[] = new int[]{R.string.friend_tool_item_search,
                R.string.friend_tool_item_mayknow,
                R.string.friend_tool_item_interesting_people,
                R.string.friend_tool_item_sina,
                R.string.friend_tool_item_tencent};

        int stringIds2[] = new int[]{R.string.friend_tool_item_search_desc,
                R.string.friend_tool_item_mayknow_desc,
                R.string.friend_tool_item_interesting_people_desc,
                R.string.friend_tool_item_sina_desc,
                R.string.friend_tool_item_tencent_desc};
        for (int i = 0; i < ids.length; i++) {
            // Each entry is a layout of its own, so the children are looked up inside that entry
            // view rather than the whole window.
            View view = this.findViewById(ids[i]);
            view.setOnClickListener(this);

            TextView nameView = (TextView) view.findViewById(R.id.main_text);
            nameView.setText(this.getString(stringIds[i]));

            TextView descView = (TextView) view
                    .findViewById(R.id.secondary_text);
            descView.setText(this.getString(stringIds2[i]));

            ImageView iconView = (ImageView) view
                    .findViewById(R.id.network_icon);
            iconView.setBackgroundResource(iconIds[i]);
        }

        View view = this.findViewById(R.id.find_more_friend_by_yixia_button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the link also dismisses the bar, which clears isShowOnceRun so it stays
                // hidden on later resumes.
                Utils.openUrl(Version.getFindFriendButtonLinkUrl(),
                        FriendsToolActivity.this);
                showYixiaRecommendBar(false);
            }
        });

        ImageView closeRecommendBar = (ImageView) this
                .findViewById(R.id.close_recommend_yixia);
        closeRecommendBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYixiaRecommendBar(false);
            }
        });
    }

    /**
     * Hiding also clears the static flag that versionResume consults; showing leaves the flag
     * unchanged.
     */
    void showYixiaRecommendBar(boolean isShow) {
        View view = this.findViewById(R.id.find_more_friend_by_yixia_button);
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            isShowOnceRun = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the bar and network entries reflect the current Version flags
        // each time the screen returns to the front.
        versionResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Both overloads start the activity and then set the push-left transition;
     * overridePendingTransition must follow startActivity to apply to it.
     */
    public void startActivity(Context packageContext, Class<?> cls) {
        Intent it = new Intent();
        it.setClass(packageContext, cls);
        this.startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void startActivity(Context packageContext, Class<?> cls,
                              Bundle bundle) {
        Intent it = new Intent();
        // A null bundle launches with no extras.
        if (bundle != null)
            it.putExtras(bundle);
        it.setClass(packageContext, cls);
        this.startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 版本控制 配置文件
     */
    private void versionResume() {
        View view = this.findViewById(R.id.find_more_friend_by_yixia_button);
        // The bar is visible only when the feature flag is on and the bar has not been dismissed
        // earlier in this process.
        if (!Version.findMoreFriendInFriendTools) {
            view.setVisibility(View.GONE);
        } else {
            if (isShowOnceRun) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        // Hides the whole layout around the entry, not just the button; nothing here shows it
        // again for this instance.
        if (!Version.isSupportSNSSina) {
            View sinaLayoutView = this
                    .findViewById(R.id.sina_friends_tool_button_layout);
            sinaLayoutView.setVisibility(View.GONE);
        }
        if (!Version.isSupportSNSTencent) {
            View tencentLayoutView = this
                    .findViewById(R.id.tencent_friends_tool_button_layout);
            tencentLayoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_friends_tool_button:
                startActivity(this, SearchFriendsActivity.class);
                break;
            case R.id.maykown_tool_button:
                startActivity(this, MayKnowFriends.class);
                break;
            case R.id.interesting_people_tool_button:
                startActivity(this, InterestingPeopleActivity.class);
                break;
            case R.id.sina_friends_tool_button:
                // Unbound users are sent to the inherited Sina login with argument 1; bound users
                // go straight to the friends list.
                if (!VideoApplication.getInstance().user.isSina) {
                    loginForSina(1);
                } else {
                    goToSinaFriendsActivity();
                }
                break;
            case R.id.tencent_friends_tool_button:
                if (!VideoApplication.getInstance().user.isQq) {
                    Intent intent = new Intent(FriendsToolActivity.this,
                            TencentOauthSns.class);
                    // Request code 1 matches the Tencent branch in onActivityResult.
                    this.startActivityForResult(intent, 1);
                } else {
                    goToTencentFriendActivity();
                }
                break;
        }
    }

    private void goToSinaFriendsActivity() {
        bundle = new Bundle();
        // 3 is the snsType this class sends for Sina; the Tencent path sends 2.
        bundle.putInt("snsType", 3);
        startActivity(this, SNSFriendsActivity.class, bundle);
    }

    private void goToTencentFriendActivity() {
        bundle = new Bundle();
        bundle.putInt("snsType", 2);
        startActivity(this, SNSFriendsActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 only reacts to RESULT_OK and opens the Sina list; other result codes are
        // ignored.
        if (requestCode == 0)
            switch (resultCode) {
                case RESULT_OK:
                    goToSinaFriendsActivity();
                    break;
            }
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    goToTencentFriendActivity();
                    break;
                // A cancelled Tencent authorization is reported as an SNS error toast, and the
                // user stays on this screen.
                case RESULT_CANCELED:
                    DialogUtil.toast(FriendsToolActivity.this,
                            getString(R.string.sns_error));
                    break;
            }

        }
    }

    private void setWindowTitle() {
        TextView textView = (TextView) findViewById(R.id.header);
        textView.setText(getString(R.string.activity_title_find_friends));
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the reverse push animation on exit, after super.finish so the transition applies to
        // this close.
        overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
    }

    @Override
    protected void onCallbackResult(User result) {
        // A null sinaToken means the login failed; otherwise each credential is written to the
        // USERINFO preferences and mirrored into the in-memory user, so both later launches and
        // this session see the binding.
        if (result.sinaToken != null) {
            // token写入本地
            // 新浪用户名
            Utils.putSharePreference(this,
                    User.TOKEN.USERINFO.toString(),
                    User.TOKEN.SINA_USERNAME.toString(), result.sinaUsername);
            videoApplication.user.sinaUsername = result.sinaUsername;

            // 新浪Token
            Utils.putSharePreference(this,
                    User.TOKEN.USERINFO.toString(),
                    User.TOKEN.SINA_TOKEN.toString(), result.sinaToken);
            videoApplication.user.sinaToken = result.sinaToken;
            // 新浪WeiboId
            Utils.putSharePreference(this,
                    User.TOKEN.USERINFO.toString(),
                    User.TOKEN.SINA_WEIBOID.toString(),
                    result.sinaWeiboId);
            videoApplication.user.sinaWeiboId = result.sinaWeiboId;

            // 新浪TokenSecret
            Utils.putSharePreference(this,
                    User.TOKEN.USERINFO.toString(),
                    User.TOKEN.SINA_TOKEN_SECRET.toString(),
                    result.sinaTokenSecret);
            videoApplication.user.sinaTokenSecret = result.sinaTokenSecret;

            // 新浪是否绑定
            Utils.putSharePreference(this,
                    User.TOKEN.USERINFO.toString(),
                    User.TOKEN.ISBUILD_SINA.toString(), "true");
            // Setting isSina makes the next tap on the Sina entry skip login and open the friends
            // list directly.
            videoApplication.user.isSina = true;
            goToSinaFriendsActivity();
        } else {
            DialogUtil.toast(this, JsonUtils.lastError, 0);
            // Cleared after display so the same error is not shown again on a later failure.
            JsonUtils.lastError = null;
        }
    }


}

/*
 * Holds one account's profile, counters, login credentials and third-party binding state as a
 * mutable bean that can be serialized. Its fields are public and are read and written directly by
 * other classes, such as UserSession. init resets a chosen set of fields to empty strings, zero,
 * false or flag defaults. The copy constructor runs init first and then copies only the core
 * profile, counters and credentials, so every other field of a copy holds the init default or the
 * Java default.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
	/**
	 * Fixing the serial version lets instances serialized earlier still deserialize after fields
	 * are added or removed, as long as the types of kept fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	public String icon;
	public String nick;
	public String suid;
	public String token;
	public String url;
	public String desc = "";

	public String region;

	public int status;
	public String message;
	public int type;
	/**
	 * A newly constructed User holds 0 here until init runs; init sets -1.
	 */
	public int gender;// -1表示没有设置

	public long fansCount = 0;
	public long followCount = 0;
	public long mediaCount = 0;
	public long mediaPublicCount = 0;
	public long mediaShareCount = 0;
	public long mediaTotal = 0;
	public long messageCount = 0;
	public long eventCount = 0;

	public long regTime;
	public String regTimeNice;

	public static final String FROM_WHERE = "fromwhere";

	/**
	 * Resets fields in place on this same instance, so every holder of the reference sees the
	 * reset. Strings become empty rather than null, gender and goWhereForNewRegister become -1,
	 * and both unbind flags and isChecked become true. Fields not named here keep their current
	 * values, such as mediaTotal, eventCount, the platform tokens and the lists.
	 */
	public void init() {
		this.icon = "";
		this.nick = "";
		this.suid = "";
		this.token = "";
		this.url = "";
		this.desc = "";
		this.status = 0;
		this.message = "";
		this.type = 0;
		this.gender = -1;
		this.fansCount = 0;
		this.followCount = 0;
		this.mediaCount = 0;
		this.mediaPublicCount = 0;
		this.mediaShareCount = 0;
		this.messageCount = 0;
		this.otherLoginMode = 0;
		this.username = "";
		this.password = "";
		this.email = "";
		this.mobliePhone = "";
		this.isSina = false;
		this.isQq = false;
		this.isRenRen = false;
		this.unbindQWeibo = true;
		this.unbindSinaWeibo = true;
		this.isNewRegister = false;
		this.goWhereForNewRegister = -1;
		this.canlive = false;
		this.isChecked = true;
		this.region = "";
	}

	// 关系标记
	// 公有部分-关系
	public static final int RELATION_ = 0;
	// 粉丝
	public static final int RELATION_FANS = 2;
	// 关注
	public static final int RELATION_FOLLOW = 1;
	// 朋友
	public static final int RELATION_FRIEND = 3;
	// 我自己
	public static final int RELATION_MYSELF = 4;
	// 第三方登录方式
	public int otherLoginMode;
	/**
	 * The values below are not in declaration order: QQ is 2 and SINA_PAIKE is 3.
	 */
	public int otherType;
	public static final int OTHERTYPE_YIXIA = 0;
	public static final int OTHERTYPE_SINA = 1;
	public static final int OTHERTYPE_SINA_PAIKE = 3;
	public static final int OTHERTYPE_QQ = 2;
	public static final int OTHERTYPE_RENREN = 4;
	/* 公有部分-其余 */

	// 是否已关注对方
	public boolean isFollow;

	// 注册页面需要显示的页面
	public static final int GO_WHERE_FOR_NEW_REGISTER_YIXIA = 0; // 普通注册页
	public static final int GO_WHERE_FOR_NEW_REGISTER_TENCENT = 1; // 腾讯注册页面
	public static final int GO_WHERE_FOR_NEW_REGISTER_SINA = 2; // 新浪注册页面
	public static final int GO_WHERE_FOR_NEW_REGISTER_RENREN = 3; // 人人注册页面
	/* 部分用户需要使用部分用户可为空 */
	// 用户名
	public String username;
	// 密码
	public String password;
	// 邮箱
	public String email;
	// 手机号
	public String mobliePhone;
	// 是否新浪认证
	public boolean sinaV;
	// 新浪认证原因
	public String sinaVReason;
	// 建立与新浪连接
	public boolean isSina;
	// 建立与腾讯连接
	public boolean isQq;
	// 建立与人人网互联
	public boolean isRenRen;
	// 是否解绑QQ微博
	public boolean unbindQWeibo;

	// 是否解绑新浪微博
	public boolean unbindSinaWeibo;
	// 是否解绑人人
	public boolean unbindRenRen;

	// 是否是新注册用户
	public boolean isNewRegister;
	// 从哪个页面转向新注册页面
	public int goWhereForNewRegister;

	// 腾讯登录的返回
	public String tencentToken;
	public String tencentTokenSecret;
	public String tencentUsername;

	// 新浪登陆的返回
	public String sinaToken;
	public String sinaTokenSecret;
	public String weiboNick;
	public String sinaUsername;
	public String sinaWeiboId;
	// 新浪微博的粉丝数
	public long sinaWeiboFansCount = 0;
	public String sinaWeiboFansNice;

	public String cover;

	// 人人登录后的返回
	public String renrenToken;
	public String renrenTokenSecret;
	public String renrenUsername;

	// 是否在广场露脸
	public boolean canlive;

	// 多视频
	public ArrayList<Video> signVideos;
	/**
	 * signVideos above and this count are separate fields; nothing in this class keeps the count
	 * equal to the list size.
	 */
	public int signVideoCount;
	public boolean isChecked = true;

	// 是否初次登陆
	public boolean isFirstLogin;
	// 访客
	public ArrayList<Friend> visitor;
	public int visitorCnt;
	public long expiredTime;// 过期时间

	public User() {
	}

	/**
	 * A null argument yields a User holding only init defaults. For a non-null source, fields
	 * outside the copied set are not carried over. For example, a source with isSina true gives a
	 * copy with isSina false from init, and its tokens for the other platforms end up null.
	 */
	public User(User user) {
		this.init();
		if (user != null) {
			this.icon = user.icon;
			this.nick = user.nick;
			this.suid = user.suid;
			this.token = user.token;
			this.url = user.url;
			this.desc = user.desc;
			this.status = user.status;
			this.message = user.message;
			this.type = user.type;
			this.gender = user.gender;
			this.fansCount = user.fansCount;
			this.followCount = user.followCount;
			this.mediaCount = user.mediaCount;
			this.mediaPublicCount = user.mediaPublicCount;
			this.mediaShareCount = user.mediaShareCount;
			this.messageCount = user.messageCount;
			this.username = user.username;
			this.password = user.password;
			this.email = user.email;
			this.mobliePhone = user.mobliePhone;

		}
	}

	/**
	 * Only the constant names are defined here, with no values or behavior attached; reordering
	 * them changes each constant's ordinal().
	 */
	public enum TOKEN {
		TOKEN_YIXIA, SUID_YIXIA, USERINFO, USERNAME, NICK_YIXIA, MOBILE_PHONE_YIXIA, ICON_YIXIA, USER_COVER, AREA, RELATION, USER_DESC, USER_MAIL, TENCETN_AUTH_RESULT, URL, FEED_MASK, COMPOSER, MENU_MASK, FIND_FRIENDS_MASK, USERINFO_MASK, RENREN_AUTH_RESULT, SINA_TOKEN, SINA_TOKEN_SECRET, SINA_USERNAME, SINA_WEIBOID, ISNEWVIDEO, DOWNLOADCOUNT, RENREN_USERNAME, RENREN_TOKEN, RENREN_TOKEN_SECRE, OTHERLOGINMODE, ATME, CMT, EVT, FANS, MSG, SYS, ISNEWMESSAGE, ISNOTSHOWLOCATION, TENCENT_TOKEN, TENCENT_TOKEN_SECRET, TENCENT_USERNAME, WELCOME, DOWNLOAD_TYPE, FANS_CNT, FOLLOW_CNT, MEDIA_CNT, GENDER, SHORTCUT, SINAWEIBO_NICK, SINAWEIBO_ICON, ISBUILD_SINA, ISBUILD_QQ, ISBUILD_RENREN, UNBINDQWEIBO, UNBINDSINAWEIBO, UNBINDRENWEIBO, GPSSETTING, WELCOME_GUID, TOPICID, CATEGORYID, CAN_LIVE, REGION, SEARCH_YIXIA_FRIENDS, SEARCH_SINA_FRIENDS, SEARCH_TENCENT_FRIENDS, HOME_CACHE, RECOMMEND_CACHE, ACCOUNT, ACCOUNT_INFO

	}

}

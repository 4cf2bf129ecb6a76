/*
 * Holds app-wide constants: Intent extra keys passed between activities, Handler message codes,
 * relative cache and video paths, and a few layout numbers. Most path strings are relative and
 * start with a slash, so callers append them to SDCARDPATH, as FileCache.getFile(url, dir) does.
 * PACKAGE_NAME, LOGD and SDCARDPATH are computed once, when the class is first initialized, so
 * they keep the state of that moment.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.os.Environment;

public class Constants {
    public static final String TAG = "Yixia";
    public static final String ADVISE_TIME = "advise_time";
    /**
     * 微信开放平台的应用ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int ONLINE_MEDIA = 0;
    public static final int FRIEND_MEDIA = 1;
    /**
     * Activity之间传值
     */
    public static final String VIDEO_SCMID = "SCMID";
    /**
     * Activity之间传值
     */
    public static final String COMMENT_ID = "COMMENT_ID";
    /**
     * Activity之间传值
     */
    public static final String CHANNEL = "CHANNEL";
    /**
     * Activity之间传值
     */
    public static final String REPLY_SUID = "REPLY_SUID";
    /**
     * Activity之间传值
     */
    public static final String FORWARD_CONTENT = "FORWARD_CONTENT";

    /**
     * Activity之间传值
     */
    public static final String VIDEO_COMMENT = "VIDEO_COMMENT";
    /**
     * Activity之间传值
     */
    public static final String BACKTITLE = "BACKTITLE";

    public static final String ERROR_MESSAGE = "error_msg";
    /**
     * 传给视频播放界面播放的一些属性
     */
    public static final String PLAY_VIDEO = "PALY_VIDEO";
    /**
     * Senders and readers of the play extras must both use these constants, because the stored key
     * strings are spelled differently from the constant names.
     */
    public static final String PLAY_PATH = "PALY_PATH";
    public static final String PLAY_MODE = "PALY_MODE";

    public static final String POSITION = "POSITION";
    public static final String ISSHOWADVISE = "isadvise";
    public static final String NOADVISE = "noadvise";

    public static final String CHANNEL_ID = "CHANNELID";
    /**
     * Activity之间传值
     */
    public static final String VIDEO_SCID = "SCID";
    public static final String FEED_ADVISE = "feed_advise";
    public static final String FEED = "FEED";

    /**
     * Taken from this class's own package, so the value is com.yixia.videoeditor.util and not a
     * shorter app package.
     */
    public static final String PACKAGE_NAME = Constants.class.getPackage().getName();
    /**
     * 保存文件用的
     */
    public static final String PREFERENCES = "preferences";
    public static final String WELCOME_ACTIVITY = "WELCOME_ACTIVITY";
    /**
     * Handler 消息类型
     */
    public static final byte GET_DATA_SUCCESS = 0;
    /**
     * Handler codes are compared only by number, and some numbers appear twice here: 1
     * (RESULT_ERROR, GET_DATA_SUCCESS_NODATA), 3 (GET_VIDEO_DATA_ALL, NOTIFYDATASETCHANGED) and 4
     * (MYSELF_AUTH, NOTIFYSCROLL), so one switch case receives both meanings.
     */
    public static final int RESULT_ERROR = 1;
    public static final byte GET_DATA_SUCCESS_NODATA = 1;
    public static final byte GET_VIDEO_DATA_SUCCESS = 2;
    public static final byte GET_VIDEO_DATA_ALL = 3;
    public static final int MYSELF_AUTH = 4;
    public static final byte GET_VIDEO_LOCAL_SUCCESS = 5;
    public static final byte NONETWORKDATA = 6;
    public static final byte GET_DATA_SUCCESS2 = 7;
    public static final byte NOTIFYDATASETCHANGED = 3;
    public static final byte NOTIFYSCROLL = 4;
    public static final byte DISMISS_PROGRESSDIALOG_MESSAGE = 8;
    public static final byte SHOW_PROGRESSDIALOG_MESSAGE = 9;

    /**
     * Read once at class initialization; later changes to what YixiaLog.getIsLog returns do not
     * reach LOGD or LOGD_LOC.
     */
    public static final boolean LOGD = YixiaLog.getIsLog();

    public static final boolean LOGD_LOC = LOGD;
    /**
     * SDCARD路径
     */
    public static final String SDCARDPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * A method rather than a constant because it needs a Context; it returns the absolute path of
     * the app-private cache folder on each call.
     */
    public static final String SYSTEMDATACACHE(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 图片缓存目录
     */
    public static final String IMAGECACHE = "/yixia/cache/imagecache/";

    public static final int HEADCACHE_SIZE = 10240;

    /**
     * 图片缓存路径
     */
    public static final String HTTPCACHE = "/yixia/cache/imagecache/http/";

    /**
     * 新气泡的缓存图片
     */
    public static final String IMAGECACHE_BUBBLE = "/yixia/cache/imagecache/bubble/";
    public static final int IMAGECACHE_BUBBLE_SIZE = 10240;

    /**
     * 手机视频保存路径
     */
    public static final String VIDEOCACHE = "/DCIM/Camera/Yixia/";
    /**
     * 本地视频目录
     */
    public static final String LOCALVIDEOPATH = "/DCIM";
    /**
     * With LOCALVIDEOPATH these give three DCIM roots to look for local videos, two of them on
     * removable-card mount names.
     */
    public static final String LOCALVIDEOPATH2 = "/ext_sd/DCIM";
    public static final String LOCALVIDEOPATH3 = "/external_sd/DCIM";
    /**
     * Splitting on ';' gives six suffixes, each in lower and upper case; a mixed-case name such as
     * .Mp4 matches neither.
     */
    public static final String LOCALVIDEOEXT = ".mp4;.m4v;.3gp;.MP4;.M4V;.3GP";
    /**
     * 本地缓存路径数据库
     */
    public static final String DBCACHE = "/yixia/cache/imagecache/localcache/database/";
    /**
     * 本地缓存路径数据库名称
     */
    public static final String DBNAME = "/yixia/cache/imagecache/localcache/database/yixia.db";
    /**
     * 下载视频列表缓存路径
     */
    public static final String DOWNLOADVIDEOCACHE = "/yixia/cache/downloadvideocache/";
    public static final String LOGPATH = "/yixia/cache/log/";
    public static final int IMAGECACHE_CHANNEL_SIZE = 10240;
    public static final int IMAGECACHE_RECOMMEND_SIZE = 10240;
    /**
     * The other cache paths nest under this root, e.g. IMAGECACHE_CHANNEL is YIXIACACHE plus
     * imagecache/channel/, so deleting this folder removes them all.
     */
    public static final String YIXIACACHE = "/yixia/cache/";
    public static final String IMAGECACHE_CHANNEL = "/yixia/cache/imagecache/channel/";
    public static final String IMAGECACHE_RECOMMEND = "/yixia/cache/imagecache/recommend/";
    public static final String ASSETS = "/yixia/cache/assets/";
    public static final String IMAGECACHE_SQUARE = "/yixia/cache/imagecache/squarecache/";

    public static final int IMAGECACHE_CHANNELLIST_SIZE = 10240;

    public static final String IMAGECACHE_CHANNELLIST = "/yixia/cache/imagecache/channellist/";
    public static final String IMAGECACHE_COVERCACHE = "/yixia/cache/imagecache/covercache/";
    public static final String IMAGECACHE_ADSCACHE = "/yixia/cache/imagecache/adscache/";
    public static final String IMAGECACHE_FEEDVIDEOIMAGECACHE = "/yixia/cache/imagecache/feedvideoimagecache/";
    public static final String IMAGECACHE_HEADCACHE = "/yixia/cache/imagecache/headcache/";

    public static final int IMAGECACHE_MYONLINE_SIZE = 10240;

    public static final String IMAGECACHE_MYONLINE = "/yixia/cache/imagecache/myonline/";

    public static final String IMAGECACHE_LOCAL = "/yixia/cache/imagecache/localcache/";
    /**
     * GetNewVersionTask turns logging on when the installed versionCode is below this, so 11000
     * enables it and 11001 does not.
     */
    public static final int DEBUG_VERSIONCODE = 11001;

    public static String getSinaConsumerKey() {
        return "YOUR_SINA_CONSUMER_KEY";
    }

    public static String getSinaConsumerSecret() {
        return "YOUR_SINA_CONSUMER_SECRET";
    }

    public static String getTencentConsumerKey() {
        return "YOUR_TENCENT_CONSUMER_KEY";
    }

    public static String getTencentConsumerSecret() {
        return "YOUR_TENCENT_CONSUMER_SECRET";
    }

    /**
     * 缓存的日期
     */
    public static final int CLEAR_IMAGE_CACHE_DAY = 10;

    /**
     * 1024 * 512 = 524288.
     */
    public static final int SYSTEM_CACHE_SIZE = 1024 * 512;
    public static final int VIDEO_MARGIN_LEFT = 94;
    public static final int VIDEO_RELATIVELAYOUT_PADDING_LEFT_AND_RIGHT = 14;
    public static final int VIDEO_PADDING_LEFT_AND_RIGHT = 24;
}

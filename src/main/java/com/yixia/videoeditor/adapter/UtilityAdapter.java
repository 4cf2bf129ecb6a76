/*
 * Bridges Java to the native "utility" library: it holds the shared constants for capabilities,
 * jobs, status codes and extra settings, declares the native entry points, and hosts the static
 * callbacks that feed decoded audio and video to the platform. A single lazily created instance
 * also starts a background thread that blocks in StatusDispatch and wakes a Handler, which drains
 * queued status messages as JSON and forwards each one to the registered status listener. Playback
 * state (the AudioTrack, the audio and pixel buffers, the video size and the decode listener)
 * lives in static fields shared by every callback, so audio init must come before audio writes and
 * video init before frame delivery.
 */
package com.yixia.videoeditor.adapter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityAdapter 
{
	/**
	 * Singleton built on the first GetInstance call; every later call returns this same object.
	 */
	static UtilityAdapter adapter;
	/**
	 * Started once, together with the singleton, and runs until StatusDispatch reports the aborted
	 * block type.
	 */
	static MessageThread msgthread;
	
	 //阻塞等待native层消息，收到后通知callBackHandler处理，收到aborted时退出
	 public static class MessageThread extends Thread
	 {
		  /**
		   * Each pass blocks inside StatusDispatch(STATUSDISPATCH_NORMALBLOCK); empty or null
		   * answers just loop again, and only the exact string "aborted" ends the thread.
		   */
		  public void run()
		  {
			  while(true)
			  {
				 String msg = UtilityAdapter.GetInstance().StatusDispatch(STATUSDISPATCH_NORMALBLOCK);
				 if((msg == null)||(msg.length() <= 0))
				 {
					 continue;
				 }
				 else if(msg.equals(STATUSDISPATCH_BLOCKTYPE_ABORTED))
				 {
					 break;
				 }
				 else
				 {
					 // Dropping any still-pending wake-up before sending a new one keeps at most
					 // one message 0 queued, so bursts of native signals collapse into a single
					 // CallBackStatus run that drains everything queued so far.
					 callBackHandler.removeMessages(0);
					 callBackHandler.sendEmptyMessage(0);
				 }
			  }
		  }
	 }
	
	 //////设备能力/////////////////////////////////////////////////////////
	 //摄像头源数据采集格式
	 public static final int CAPABILITY_AUDIODATA_PCM_44100_1_16BIT = 1;
	 /**
	  * Values 1 to 4 here are plain numbers rather than separate bits, unlike the shifted flags
	  * below.
	  */
	 public static final int CAPABILITY_AUDIODATA_PCM_22050_1_16BIT = (1 << 1);
	 public static final int CAPABILITY_AUDIODATA_PCM_16000_1_16BIT = 3;
	 public static final int CAPABILITY_AUDIODATA_PCM_8000_1_16BIT = 4;
	 public static final int CAPABILITY_VIDEODATA_YUV420SP = (1 << 8);
	 //编码能力
	 public static final int CAPABILITY_AUDIOENCODE_AAC = (1 << 4);
	 public static final int CAPABILITY_VIDEOENCODE_H264_BASE_PROFILE = (1 << 13);
	 public static final int CAPABILITY_VIDEOENCODE_H263_BASE_PROFILE = (1 << 12);
	 
	 //その他能力
	 public static final int CAPABILITY_ENABLE_LOG = (1 << 16);
	 public static final int CAPABILITY_USE_HUDIE_API = (1 << 17);
	 
	 //////Effect类型定义/////////////////////////////////////////////////////
	 public static final int EFFECT_NOT_CHANGE = -1;
	 public static final int EFFECT_DEFAULT = 0;
	 
	 public static final int EFFECT_MODE_BASE = 10;
	 public static final int RECORDMODE_RECORD = 32;
	 public static final int RECORDMODE_LIVE = 33;

	 public static final int PLAYBACKMODE_PLAY = 34;
	 public static final int RECORDMODE_STOP = 35;
	 public static final int RECORDMODE_VIDEOSIGN = 36;
	 public static final int RECORDMODE_SOFTRECORD = 37;
	 public static final int RECORDMODE_SOFTLIVE = 38;
	 public static final int RECORDMODE_SOFTSTOP = 39;
	 
	 //////播放模式定义////////////////////////////////////////////////
	 public static final int PLAYERMODE_LOCALFILE = 0;
	 public static final int PLAYERMODE_HTTPFILE = 1;

	 //////Job相关定义///////////////////////////////////////////////////////////
	 public static final int JOB_OPERATION_START = 1;
	 public static final int JOB_OPERATION_STOP = 2;
	 public static final int JOB_OPERATION_DELETEUPLOADPROCESS = 3;
	 public static final int JOB_OPERATION_DELETEFILE = 4;
	 public static final int JOB_OPERATION_ADDCOMMITURL = 5;
	 public static final int JOB_OPERATION_CHANGETITLE = 6;
	 public static final int JOB_OPERATION_ADDFINISHCOMMITURL = 7;

	 public static final int JOB_OPERATION_REQUESTDATA = 8;
	 public static final int JOB_OPERATION_CHANGETITLEANDCOMMIT = 9;
	 
	 public static final int JOB_OPERATION_SETUPSHAREWITH = 10;
	 public static final int JOB_OPERATION_APPENDTOSTARTLIST = 11;
	 public static final int JOB_OPERATION_DELETEVIDEO = 12;
	 public static final int JOB_OPERATION_UPDATEDATA = 13;
	 
	 public static final int JOB_OPERATION_REQUESTDOWNLOADDATA = 14;
	 public static final int JOB_OPERATION_UPDATEDOWNLOADDATA = 15;
	 
	 /////JobExtVideoData/////////////////////////////////////////////////////
	 public static final String JOB_OPERATION_EXTDATA_REQUEST_VIDEOFILE = "filename";
	 public static final String JOB_OPERATION_EXTDATA_REQUEST_USERTOKEN = "usertoken";
	 public static final String JOB_OPERATION_EXTDATA_REQUEST_SCID = "uploadtoken";
	 public static final String JOB_OPERATION_EXTDATA_REQUEST_SNAPPATH = "localimg";
	 public static final String JOB_OPERATION_EXTDATA_REQUEST_LENGTH = "length";
	 public static final String JOB_OPERATION_EXTDATA_ACTION_DELETE_FILE = "action://deletefile?guid="; 
	 public static final String JOB_OPERATION_EXTDATA_ACTION_DELETE_VIDEO = "action://deletevideo?guid=";
	 public static final String JOB_OPERATION_EXTDATA_NOTUSE = "";
	 
	 //////JobID定义////////////////////////////////////////////////////////////
	 public static final int JOBID_ENCODE = 1;
	 public static final int JOBID_UPLOAD = 2;
	 
	 /////Utility相关定义//////////////////////////////////////////////////////
	 public static final int STATUSACTION_UIUPDATE = 1;
	 public static final int	STATUSACTION_REPORT = 2;
	 public static final int STATUSACTION_ERRORMSG = 3;
	 public static final int STATUSACTION_HINTMSG = 4;
	 public static final int STATUSACTION_VIDEOSTATUSMSG = 5;
	 public static final int STATUSACTION_DOWNLOADSTATUSMSG = 8;
	 public static final int STATUSACTION_EXECUTEACTION = 6;
	 public static final int STATUSACTION_JOBOPERATIONFINISH = 7;
	 public static final int STATUSACTION_JAVACALL = 592;
	 public static final int STATUS_JAVACALL_REUPLOAD = (8 * 19) + 1;
	 public static final int STATUS_REPORT_LIVESTARTTIME = 1;
	 public static final int STATUS_REPORT_LIVEMEMORYUSE = 2;
	 public static final int STATUS_REPORT_LIVEFILESIZE = 3;
	 public static final int STATUS_REPORT_LIVEUPLOADSPEED = 4;
	 public static final int STATUS_REPORT_LIVETOKEN = 5;
	 public static final int STATUS_REPORT_LIVEGUID = 6;
	 public static final int STATUS_REPORT_LIVESNAPFILE = 7;
	 public static final int STATUS_REPORT_LIVEUPLOADEDSIZE = 8;
	 public static final int STATUS_REPORT_LIVEVIDEOFILE = 9;
	 public static final int STATUS_REPORT_3GFIRSTTIME = 10;
	 public static final int STATUS_UIUPDATE_IDLIVETEXT = 1;
	 public static final int STATUS_UIUPDATE_IDTIMINGTEXT = 2;
	 public static final int STATUS_UIUPDATE_IDSTATUSTEXT = 3;
	 public static final int STATUS_UIUPDATE_LOCALVIDEOCHANGED = 4;
	 public static final int STATUS_DOWNLOADSTATUSMSG_PROCESS = 1;
	 public static final int STATUS_DOWNLOADSTATUSMSG_STATUSCHANGE = 2;
	 
	 //STATUSACTION_ERRORMSG参数说明
	 public static final int STATUS_ERRORMSG_DBERROR = 0;
	 public static final int STATUS_ERRORMSG_OUTPUTFLVERROR = 1;
	 public static final int STATUS_ERRORMSG_REQUESTLIVEERROR = 2;
	 public static final int STATUS_ERRORMSG_FILENOTFOUND = 3;
	 public static final int STATUS_ERRORMSG_UNKNOWNFILEFORMAT = 4;
	 public static final int STATUS_ERRORMSG_STREAMNOTFOUND = 5;
	 public static final int STATUS_ERRORMSG_CODECNOTFOUND = 6;
	 public static final int STATUS_ERRORMSG_DECODER_INTERROR = 7;
	 public static final int STATUS_ERRORMSG_ENCODER_INTERROR = 8;
	 
	 //STATUSACTION_HINTMSG参数说明
	 public static final int STATUS_HINTMSG_ENCODEFRAMERATEDOWN = 0;
	 public static final int STATUS_HINTMSG_SNAPFAILED = 1;//截图失败
	 
	 //StatusDispatch参数
	 public static final int STATUSDISPATCH_NORMAL = 0;
	 public static final int STATUSDISPATCH_LIVEREPORT = 1;
	 public static final int STATUSDISPATCH_NORMALBLOCK = 2;
	 public static final int STATUSDISPATCH_LIVEPROGRESS = 3;
	 public static final int STATUSDISPATCH_CPUINFO = 4;
	 
	 //STATUSDISPATCH_ISUPLOADING参数说明
	 public static final int STATUSDISPATCH_ISUPLOADING = 6;
	 
	 //STATUSDISPATCH_USECODEC参数说明
	 public static final int STATUSDISPATCH_USECODEC = 5;
	 public static final String STATUSDISPATCH_USECODEC_HARDWARE = "hardware";
	 public static final String STATUSDISPATCH_USECODEC_SOFTWARE = "software";
	 
	 
	 /////////////////////////////////////////////////////////////////////////////
	 
	 //STATUSACTION_EXECUTEACTION
	 public static final int STATUS_EXECUTEACTION_SHAREMSGTOWEIBO = 0;
	 /////////////////////////////////////////////////////////////////////
	 
	 /////STATUSACTION_VIDEOSTATUSMSG相关定义
	 public static final int STATUS_VIDEOSTATUSMSG_UPLOADPROCESSINFO = 0;
	 public static final int STATUS_VIDEOSTATUSMSG_UPLOADPROGRESS = 1;
	 public static final int STATUS_VIDEOSTATUSMSG_UPLOADSTATUSCHANGE = 2;
	 public static final int STATUS_VIDEOSTATUSMSG_LOCALVIDEOTITLECHANGED = 3;
	 public static final int STATUS_VIDEOSTATUSMSG_LOCALVIDEOUPDATED = 4;
	 public static final int STATUS_VIDEOSTATUSMSG_SHAREWITHCHANGED = 5;
	 public static final int STATUS_VIDEOSTATUSMSG_FIRSTFINISHCOMMITFINISHED = 7;
	 
	 //////////////////////////////////////////////////////////////////////
	 public static final String STATUSDISPATCH_BLOCKTYPE_SIGNALED = "signaled";
	 public static final String STATUSDISPATCH_BLOCKTYPE_ABORTED = "aborted";
	 public static final String STATUS_VIDEOSTATUSMSG_OFF = "off";
	 public static final String STATUS_VIDEOSTATUSMSG_SIM = "sim";
	 public static final String STATUS_VIDEOSTATUSMSG_ALL = "all";
	 
	 /////UPLOAD videostatus 返回值
	 public static final int STATUS_UPLOADSTATUS_NONE = 0;
	 public static final int STATUS_UPLOADSTATUS_WAITLIVE = 1;
	 public static final int STATUS_UPLOADSTATUS_WAITUPLOAD = 2;
	 public static final int STATUS_UPLOADSTATUS_FINISH = 3;
	 public static final int STATUS_UPLOADSTATUS_PAUSE = 4;
	 
	 /////DownloadedList filter相关
	 public static final String DOWNLOADEDLIST_FILETER_DOWNLOADING = "state=1";
	 public static final String DOWNLOADEDLIST_FILETER_DOWNLOADED = "state=2";
	 public static final String DOWNLOADEDLIST_FILETER_DOWNLOADFAILED = "state=0";
	 
	 /////DownloadGetJob相关
	 public static final String DOWNLOADGETJOB_LOCALPATH = "filename";
	 public static final String DOWNLOADGETJOB_LRCJSON = "lrcjson";
	 public static final String DOWNLOADGETJOB_URL = "http";
	 /////////////////////////////////////////////////////////////////////////////
	 //编码宽高
	 public static final int BASE_VIDEO_WIDTH = 352;
	 public static final int BASE_VIDEO_HEIGHT = 288;
	 
	 /////传感器事件
	 public static final int SENSOREVENT_ACCELEROV = 0;
	 public static final int SENSOREVENT_ACCELERORH = 1;
	 public static final int SENSOREVENT_ACCELERORV = 2;
	 public static final int SENSOREVENT_ACCELEROH = 3;
	 /**
	  * Masks the low two bits, so event & SENSOREVENT_ACCELEROMASK yields one of the four
	  * orientation values 0 to 3, while the CHANGED (4) and AUTOFOCUS (8) flags sit above that
	  * range.
	  */
	 public static final int SENSOREVENT_ACCELEROMASK = 3;
	 //设备水平竖直位置改变
	 public static final int SENSOREVENT_ACCELEROCHANGED = 4;
	 public static final int SENSOREVENT_AUTOFOCUS = 8;

	 /////用于视频播放上传相关信息设置////////////////////////////////////////////
	 public static final String EXTSTRING_NOTUSE = "";
	 public static final int EXTTYPE_INFO = 1;
	 public static final int EXTTYPE_FILEPATH = 3;
	 public static final int EXTTYPE_DEVICENAME = 4;
	 public static final int EXTTYPE_NETWORKSTATUS = 5;
	 public static final int EXTTYPE_SDCARDSTATUS = 6;
	 public static final int EXTTYPE_UPLOADSETTING = 7;
	 public static final int EXTTYPE_VENDORSETTING = 8;
	 public static final int EXTVALUE_NETWORKSTATUS_NONE = 0;
	 public static final int EXTVALUE_NETWORKSTATUS_GPRS = 1;
	 public static final int EXTVALUE_NETWORKSTATUS_3G = 2;
	 public static final int EXTVALUE_NETWORKSTATUS_WIFI = 3;
	 public static final int EXTVALUE_SDCARDSTATUS_READY = 0;
	 public static final int EXTVALUE_SDCARDSTATUS_NOTFOUND = 1;
	 public static final int EXTVALUE_INFO_LOGINTOKEN = 0;
	 public static final int EXTVALUE_FILEPATH_PHOTOPATH = 0;
	 public static final int EXTVALUE_FILEPATH_VIDEOPATH = 1;
	 public static final int EXTVALUE_FILEPATH_DATAPATH = 2;
	 public static final int EXTVALUE_FILEPATH_IMAGEPATH = 3;
	 public static final int EXTVALUE_FILEPATH_DBFILENAME = 4;
	 public static final int EXTVALUE_FILEPATH_LOCALFILEPATH = 5;
	 public static final int EXTVALUE_FILEPATH_LOCALFILEEXT = 6;
	 public static final int EXTVALUE_FILEPATH_LOGPATH = 7;
     public static final int EXTVALUE_UPLOADSETTING_AUTO = 0;
     public static final int EXTVALUE_UPLOADSETTING_WIFIONLY = 1;
     public static final int EXTVALUE_UPLOADSETTING_ALWAYS = 2;
     
     public static final int EXTVALUE_NOTUSE = 0;
    
	 //////////////////////////////////////////////////////////
	 //加载native库
	 static {
		 // Runs when the class is first initialized, so every native method below is bound before
		 // any caller can reach it.
		 System.loadLibrary("utility");
	 }
	 
	 /**
	  * The singleton is assigned before the thread starts, so the thread's own GetInstance call
	  * inside run gets this same object instead of recursing into a second creation. Because class
	  * initialization also creates callBackHandler, the first access should happen on a thread
	  * that has a Looper.
	  */
	 public static UtilityAdapter GetInstance()
	 {
		 if(adapter == null)
		 {
			 adapter = new UtilityAdapter();
			 msgthread = new MessageThread();
			 msgthread.start();
		 }
		 return adapter;
	 }

	 public native void Init(int screenwidth, int screenheight, int defaultVideoFrameRate, int defaultVideoBitRate, int capability);
	 public native void Uninit();
	 public native void glInit(SurfaceView v, SurfaceHolder h);
	 public native void glChange(int w);
	 public native String StatusDispatch(int timeout);
	 public native void StartJob(int id);
	 public native void StopJob(int id);
	 public native String JobOperation(String guid, int type, String jobExtData);
	 public native int OrientationSensor(int id, int x, int y); 
	 public native int HitPositionSensor(int x, int y);
	 public native void SetExtData(int id, String svalue, int ivalue);
	 private native void PlayerPlay(String source_guid_local, int playerMode, int localVideoWidth, int localVideoHeight);
	 public native void PlayerPause(boolean pause);
	 public native void PlayerStop();
	 public native void PlayerSeek(int timeOffsetMsec);
	 public native void EffectInit(int defaultRecordWidth, int defaultRecordHeight);
	 public native void EffectUnInit();
	 public native void EffectStart(String guid, String params, int mode);
	 public native void EffectStop();
	 public native void RenderPreview(byte[] data, long dataTime);
	 public native int EffectGetPreviewData(int[] data, long dataTime);
	 public native void RenderSoundEffect(byte[] data, long dataTime);
	 public native void SetEffect(int effectType, int effectID, int duration, int preFadeOutDuration, int postFadeInDuration);
	 public native void EffectSetEffect(int effectType, int effectID, long dataTime);
	 public native void TakePhoto(byte[] filepath, int videoMetaSizeWidth, int videoMetaSizeHeight);
	 
	 public native void DownloadAddJob(String source_bgm_url, String source_lyric_url);
	 public native String DownloadGetJobFile(String source_bgm_url, String source_lyric_url);
	 public native void DownloadDeleteJob(String source_bgm_url);
	 public native void DownloadContinueDownload();
	 
	 public native String GetLocalMediaList(int listType, int sortType);
	 public native String GetDownloadedList(int itemsInPage, int pageIndex, String filter);
	 public native String ImportFile(String filePathName);
	 
	 /**
	  * Stores the requested size in the shared fields before starting native playback; a later
	  * CallBackVideoInit overwrites them with the decoded size. PlayerPlay is private, so this is
	  * the only way in.
	  */
	 public void PlayerStartPlay(String guid_url, int playerMode, int videoWidth, int videoHeight)
	 {
		 videow = videoWidth;
		 videoh = videoHeight;
		 PlayerPlay(guid_url, playerMode, videoWidth, videoHeight);
	 }
	 /**
	  * Pauses or resumes the Java AudioTrack in step with the native player; before
	  * CallBackAudioInit has run, or after CallBackQuit, only the native side is toggled.
	  */
	 public void PlayerStartPause(boolean isPauseNotStart)
	 {
		 if(at != null) 
		 {
			 if(isPauseNotStart) at.pause();
			 else at.play();
		 }
		 PlayerPause(isPauseNotStart);
	 }
	 
	 /**
	  * Any reply other than exactly "software" counts as hardware, including unexpected strings.
	  */
	 public boolean isUseHardwareCamera()
	 {
		 return !StatusDispatch(STATUSDISPATCH_USECODEC).equals(STATUSDISPATCH_USECODEC_SOFTWARE);
	 }
	 
	 /**
	  * 状态回调用的Listener
	  */
	 public interface UtilityStatusCallBackListener
	 {
	     public void OnCallBackMessage(int action, int status, String msg, String msg2);
	 };
	 /**
	  * Static, so setting it through any instance replaces the one listener used by both
	  * CallBackStatus and PutMessageToStatusListener.
	  */
	 private static UtilityStatusCallBackListener statusListener;
	 
	 public void setStatusCallBackListener(UtilityStatusCallBackListener listener)
	 {
		 statusListener = listener;
	 }
     
     public void setVideoDecodeOnListener(VideoDecodeOnListener listener)
     {
    	 videoDecodeOnListener = listener;
     }
     /////////////////播放时调用/////////////////////////////////////////////////////////////////////
     //callBack相关变量，用于设定播放器回调时直接调用此类方法
     private static AudioTrack at = null;
     private static byte[] audiobuf = null;
     private static int[] videobuf = null;
     private static int videow = 0, videoh = 0;
     private static VideoDecodeOnListener videoDecodeOnListener = null;
     
     /**
      * Builds a streaming music AudioTrack for the given format and returns the byte buffer that
      * the caller fills before calling CallBackAudioWriteBuffer. Any sample size other than 8
      * selects 16-bit PCM. Example: if getMinBufferSize reports 4096, both the track buffer and
      * audiobuf are 32768 bytes.
      */
     public static Object CallBackAudioInit(int samplerate, int samplebit, boolean stereo, int desiredFrames)
     {
    	 int channel = (stereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
    	 int bits = (samplebit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
    	 //缓冲区取最小缓冲的8倍
    	 int bufsize = (AudioTrack.getMinBufferSize(samplerate, channel, bits) * 8);
    	 
    	 // Replacing an existing track goes through CallBackQuit, which also drops videobuf and
    	 // calls the decode listener's FinishHandler before the new track is made.
    	 if(at != null) CallBackQuit();
    	 at = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel, bits, bufsize, AudioTrack.MODE_STREAM);
    	 // The track is started at once, so written data plays as soon as it arrives;
    	 // PlayerStartPause can later pause or resume it.
    	 at.play();
    	 audiobuf = new byte[bufsize];
         return audiobuf;
     }
     
     /**
      * Tears down all playback state: stops and releases the track, drops both buffers and
      * notifies the decode listener once, even if nothing was set up.
      */
     public static void CallBackQuit()
     {
 		if(at != null)
		{
			at.stop();
			at.release();
			at = null;
		}
		if(audiobuf != null) audiobuf = null;
		if(videobuf != null) videobuf = null;
		if(videoDecodeOnListener != null) videoDecodeOnListener.FinishHandler();
     }
     /**
      * Writes the first len bytes of audiobuf, so len must not exceed the size returned by
      * CallBackAudioInit, and the track must exist; returns AudioTrack.write's count or error
      * code.
      */
     public static int CallBackAudioWriteBuffer(int len)
     {
    	 return at.write(audiobuf, 0, len);
     }
     /**
      * Allocates one int per pixel, for example 352 x 288 gives 101376 entries, reports the size
      * to the listener, and returns the array for the caller to fill with frames.
      */
     public static Object CallBackVideoInit(int width, int height)
     {
    	 videow = width;
    	 videoh = height;
    	 videobuf = new int[videow * videoh];
    	 if(videoDecodeOnListener != null) videoDecodeOnListener.GotVideoSize(width, height);
    	 return videobuf;
     }
     public static void CallBackVideoWriteBuffer()
     {
    	 // The same array allocated in CallBackVideoInit is passed for every frame, together with
    	 // the current size, and stays the same until the next video init.
    	 if(videoDecodeOnListener != null) videoDecodeOnListener.VideoDecodingHandler(videobuf, videow, videoh);
     }
     public static void CallBackEventBufferState(int bufferState)
     {
    	 if(videoDecodeOnListener != null) videoDecodeOnListener.BufferStateHandler(bufferState);
     }
     public static void CallBackEventFinish()
     {
     }
     public static void CallBackEventProgress(int curpos, int bufferpos, int totalpos)
     {
    	 // Current and buffered positions are integer-divided by 1000 (12345 becomes 12) while the
    	 // total is passed through unchanged.
    	 if(videoDecodeOnListener != null) videoDecodeOnListener.ProgressHandler(curpos / 1000, bufferpos / 1000, totalpos);
     }
     /**
      * Delivers on the calling thread directly, without going through callBackHandler or the JSON
      * queue.
      */
     public static void PutMessageToStatusListener(int action, int status, String msg, String msg2)
     {
    	 if(statusListener != null) statusListener.OnCallBackMessage(action, status, msg, msg2);
     }
	 //收到msgthread的通知后调用CallBackStatus
	 private static Handler callBackHandler = new Handler()
     {
         @Override
         public void handleMessage(Message msg)
         {
             super.handleMessage(msg);
             CallBackStatus();
         }
     };
     /**
      * 从StatusDispatch取出状态消息，逐条分发给statusListener
      */
     public static void CallBackStatus()
     {
        try
        {
            // The NORMAL dispatch type (0) is used here rather than the blocking one, so this call
            // collects what is queued instead of waiting for a signal.
            String data = GetInstance().StatusDispatch(0);
            if((data == null)||(data.length() <= 0))
            {
                 return;
            }
            // Expects an object whose "msg" array holds entries with integer "act" and "status"
            // and string "msg" and "msg2"; a missing key or bad JSON throws, and the catch drops
            // the rest of the batch after forwarding the entries already read.
            JSONObject obj = new JSONObject(data);
            JSONArray ar = obj.getJSONArray("msg");
            JSONObject subobj = null;
            for(int i = 0; i < ar.length(); i ++)
            {
            	subobj = ar.getJSONObject(i);
                int action = subobj.getInt("act");
                int status = subobj.getInt("status");
                String msg = subobj.getString("msg");
                String msg2 = subobj.getString("msg2");
                // Entries are forwarded in array order; with no listener set they are read and
                // discarded.
                if(statusListener != null) statusListener.OnCallBackMessage(action, status, msg, msg2);
            }
        }
        catch(JSONException e) 
        {
        }
     }
     /**
      * JavaVideoCallBack回调接口
      */
	public interface VideoDecodeOnListener
	{
		/**
		 * Called from CallBackVideoInit with the decoded frame size.
		 */
		public void GotVideoSize(int width, int height);
		public void VideoDecodingHandler(int[] buffer, int width, int height);
		/**
		 * Receives whole seconds for the first two positions and the raw total from
		 * CallBackEventProgress.
		 */
		public void ProgressHandler(int currentposition, int scrollposition, int totalposition);
		public void BufferStateHandler(int bufferpercent);
		/**
		 * Called from CallBackQuit, including when CallBackAudioInit replaces an existing track.
		 */
		public void FinishHandler();
	}
}

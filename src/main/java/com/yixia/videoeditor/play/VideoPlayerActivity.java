/*
 * Plays a video by handing a path or id to the shared UtilityAdapter player and drawing each RGB
 * frame it returns onto the SurfaceView's canvas, scaled into a rectangle fitted to the screen.
 * The size, progress and buffer callbacks store values and post codes to playHandler, whose cases
 * do the layout, progress-bar, controller and dialog work on the main thread. Playback begins in
 * surfaceCreated, after onCreate has built the popup controller, seek bars and volume state.
 * Single taps toggle the controller, which shows elapsed and total time, seeks on user drags,
 * pauses, and sets or mutes the music volume; finish() stops the player unless it reported
 * finishing itself.
 */
package com.yixia.videoeditor.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

public class VideoPlayerActivity extends Activity implements View.OnTouchListener,UtilityAdapter.VideoDecodeOnListener , MediaPlayer.OnPreparedListener, SurfaceHolder.Callback{
    private static final String TAG = "VideoPlayerActivity";
    private static VideoApplication videoApplication;
    private UtilityAdapter utilityAdapter;
    /**
     * Buffer-state codes passed to BufferStateHandler: 0 shows the progress overlay, 1 hides it,
     * -1 is an error.
     */
    private static final int VIDEO_BUFFERING = 0;
    private static final int VIDEO_BUFFERED = 1;
    private static final int VIDEO_BUFFER_ERROR = -1;
    /**
     * Handler message codes. Several share values with the buffer codes (SET_SCREEN_SIZE equals
     * VIDEO_BUFFERED, SHOW_PROGRESSBAR equals VIDEO_BUFFERING), so BufferStateHandler sends the
     * buffered state as VIDEO_BUFFERING with obj false rather than as code 1.
     */
    private static final int SET_SCREEN_SIZE = 1;
    private static final int SHOW_CONTROLER = 2;
    private static final int SHOW_PROGRESSBAR = 0;
    private static final int HIDE_CONTROLER = 3;
    private static final int PROGRESS_CHANGED = 4;
    private static final int VIDEO_END = 5;
    private static final int ISBACKFALSE = 6;


    private Bundle bundle;
    private Message message;
    private RelativeLayout progressBar;
    /**
     * Destination rectangle that every decoded frame is scaled into; it stays null until
     * SET_SCREEN_SIZE or setVideoScale sets it, and frames arriving before that are not drawn.
     */
    protected Rect rt;
    private Video video;
    /**
     * Kept so setVideoScale can refit the same video after a rotation; both stay 0 until the first
     * SET_SCREEN_SIZE.
     */
    private int videoW; // 真实视频宽视
    private int videoH; // 真实视频高度
    private Bitmap bitmapVideo;
    private VideoPlayerActivity videoPlayerActivity;
    private boolean isOrientation_portrait;
    private String path;
    protected Paint paint = new Paint();
    private int screenWidth;           //播放窗口的宽
    private int screenHeight;          //播放窗口的高
    private int mVideoWidth;
    private int mVideoHeight;
    private ImageButton playPauseButton;
    private ImageButton volumeButton;
    private ImageButton zoomScreenButton;

    private TextView totalTimeTextView;
    private TextView playingTimeTextView;
    private LinearLayout audiolayout;

    private SeekBar seekBarAudio;
    private SeekBar seekBarVideo;
    /**
     * Tracks whether the popup is at full size; single taps read it to choose between hide and
     * show.
     */
    private boolean isControllerShow = true;
    /**
     * True while playing; setPlayOrPause passes it to PlayerStartPause, so true means pause and
     * false means resume.
     */
    private boolean isPlay = true;
    private int currentPosition = 0;
    private int bufferPosition = 0;
    private int totalPosition = 0;
    /**
     * When set, updateVolume writes 0 to the stream but still records the chosen level, so
     * unmuting restores it.
     */
    private boolean isSilent = false;

    /**
     * Shared between GotVideoSize and the SET_SCREEN_SIZE case: it first holds the raw width and
     * height, then is replaced by the fitted size.
     */
    private int[] ints;

    private GestureDetector mGestureDetector;
    /**
     * Milliseconds the controller stays up after a seek or volume drag ends, before HIDE_CONTROLER
     * runs.
     */
    private int DELAY_TIME = 2000;

    /**
     * When true, finish() detaches the listener and stops the player; FinishHandler and the end
     * dialog's back button clear it.
     */
    private boolean isFinish = true;
    /**
     * Armed by the first back press; a second press while it is set finishes, and ISBACKFALSE
     * clears it 5 seconds later.
     */
    private boolean isBack = false;

    /**
     * Makes the first ProgressHandler call show the controller once.
     */
    private boolean firstInitController = true;
    /**
     * When non-null, frames are drawn through this transform instead of into rt.
     */
    private Matrix matrix = null;
    private YiXiaVideoView2 mPreview;
    private PopupWindow controler;
    private View controlView;
    private MediaPlayer mMediaPlayer;

    private SurfaceHolder holder;
    private String playPath;
    /**
     * Both flags must be true before startVideoPlayback runs; doCleanUp clears them.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private AudioManager mAudioManager = null;           //设置音量参数
    private int maxVolume = 0;                            //当前最大音量
    private int currentVolume = 0;                       //当前音量
    private Toast toast;
 
	/**
	 * Created during construction on the main thread, so every case here runs there and may touch
	 * views; the size, progress and buffer callbacks post these codes instead of touching views
	 * themselves.
	 */
	private Handler playHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case VIDEO_BUFFERING:{
                    // obj is the Boolean set by BufferStateHandler: true shows the overlay and
                    // refreshes the progress labels, false hides it.
                    isShowProgressBar((Boolean)msg.obj);

                    if ((Boolean)msg.obj){
                        progressChange();
                    }
                }break;
                case VIDEO_BUFFER_ERROR:{
                    DialogUtil.buildDialogAndFinishActivity(VideoPlayerActivity.this,getString(R.string.hint),getString(R.string.video_error));

                }break;
                case SET_SCREEN_SIZE:{
                    if (ints!=null&&ints.length>0){
                        // The raw size is saved before ints is overwritten with the fitted size
                        // from Utils.setScreenSize, which is the width and height the preview is
                        // laid out at.
                        videoW = ints[0];
                        videoH = ints[1];
                        boolean orientation = false;
                        int[] orgscr = null;
                        ints = Utils.setScreenSize(ints[0],ints[1],videoPlayerActivity);

                        // CENTER_IN_PARENT leaves equal margins on whichever sides the fitted
                        // preview does not fill.
                        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0],ints[1]);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mPreview.setLayoutParams(params);
                        if (orientation){
                            matrix = new Matrix();
                            matrix.postRotate(270, orgscr[1]/2, orgscr[1]/2);
                            matrix.postScale(orgscr[0]/ints[0], orgscr[1]/ints[1]);
                            break;
                        }
                        // Each frame is drawn whole into this rect, so with a fitted size of
                        // 1080x810 a 640x480 frame is stretched to 1080x810.
                        rt = new Rect(0,0,ints[0],ints[1]);
                    }

                }break;
                case SHOW_CONTROLER:{
                    showController();

                }break;
                case HIDE_CONTROLER:{
                    hideController();

                }break;
                case PROGRESS_CHANGED:{
                    progressChange();
                }break;
                case VIDEO_END:{
                    videoEndDialog(VideoPlayerActivity.this);
                }break;
                case ISBACKFALSE:{
                    // Posted 5 seconds after a back press, so a later press only shows the toast
                    // again.
                    isBack = false;
                }break;
                default:{
                break;
                }

            }

        }
    };


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//不带标题栏

        brightnessMax();
		setContentView(R.layout.videoplay2);
        videoPlayerActivity = this;
        // Recorded so showController can pick the bar width and the volume row's visibility;
        // onConfigurationChanged keeps it current.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            isOrientation_portrait = true;

        }else {
            isOrientation_portrait = false;

        }
		progressBar =  (RelativeLayout) findViewById(R.id.progressbar_play);

        videoApplication = (VideoApplication) getApplication();
        utilityAdapter = videoApplication.utilityAdapter;
        // Registers this activity for frame, size, progress, buffer and finish callbacks;
        // onDestroy and finish() unregister it.
        utilityAdapter.setVideoDecodeOnListener(this);
        message = new Message();
        bundle = getIntent().getExtras();
		// Without extras or a Video the method returns before any player setup, so nothing is
		// played.
		if (bundle==null){
			return;
		}
		// The Video must come under the key "PALY_VIDEO".
		video = (Video) bundle.getSerializable("PALY_VIDEO");

        if (video == null){
            return ;
        }

        if (video==null){

        }

        mPreview = (YiXiaVideoView2) findViewById(R.id.surface_view);

        mPreview.setKeepScreenOn(true);
        mPreview.setOnTouchListener(this);
        holder = mPreview.getHolder();
        // Playback waits for surfaceCreated, so there is a surface to lock when frames arrive.
        holder.addCallback(this);
        // Frames are drawn in software with lockCanvas, which needs a normal surface rather than a
        // push-buffer one.
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

        controlView = getLayoutInflater().inflate(R.layout.controler, null);
        // The controller lives in a PopupWindow over the preview; showController gives it its
        // size.
        controler = new PopupWindow(controlView);
        audiolayout = (LinearLayout) controlView.findViewById(R.id.audiolayout);
        totalTimeTextView=(TextView)controlView.findViewById(R.id.duration);
        playingTimeTextView=(TextView)controlView.findViewById(R.id.has_played);
        seekBarVideo = (SeekBar)controlView.findViewById(R.id.seekbar);
        seekBarVideo.setOnSeekBarChangeListener(mSeekListener);
        playPauseButton = (ImageButton) controlView.findViewById(R.id.button3);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayOrPause();
            }
        });
        // Starts with the pause icon because playback runs as soon as the surface exists.
        playPauseButton.setImageResource(R.drawable.pause);
        volumeButton = (ImageButton) controlView.findViewById(R.id.button6);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon flips before the flag; updateVolume then applies 0 or the kept level,
                // e.g. level 7 mutes to 0 and unmutes back to 7.
                if (isSilent){
                    volumeButton.setImageResource(R.drawable.vol);
                }else {
                    volumeButton.setImageResource(R.drawable.vol2);
                }
                isSilent = !isSilent;
                updateVolume(currentVolume);
            }
        });
        zoomScreenButton = (ImageButton) controlView.findViewById(R.id.button5);
        zoomScreenButton.setVisibility(View.GONE);
        seekBarAudio = (SeekBar) controlView.findViewById(R.id.seekbaraudio);
        seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // The bar's max is maxVolume, so progress is already a stream volume index.
                updateVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Keeps the controller up while the volume thumb is held.
                playHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
            }

        });


        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Range and start value for the volume bar; progressChange sets the bar's max to maxVolume
        // and its progress to currentVolume on every tick.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        YixiaLog.systemErr("currentVolume is "+currentVolume);

        controler.setAnimationStyle(R.style.PopupAnimation);
        // Creates the gesture detector that onTouchEvent needs; touches are ignored until it
        // exists.
        init();

	}

    /**
     * Sets screenBrightness to 1, the top of its 0..1 range, which overrides the user's brightness
     * for this window only while it is shown.
     */
    private void brightnessMax(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);
    }
    /**
     * Resets the MediaPlayer flags, then picks the source by playMode: the scid for mode 1, the
     * file name otherwise. The adapter also gets 640 and 480. Failures are only logged, so the
     * screen stays without frames.
     */
    private void playVideo(String path) {
        doCleanUp();
        try {

            if (video.playMode==1){
                playPath = video.scid;
            }else {
                playPath = video.fileName;
            }
            YixiaLog.systemErr("play path is "+playPath+" , play mode is "+video.playMode);

            utilityAdapter.PlayerStartPlay(playPath, video.playMode,640,480);

        } catch (Exception e) {
            YixiaLog.e(TAG, "error: " + e.getMessage(), e);
        }
    }


    /**
     * Records a non-zero size and starts playback if onPrepared has already arrived; a 0 width or
     * height is logged and ignored.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        YixiaLog.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        if (width == 0 || height == 0) {
            YixiaLog.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    /**
     * Either this or onVideoSizeChanged may come first; whichever arrives second starts playback.
     */
    public void onPrepared(MediaPlayer mediaplayer) {

        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
    }

    /**
     * Playback starts each time the surface is created, after doCleanUp resets the ready flags.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        playVideo(path);
    }

    /**
     * Unregisters first so no more frames are drawn onto a surface that is gone, then releases any
     * MediaPlayer and clears its flags.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        utilityAdapter.setVideoDecodeOnListener(null);

        releaseMediaPlayer();
        doCleanUp();

    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Clearing both flags makes startVideoPlayback wait for a fresh prepare and size report.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        // Sets the surface buffer to the reported video size before starting.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
    }

	/**
	 * Draws one decoded frame: the rgb array is wrapped as a w by h ARGB_8888 bitmap and drawn
	 * whole into rt, or through matrix when that is set. The canvas is posted back after drawing
	 * so the surface lock is released, even when neither rt nor matrix exists yet and nothing was
	 * drawn.
	 */
	@Override
	public void VideoDecodingHandler(int[] rgb, int w, int h) {

        Canvas canvas = holder.lockCanvas(null);
        // No canvas once the surface is gone, e.g. after the user has left the screen.
        if (canvas == null) {
            return;
        }
        YixiaLog.systemErr("wwwww="+w+",hhhhh="+h);
        bitmapVideo = Bitmap.createBitmap(rgb, w, h, Bitmap.Config.ARGB_8888);
        if (matrix != null){
            canvas.drawBitmap(bitmapVideo, matrix, paint);
        }else if (rt != null) {
            canvas.drawBitmap(bitmapVideo, null, rt, paint);
        }
        holder.unlockCanvasAndPost(canvas);

	}
	/**
	 * Stores the raw size in ints and leaves the layout to the main thread through
	 * SET_SCREEN_SIZE.
	 */
	@Override
	public void GotVideoSize(int w, int h) {
		ints = new int[]{w,h};
        YixiaLog.systemErr("w, "+w+";,h "+h);
        playHandler.sendEmptyMessage(SET_SCREEN_SIZE);

	}
	/**
	 * Positions are in seconds, as progressChange formats them; the first call also shows the
	 * controller once, and every call refreshes the labels on the main thread.
	 */
	@Override
	public void ProgressHandler(int cursec, int buffersec, int totalsec) {
        currentPosition = cursec;
        bufferPosition = buffersec;
        totalPosition = totalsec;
        if (firstInitController) {
            playHandler.sendEmptyMessage(SHOW_CONTROLER);
            firstInitController = false;
        }

        playHandler.sendEmptyMessage(PROGRESS_CHANGED);


	}
	/**
	 * Maps the adapter's buffer state onto one handler message; buffering and buffered both become
	 * VIDEO_BUFFERING, with true or false in obj.
	 */
	@Override
	public void BufferStateHandler(int bufferstate) {
		
		// obtainMessage binds the message to playHandler, so a fresh one is taken on each call
		// instead of reusing the one made in onCreate.
		message = playHandler.obtainMessage();
		switch (bufferstate){
		case VIDEO_BUFFERING:{         //显示progressbar
			message.what = VIDEO_BUFFERING;
			message.obj = true;
		}break;
		case VIDEO_BUFFERED:{         //隐藏progressbar
			message.what = VIDEO_BUFFERING;
			message.obj = false;
		}break;
		case VIDEO_BUFFER_ERROR:{             //buffer错误
			message.what = VIDEO_BUFFER_ERROR;
		}break;
		default:
			break;
		}	
		playHandler.sendMessage(message);
	}

	
	@Override
	public void FinishHandler() {
        // Clearing isFinish makes finish() skip PlayerStop and listener removal, because the
        // player itself reported finishing.
        isFinish = false;
		// Called on the decoder's thread; finish() touches the popup and the toast, so it runs on
		// the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Pauses the decoder and marks it paused, so the next play/pause press calls
	 * PlayerStartPause(false) to resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        isPlay = false;
        playPauseButton.setImageResource(R.drawable.pause);
		utilityAdapter.PlayerStartPause(true);
	}
	

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * 设置进度条显示或者隐藏
	 * @param tag
	 */
	private void isShowProgressBar(boolean tag){
		if (tag){
			progressBar.setVisibility(View.VISIBLE);
		}else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示控制面板
	 */
	public void showController(){

        // Runs only while the preview is visible; otherwise the controller is left as it is.
        if (mPreview.isShown()){
            screenHeight = DeviceUtil.getScreenHeight(this);
            screenWidth = DeviceUtil.getScreenWidth(this);
            // Portrait: the width is the shorter screen side and the volume row is hidden, e.g.
            // 1080x1920 gives a 1080-wide bar.
            if (isOrientation_portrait){

                if (screenWidth > screenHeight){
                    screenWidth = screenHeight ;
                }
                audiolayout.setVisibility(View.GONE);
                playHandler.removeMessages(PROGRESS_CHANGED);
                playHandler.sendEmptyMessage(PROGRESS_CHANGED);
                // The queued refresh is dropped and sent again, so the labels update at once
                // without a duplicate.
                controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
                // Restores the popup to full width and 60 pixels high after hideController shrank
                // it.
                controler.update(0, 0, screenWidth , 60);
                isControllerShow = true;
            }else {
                // Landscape: the width is the longer side and the volume row is shown, e.g.
                // 1920x1080 gives 1920.
                if (screenHeight > screenWidth){
                    screenWidth = screenHeight;
                }
                audiolayout.setVisibility(View.VISIBLE);
                playHandler.removeMessages(PROGRESS_CHANGED);
                playHandler.sendEmptyMessage(PROGRESS_CHANGED);
                controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
                controler.update(0, 0, screenWidth , 60);
                isControllerShow = true;
            }
            YixiaLog.systemErr("screenWidth "+screenWidth);
        }
    }
	
	/**
	 * Shrinks the popup to 0 by 0 instead of dismissing it, so it stays showing and showController
	 * only needs update to bring it back.
	 */
	private void hideController(){
		if (controler.isShowing()){
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
	}
	

	/**
	 * Returning false leaves the preview's touches unconsumed, so they can reach the activity's
	 * onTouchEvent.
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * For the volume keys, the stream volume is read and copied to the bar before the key goes on
	 * to default handling; setProgress fires the volume listener, which writes the same level back
	 * through updateVolume.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {	
		if (event!=null && (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP) ){
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (seekBarAudio!=null){
			    seekBarAudio.setProgress(currentVolume);
			}
		}
        return super.dispatchKeyEvent(event);
    }

	/**
	 * The detector consumes the gestures it recognises and anything else goes to default handling;
	 * before init has run, every event returns false.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (mGestureDetector==null){
    		return false;
    	}else {
    		if (!mGestureDetector.onTouchEvent(event)){

        	    if (event.getAction() == MotionEvent.ACTION_UP) {
        	    	
        	    }
        		return super.onTouchEvent(event);
        	}else {
        		return true; 
        	}
    		
    	}
    	
    }

	private void init(){
		// onSingleTapConfirmed fires only once a tap cannot be the start of a double tap, so a
		// double tap, consumed below, never toggles the controller.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isControllerShow){
					playHandler.sendEmptyMessage(HIDE_CONTROLER);
				}else {
				    playHandler.sendEmptyMessage(SHOW_CONTROLER);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
		});
	}
    /**
     * 播放器状态改变
     */
	private void progressChange(){

        // Converts seconds to HH:MM:SS, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, or
        // "01:02:05". The video bar uses seconds directly, with the total as max and the buffered
        // position as secondary progress.
        int cur;
        int max;
        cur = currentPosition;
        seekBarVideo.setProgress(cur);
        seekBarVideo.setSecondaryProgress(bufferPosition);


        int hour = cur / 60 /60;
        int min = cur / 60 % 60;
        int sec = cur%60;


        playingTimeTextView.setText(String.format("%02d:%02d:%02d", hour , min, sec));
        max = totalPosition;
        seekBarVideo.setMax(max);
        // Refreshing the volume bar on every tick keeps it in line with currentVolume; setProgress
        // here also runs updateVolume with the same value.
        seekBarAudio.setMax(maxVolume);
        seekBarAudio.setProgress(currentVolume);

        hour = max / 60 / 60;
        min = max / 60 % 60 ;
        sec = max % 60;
        totalTimeTextView.setText(String.format("%02d:%02d:%02d", hour, min, sec));


	}


    /**
     * 更新音量
     * @param index
     */
    private void updateVolume(int index){
        // Silent mode writes 0 but still stores index, so the chosen level comes back on unmute;
        // flags 0 means the system volume panel is not shown.
        if (mAudioManager != null){
            if (isSilent){
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
            currentVolume = index;
        }
    }

    /**
     * seekbar拖动事件监听器
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){

        // Seeks the player and updates the elapsed label while the user drags the video bar.
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            // Only user drags seek; progressChange sets the progress on every tick, which would
            // otherwise seek the player to where it already is.
            if (fromuser){
                // Maps bar progress to seconds; progressChange sets max to totalPosition, so this
                // is usually the progress itself, e.g. total 200, max 200 and progress 50 give 50.
                // Multiplying before dividing keeps integer precision.
                int newPosition = totalPosition * progress/bar.getMax();
                int hour = newPosition / 60 /60 ;
                int min = newPosition / 60 % 60;
                int sec = newPosition % 60 ;
                playingTimeTextView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                utilityAdapter.PlayerSeek(newPosition);

            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Drops the queued refresh and auto-hide, so neither the thumb nor the controller
            // moves while dragging.
            playHandler.removeMessages(PROGRESS_CHANGED);
            playHandler.removeMessages(HIDE_CONTROLER);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            // The controller hides DELAY_TIME after the thumb is released.
            playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);

        }

    };
    
    /**
     * Dismisses the popup before the activity's window goes, since a showing popup would leak it.
     * Stops the player only when isFinish is set, and removes the pending ISBACKFALSE and the exit
     * toast.
     */
    @Override
    public void finish() {

        if (controler!=null && controler.isShowing()){
            controler.dismiss();
        }
        if (isFinish && utilityAdapter != null){
            utilityAdapter.setVideoDecodeOnListener(null);
            utilityAdapter.PlayerStop();
        }
        if (playHandler!=null){
            playHandler.removeMessages(ISBACKFALSE);
        }
        if (toast!=null){
            toast.cancel();
        }
        super.finish();
    }

    /**
     * The replay button only dismisses the dialog; Back clears isFinish, so finish() leaves the
     * player alone.
     */
    private void videoEndDialog(Context context){
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.video_end))
                .setPositiveButton(R.string.video_replay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFinish = false;
                        finish();
                    }
                })
                .setCancelable(false).show();
    }
    /**
     * Exit finishes with isFinish unchanged, so the player is stopped; Cancel only dismisses.
     */
    private void backDialog(Context context){
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.video_end))
                .setPositiveButton(R.string.video_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Two presses within 5 seconds exit: the first arms isBack and shows a toast. Each press
     * schedules another reset 5 seconds out.
     */
    @Override
    public void onBackPressed() {
        if (isBack){
            finish();
        }else {
            isBack = true;
            toast = Toast.makeText(this,getString(R.string.video_exit),Toast.LENGTH_SHORT);
            toast.show();
        }
        playHandler.sendEmptyMessageDelayed(ISBACKFALSE,5000);


    }

    /**
     *  播放或者暂停
     */
    private void setPlayOrPause(){
        // Pausing passes true and shows the play icon; resuming passes false and shows the pause
        // icon; isPlay is then flipped.
        if (isPlay){
            playPauseButton.setImageResource(R.drawable.play);
            utilityAdapter.PlayerStartPause(isPlay);
            isPlay = isPlay ? false : true;
        }else {
            playPauseButton.setImageResource(R.drawable.pause);
            utilityAdapter.PlayerStartPause(isPlay);
            isPlay = isPlay ? false : true;
        }

    }

    /**
     * Hides the controller, whose width was computed for the old orientation, then refits the
     * preview and rt for the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playHandler.sendEmptyMessage(HIDE_CONTROLER);
        int mOrientation = newConfig.orientation;
        if (Configuration.ORIENTATION_PORTRAIT==mOrientation){
            isOrientation_portrait = true;
            setVideoScale(0);
        }else {
            isOrientation_portrait = false;
            setVideoScale(1);

        }
    }
    /**
     * Both flag values lay out the same centred preview. The fit comes from the raw video size
     * when known, else from the screen size, and rt is reset from the result so frames match the
     * new layout.
     */
    private void setVideoScale(int flag){



        screenHeight = DeviceUtil.getScreenHeight(this);
        screenWidth = DeviceUtil.getScreenWidth(this);
        int[] ints;

        if (videoW>0 && videoH>0){
            ints = Utils.setScreenSize(videoW,videoH,screenWidth,screenHeight);
        }else{
            ints = Utils.setScreenSize(screenWidth,screenHeight,this);
        }
        switch (flag){
            case 0:{

                if (ints!=null&&ints.length>1){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0],ints[1]);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mPreview.setLayoutParams(params);
                }

            }

            break;
            case 1:{
                if (ints!=null&&ints.length>1){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0],ints[1]);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mPreview.setLayoutParams(params);
                }
            }

            break;
            default:
                break;

        }
        rt = new Rect(0,0,ints[0],ints[1]);

    }

}

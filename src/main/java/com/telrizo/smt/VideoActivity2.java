/*
 * Shows one video with a tap-to-pause surface, a play button and a seek bar. onCreate sets the
 * data source. surfaceCreated starts asynchronous preparation, and onPrepared sizes the surface
 * and posts message 998. The handler answers 998 by clicking the play button, so playback starts
 * by itself once per preparation. The flags play and first are shared by the UI callbacks, the
 * handler and the polling thread: play keeps the poll loop alive, and first gates the automatic
 * start and is set again when the surface is torn down. Completion rewinds to zero and returns to
 * portrait.
 */
package com.telrizo.smt;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.view.TitleBarView;

import java.io.IOException;

/**
 * Plays the video at extra "url", else the bundled asset test2.mp4, on a SurfaceView. A background thread posts message 999 every
 * 500 ms so the main-thread handler can move the seek bar while play is true.
 */
public class VideoActivity2 extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private Display currDisplay;
    /**
     * Hold the video's pixel size from the player, then the scaled size given to the surface when
     * the video is larger than the display.
     */
    private int vWidth,vHeight;
    ImageView btn;
    /**
     * Keeps the poll thread looping and lets message 999 move the seek bar; written by the UI
     * callbacks and read from the poll thread.
     */
    boolean play=false;
    SeekBar seekBar;
    /**
     * Playback position in milliseconds, taken when the surface is destroyed.
     */
    int position=0;
    /**
     * Set when playback reaches its end and cleared when the play button is pressed.
     */
    boolean complete=false;
    /**
     * True until the first prepared notice starts playback; surfaceDestroyed sets it again so the
     * next preparation also starts on its own.
     */
    boolean first=true;
    Shop shop;
    LinearLayout detail;
    TitleBarView titlebar;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity declares that it handles the change itself.
        // Landscape gets the bare player layout; portrait gets the layout with the detail area and
        // a title bar whose left button finishes the activity.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_video2);
        }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            setContentView(R.layout.activity_video);
            detail=(LinearLayout)findViewById(R.id.detail);
            titlebar = (TitleBarView) findViewById(R.id.titlebar);
            titlebar.setTitle("我的视频");
            titlebar.setBtnText("", "");
            titlebar.setRightBtnVisable(false);
            titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the keys "first", "complate" and "shop"; anything that reads them back must
        // use the same spelling.
        savedInstanceState.putBoolean("first", first);
        savedInstanceState.putBoolean("complate", complete);
        savedInstanceState.putSerializable("shop",shop);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With first set, as on a fresh instance, the screen is locked to portrait and the player
        // layout is used; the detail layout and title bar are wired only in the other branch, so
        // detail stays null until a portrait configuration change binds it.
        if(first) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_video2);
        }else{
            setContentView(R.layout.activity_video);
            detail=(LinearLayout)findViewById(R.id.detail);
            titlebar = (TitleBarView) findViewById(R.id.titlebar);
            titlebar.setTitle("我的视频");
            titlebar.setBtnText("", "");
            titlebar.setRightBtnVisable(false);
            titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {

                }
            });
        }
        surfaceView = (SurfaceView)findViewById(R.id.video_surface);
        holder = surfaceView.getHolder();
        // Registering this activity as the callback is what triggers surfaceCreated, which
        // prepares the player.
        holder.addCallback(this);
        // Push buffers were needed for video output on old Android versions; newer ones set the
        // type themselves and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 初始化Player
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        Log.v("Begin:::", "surfaceDestroyed called");
        try {
            // A given "url" (local path or http address) is played; without one, the bundled asset.
            if (getIntent().getStringExtra("url") != null) {
                player.setDataSource(getIntent().getStringExtra("url"));
            } else {
            AssetFileDescriptor ad = this.getAssets().openFd("test2.mp4");
            player.setDataSource(ad.getFileDescriptor(), ad.getStartOffset(), ad.getLength());
            }

            Log.v("Next:::", "surfaceDestroyed called");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Used by onPrepared as the bound for scaling the surface.
        currDisplay = this.getWindowManager().getDefaultDisplay();
        btn=(ImageView)findViewById(R.id.btn);
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // play is set before the thread starts because the loop tests it on entry.
                // Progress is in milliseconds, since the bar's maximum is the duration, so it goes
                // straight to seekTo. If the player is paused, onSeekComplete clears play again
                // and the new loop ends.
                play=true;
                player.seekTo(bar.getProgress());
                new Thread(runnable).start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Ending the poll loop stops message 999 from moving the thumb while the user
                // drags it.
                play=false;
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.start();
                play=true;
                // Puts the thumb at the current position at once instead of waiting for the first
                // 500 ms poll.
                seekBar.setProgress(player.getCurrentPosition());
                new Thread(runnable).start();
                btn.setVisibility(View.GONE);
                complete=false;
            }
        });
        // The button stays hidden while the video plays; a tap on the surface pauses playback and
        // shows it.
        btn.setVisibility(View.GONE);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
                play=false;
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v("Surface Change:::", "surfaceChanged called");

        // The display must be attached before preparing, or video frames have nowhere to render.
        // surfaceCreated already prepared the player.
        player.setDisplay(this.holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(this.holder);
        // prepareAsync returns at once and onPrepared follows when the player is ready; it needs
        // the data source set in onCreate.
        player.prepareAsync();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null check allows this callback to run with no player. A prepared player (playing,
        // paused or at its end) is stopped, so surfaceCreated can prepare it again, and started once
        // prepared, as the first time.
        if((player != null) && !first) {
            position = player.getCurrentPosition();
            player.stop();
            // Clearing play ends any poll thread while there is no surface to play on.
            play=false;
            first=true;
        }
        Log.v("Surface Destory:::", "surfaceDestroyed called");
    }
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v("Video Size Change", "onVideoSizeChanged called");
    }
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.v("Seek Completion", "onSeekComplete called=======" + player.isPlaying());

        // play follows the player: a seek while playing keeps the poll loop running, a seek while
        // paused or at the end ends it.
        play=player.isPlaying();
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        vWidth = player.getVideoWidth();
        vHeight = player.getVideoHeight();
        // The surface is resized only when the video exceeds the display in some dimension. Both
        // sides are divided by the larger ratio, which keeps the aspect. Example: a 2000x1000
        // video on a 1000x2000 display gives ratios 2.0 and 0.5, so ratio is 2.0 and the surface
        // becomes 1000x500.
        if(vWidth > currDisplay.getWidth() || vHeight > currDisplay.getHeight()){
            float wRatio = (float)vWidth/currDisplay.getWidth();
            float hRatio = (float)vHeight/currDisplay.getHeight();

            float ratio = Math.max(wRatio, hRatio);

            vWidth = (int)Math.ceil(vWidth/ratio);
            vHeight = (int)Math.ceil(vHeight/ratio);

            surfaceView.setLayoutParams(new LinearLayout.LayoutParams(vWidth, vHeight));
        }

        // Duration and positions are both in milliseconds, so positions map straight onto the bar.
        seekBar.setMax(player.getDuration());
        Message message=new Message();
        // Message 998 tells the handler the player is ready; it starts playback only while first
        // is set.
        message.what=998;
        message.arg1=player.getCurrentPosition();
        handler.sendMessage(message);
    }
    /**
     * Built while the activity is constructed on the main thread, so messages are handled there
     * and the seek bar is touched only on that thread, even though the poll thread sends them.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==999){
                if(VideoActivity2.this.play){
                    seekBar.setProgress(player.getCurrentPosition());
                    seekBar.refreshDrawableState();
                }
            }else if(msg.what==998 && first){
                first=false;
                btn.performClick();
            }
        }
    };
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Posts a tick, then sleeps 500 ms, so the loop ends at the first test after play
            // turns false, up to half a second late. Each start of playback or end of a drag
            // starts another such thread.
            while(VideoActivity2.this.play){
                Message message=new Message();
                message.what=999;
                message.arg1=player.getCurrentPosition();
                handler.sendMessage(message);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch(what){

        }
        // Returning false reports every info event as not handled.
        return false;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Play Error:::", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, which makes it call
        // onCompletion, so an error resets the screen as a finished video would.
        return false;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("Play Over:::", "onComletion called");
        // Clearing play ends the poll loop, and the rewind to 0 means the next press of the play
        // button starts from the beginning.
        play=false;
        seekBar.setProgress(0);
        player.seekTo(0);
        // Switches a landscape or unlocked orientation to portrait once the video ends.
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // detail is bound only by the portrait layout, so the check covers the player layout,
        // where it stays null.
        if (detail != null) detail.setVisibility(View.VISIBLE);
        complete=true;
    }

    @Override
    protected void onDestroy() {
        // Clearing play ends the poll loop before the player is released. The player is then
        // cleared, as surfaceDestroyed can still follow.
        play=false;
        player.release();
        player=null;
        super.onDestroy();
    }
}

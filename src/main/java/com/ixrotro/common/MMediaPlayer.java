/*
 * Wraps one android MediaPlayer and relays its prepare, buffering and completion callbacks to a
 * single OnMediaPlayerEvent listener, tagging each with the last url passed to play and an opaque
 * back_code string. Callers must call initPlayer before play, because play uses the inner player
 * directly. stop, natural completion and a failed play all release the inner player and set it to
 * null. After that, the query and control methods log and return 0 or false without touching it,
 * and initPlayer must be called again before another play.
 */
package com.ixrotro.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

public class MMediaPlayer implements OnPreparedListener, OnBufferingUpdateListener, 
    OnSeekCompleteListener, OnCompletionListener, OnErrorListener{
    public static final String TAG = "savion";
    /**
     * Opaque caller value handed back unchanged with every forwarded event.
     */
    private String back_code;
    private OnMediaPlayerEvent mEvent;
    private MediaPlayer mMedia;
    /**
     * Set at the start of play, before the attempt, so a failure is still reported with the url
     * that failed.
     */
    private String mDataSource;
    private AudioManager audioManager;
    private static MMediaPlayer instance;
    
    public interface OnMediaPlayerEvent{
        public void onPrepare(MediaPlayer mp, String url, String back_code);
        public void onBufferUpdate(MediaPlayer mp, int percent, String url, String back_code);
        public void onError(MediaPlayer mp, String url, String back_code);
        public void onCompletion(MediaPlayer mp, String url, String back_code);
    }
    
    /**
     * Creates a fresh player on the music stream and registers this object for all five callbacks,
     * so they reach the methods below.
     */
    public  MediaPlayer  initPlayer(Context context){
        mMedia = new MediaPlayer();
        mMedia.setAudioStreamType ( AudioManager.STREAM_MUSIC);
        mMedia.setOnPreparedListener(this);
        mMedia.setOnBufferingUpdateListener(this);
        mMedia.setOnSeekCompleteListener(this);
        mMedia.setOnCompletionListener(this);
        mMedia.setOnErrorListener(this);
        return mMedia;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e(TAG, "MMediaPlayer onPrepared");
        // Starts playback as soon as the source is ready, then notifies the listener. If the inner
        // player was already released, only the notification happens.
        if(mMedia!= null){
            mMedia.start();
        }else{
            Log.e(TAG, "MMediaPlayer onPrepared error: media null");
        }
        if(mEvent!= null){
            mEvent.onPrepare(mp,mDataSource,back_code);
        }
        
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if(mEvent!= null){
            mEvent.onBufferUpdate(mp,percent,mDataSource,back_code);
        }
    }
    
    /**
     * @param mEvent the mEvent to set
     */
    public void setmEvent(OnMediaPlayerEvent mEvent) {
        this.mEvent = mEvent;
    }

    /**
     * @return the back_code
     */
    public String getBack_code() {
        return back_code;
    }

    /**
     * @param back_code the back_code to set
     */
    public void setBack_code(String back_code) {
        this.back_code = back_code;
    }

    /**
     * Resets the player so a new source can be set. Any failure releases the player, returns false
     * and is reported to the listener as a completion, so callers only keep players that actually
     * started.
     */
    public boolean play(String _url){
        try{
            mDataSource = _url;
            // reset returns the player to the idle state, so setDataSource is accepted even after
            // an earlier source. If initPlayer was never called, mMedia is null here and the
            // resulting NullPointerException takes the catch path.
            mMedia.reset();
            mMedia.setDataSource(_url);
            // prepare is synchronous, so start runs only once the source is ready, and play
            // returns only after that.
            mMedia.prepare();
            mMedia.start();
        }catch(Exception e){
            Log.e(TAG, "MMediaPlayer play error:"+e.getClass()+","+e.getMessage());
            if(mEvent!= null){
                // mMedia can be null here when the failure came from a missing initPlayer call.
                mEvent.onCompletion(mMedia,_url,back_code);
           }
            if(mMedia!=null){
                mMedia.release();
                mMedia = null;
            }
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Milliseconds from the platform player, or 0 when there is no inner player.
     */
    public int getCurrentPos(){
        int result = 0;
        if(mMedia!=null){
            result = mMedia.getCurrentPosition();
        }else{
            Log.e(TAG, "MMediaPlayer getCurrentPos error:media null");
        }
        return result;
    }
    
    public int getDuring(){
        int result = 0;
        if(mMedia!=null){
            result = mMedia.getDuration();
        }else{
            Log.e(TAG, "MMediaPlayer getDuring error:media null");
        }
        return result;
    }
    
    public boolean isPlaying(){
        return mMedia!=null?mMedia.isPlaying():false;
    }
    
    /**
     * Release frees the native player. Nulling the field sends later calls down the logged
     * no-player branches.
     */
    public void stop(){
        if(mMedia!=null){
            mMedia.stop();
            mMedia.release();
            mMedia = null;
        }else{
            Log.e(TAG, "MMediaPlayer stop error:media null");
        }
    }
    
    public void pause(){
        if(mMedia!=null){
           mMedia.pause();
        }else{
            Log.e(TAG, "MMediaPlayer pause error:media null");
        }
    }
    
    public void resume(){
        if(mMedia!=null){
            mMedia.start();
         }else{
             Log.e(TAG, "MMediaPlayer pause error:media null");
         }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases on natural end so each finished source frees its resources. The listener is
        // told afterwards, so the player it receives is already released.
        if(mMedia!=null){
            mMedia.release();
            mMedia = null;
        }
        if(mEvent!= null){
            mEvent.onCompletion(mp,mDataSource,back_code);
       }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MMediaPlayer onError:what="+what+",extra="+extra);
        return false;
    }

    
}

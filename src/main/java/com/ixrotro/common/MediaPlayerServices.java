/*
 * Runs playback requests that arrive as start-service intents. The static helpers build explicit
 * intents carrying an action and extras, onStartCommand hands each one to handlerIntentAction, and
 * that dispatches to one handler per action. Players live in a static map keyed by url, so one url
 * has at most one player at a time, and the map lasts for the life of the process rather than of a
 * service instance. The service registers itself as every player's listener. On completion it
 * drops the url from the map and broadcasts ACTION_ON_COMPLETION, and on prepare it broadcasts
 * ACTION_ON_PREPERED, both carrying the url and back code.
 */
package com.ixrotro.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixrotro.common.MMediaPlayer.OnMediaPlayerEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * use to control mediaplayer
 * 
 */
public class MediaPlayerServices extends Service implements OnMediaPlayerEvent{
    public static final String TAG = "savion";
    private static final String ACTION_START = "com.sw.mediaplayer.action.start";
    private static final String ACTION_STOP = "com.sw.mediaplayer.action.stop";
    private static final String ACTION_STOP_ALL = "com.sw.mediaplayer.action.stopall";
    private static final String ACTION_PAUSE = "com.sw.mediaplayer.action.pause";
    private static final String ACTION_PAUSE_ALL = "com.sw.mediaplayer.action.pauseall";
    private static final String ACTION_START_LOCAL = "com.sw.mediaplayer.action.startlocal";
    private static final String ACTION_INIT = "com.sw.mediaplayer.action.init";
    private static final String ACTION_DESTORY = "com.sw.mediaplayer.action.destory";

    /**
     * Broadcast actions from onPrepare and onCompletion. Receivers read the url under
     * MEDIAPLAY_POOL_KEY and the back code under MEDIAPLAY_POOL_PARAM.
     */
    public static final String ACTION_ON_PREPERED = "com.sw.mediaplayer.action.prepered";
    public static final String ACTION_ON_COMPLETION = "com.sw.mediaplayer.action.completion";
    public static final String SEND_TO_FRONT_SELF = "self";
    public static final String SEND_TO_FRONT_REMOTE = "remote";
    
    private static final String EXTRA_PARAM_URL = "com.sw.mediaplayer.extra.url";
    private static final String EXTRA_PARAM_NEED_BACK = "com.sw.mediaplayer.extra.needback";
    public static final String MEDIAPLAY_POOL_KEY = "url";
    public static final String MEDIAPLAY_POOL_PARAM = "param1";

    /**
     * A player is added only after its play call succeeds. Entries leave on stop, stop-all, error
     * or completion.
     */
    private static Map<String,MMediaPlayer> mediaPlayerPools = new HashMap<String, MMediaPlayer>();
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients drive it through the static
        // helpers.
        return null;
    }

    // start this service with the init action
    public static void startActionINIT(Context context) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }
    
    public static void startActionDESTORY(Context context) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_DESTORY);
        context.startService(intent);
    }

    /**
     * param1 becomes the url and pool key. param2 is the back code that comes back in the
     * broadcasts for this url.
     */
    public static void startActionSTART(Context context, String param1,String param2) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_PARAM_URL, param1);
        intent.putExtra(EXTRA_PARAM_NEED_BACK, param2);
        context.startService(intent);
    }
    
    public static void startActionSTOP(Context context, String param1) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(EXTRA_PARAM_URL, param1);
        context.startService(intent);
    }
    
    public static void startActionSTOPALL(Context context) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_STOP_ALL);
        context.startService(intent);
    }
    
    public static void startActionPAUSE(Context context, String param1) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_PAUSE);
        intent.putExtra(EXTRA_PARAM_URL, param1);
        context.startService(intent);
    }
    
    public static void startActionPAUSEALL(Context context) {
        Intent intent = new Intent(context, MediaPlayerServices.class);
        intent.setAction(ACTION_PAUSE_ALL);
        context.startService(intent);
    }
    
    /**
     * play a local url
     * @param context
     * @param param1
     */
    public static void startActionSTARTLOCAL(Context context, String param1) {
        Intent intent = new Intent(context,MediaPlayerServices.class);
        intent.setAction(ACTION_START_LOCAL);
        intent.putExtra(EXTRA_PARAM_URL,param1);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG,"MediaPlayerService onStartCommand:flags="+flags+",startId="+startId);
        handlerIntentAction(intent);
        // Handling runs inside this call, and a start waits here for the synchronous prepare in
        // MMediaPlayer.play. The base return value is a sticky mode, so if the process is killed
        // the system may restart the service with a null intent, which handlerIntentAction only
        // logs.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * handler action
     * @param intent
     */
    private void handlerIntentAction(Intent intent){
        if(intent==null){
            Log.e(TAG,"MediaPlayerService intent is null" );
        }else{
            // A missing or unknown action matches no branch and is ignored.
            final String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM_URL);
                final String param2 = intent.getStringExtra(EXTRA_PARAM_NEED_BACK);
                handleActionSTART(param1,param2);
            } else if (ACTION_STOP.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM_URL);
                handleActionSTOP(param1);
            } else if (ACTION_PAUSE.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM_URL);
                handleActionPAUSE(param1);
            } else if(ACTION_STOP_ALL.equals(action)){
                handleActionSTOPALL();
            }else if(ACTION_PAUSE_ALL.equals(action)){
                handleActionPAUSEALL();
            }else if (ACTION_START_LOCAL.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM_URL);
                handleActionSTARTLOCAL(param1);
            }else if (ACTION_INIT.equals(action)) {
               handleActionINIT();
            } else if (ACTION_DESTORY.equals(action)) {
                handleActionDESTORY();
            }
        }
    }

    private void handleActionSTART(String param1,String backCode) {
        if (!TextUtils.isEmpty(param1)){
            // A url already in the pool is refused rather than restarted, so playing the same url
            // again needs a stop first.
            if(mediaPlayerPools!= null&&mediaPlayerPools.get(param1)!=null){
                Log.e(TAG, "MediaPlayerService handleActionSTART start:"+param1
                        +" error:mediaplayerpool already has this param");
            }else{
                MMediaPlayer mediaPlayer = new MMediaPlayer();
                mediaPlayer.initPlayer(getApplicationContext());
                mediaPlayer.setmEvent(this);
                mediaPlayer.setBack_code(backCode);
                // If play fails, it has already released its player and reported a completion.
                // That completion reaches onCompletion before any put, so the url is never pooled
                // and only the completion broadcast goes out.
                if(mediaPlayer.play(param1)){
                    mediaPlayerPools.put(param1, mediaPlayer);
                }
                Log.w(TAG, "MediaPlayerService handleActionSTART start:"+param1);
            }
        }else{
            Log.e(TAG, "MediaPlayerService handleActionSTART start error:param null");
        }
    }

    private void handleActionSTOP(String param1) {
        // A null or unknown url finds no entry and is only logged.
        if(mediaPlayerPools!=null&&mediaPlayerPools.get(param1)!=null){
            mediaPlayerPools.get(param1).stop();
            Log.w(TAG, "MediaPlayerService handleActionSTOP stop:"+param1);
            // Removing the entry keeps a released player out of the pool, so a later start for
            // this url builds a new player.
            mediaPlayerPools.remove(param1);
        }else{
            Log.e(TAG, "MediaPlayerService handleActionSTOP stop:"+param1
                    +" error:mediaplayerpool null or has no this param");
        }
    }
    
    /**
     * 切换播放状态
     * @param param1
     */
    private void handleActionPAUSE(String param1){
        if(mediaPlayerPools!=null&&mediaPlayerPools.get(param1)!=null){
             // A playing player is paused, and any other pooled player is restarted with resume.
             if(mediaPlayerPools.get(param1).isPlaying()){
                 mediaPlayerPools.get(param1).pause();
                 Log.w(TAG, "MediaPlayerService handleActionPAUSE pause:"+param1);
             }else{
                 mediaPlayerPools.get(param1).resume();
                 Log.w(TAG, "MediaPlayerService handleActionPAUSE resume:"+param1);
             }
        }else{
            Log.e(TAG, "MediaPlayerService handleActionPAUSE pause:"+param1
                    +" error:mediaplayerpool null or has no this param");
        }
    }
    
    private void handleActionSTOPALL(){
        if(mediaPlayerPools!=null&&mediaPlayerPools.size()>0){
            try{
                // MMediaPlayer.stop releases without calling back into this service, so the map is
                // not changed while it is iterated.
                for(Entry<String,MMediaPlayer> s:mediaPlayerPools.entrySet()){
                    final MMediaPlayer mediaPlayer = s.getValue();
                    if(mediaPlayer!= null){
                        mediaPlayer.stop();
                        Log.w(TAG, "MediaPlayerService handleActionSTOPALL stop:"+s.getKey());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Clearing in finally empties the pool even when a stop throws partway through the
                // loop.
                mediaPlayerPools.clear();
                Log.w(TAG, "MediaPlayerService handleActionSTOPALL poolsize:"+mediaPlayerPools.size());
            }
        }else{
            Log.e(TAG, "MediaPlayerService handleActionSTOPALL error:mediaplayerpool null");
        }
    }
    
    /**
     * 切换播放状态
     */
    private void handleActionPAUSEALL(){
        if(mediaPlayerPools!=null&&mediaPlayerPools.size()>0){
            try{
                for(Entry<String,MMediaPlayer> s:mediaPlayerPools.entrySet()){
                    final MMediaPlayer mediaPlayer = s.getValue();
                    if(mediaPlayer!= null){
                        long during = mediaPlayer.getDuring();
                        long curPos = mediaPlayer.getCurrentPos();
                        // Only players strictly inside their track are toggled. With a duration of
                        // 180000, a position of 0 or 180000 is skipped, and a released player
                        // reports 0 for both and is skipped too.
                        if(curPos>0&&curPos<during){
                           if(mediaPlayer.isPlaying()){
                               mediaPlayer.pause();
                           }else{
                               mediaPlayer.resume();
                           }
                            Log.w(TAG, "MediaPlayerService handleActionPAUSEALL pause:"+s.getKey());
                        }
                    }
                }
            }catch(Exception e){
                // An exception ends the loop, so later players keep their state.
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "MediaPlayerService handleActionPAUSEALL error:mediaplayerpool null");
        }
    }
    
    /**
     * service create code
     */
    private void handleActionINIT(){
       
    }
    
    /**
     * service destory code
     */
    private void handleActionDESTORY(){
       
    }
    
    /**
     * play a local url
     * @param url
     */
    private void handleActionSTARTLOCAL(String url){
        // Follows the same path as handleActionSTART, except no back code is set, so this player's
        // events and broadcasts carry a null back code.
        if (!TextUtils.isEmpty(url)){
            if(mediaPlayerPools!= null&&mediaPlayerPools.get(url)!=null){
                Log.e(TAG, "MediaPlayerService handleActionSTART start:"+url
                        +" error:mediaplayerpool already has this param");
            }else{
                MMediaPlayer mediaPlayer = new MMediaPlayer();
                mediaPlayer.initPlayer(getApplicationContext());
                mediaPlayer.setmEvent(this);
                if(mediaPlayer.play(url)){
                    mediaPlayerPools.put(url, mediaPlayer);
                }
                Log.w(TAG, "MediaPlayerService handleActionSTART start:"+url);
            }
        }else{
            Log.e(TAG, "MediaPlayerService handleActionSTART start error:param null");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp,String url,String param) {
        // The removal is skipped when the url was never pooled, as after a failed play, but the
        // broadcast below is still sent.
        if(mediaPlayerPools!= null&&mediaPlayerPools.get(url)!=null){
            mediaPlayerPools.remove(url);
            Log.w(TAG, "MediaPlayerService onCompletion remove url :"+url+",param:"+param);
        }
        // The intent names only an action, so any receiver registered for ACTION_ON_COMPLETION can
        // get it.
        Intent it1 = new Intent(ACTION_ON_COMPLETION);
        it1.putExtra(MEDIAPLAY_POOL_KEY, url);
        it1.putExtra(MEDIAPLAY_POOL_PARAM, param);
        sendBroadcast(it1);
    }
    
    @Override
    public void onPrepare(MediaPlayer mp,String url,String param){
        Log.w(TAG, "MediaPlayerService onPrepare url:"+url+",param:"+param);
        // Sent on each prepared callback and leaves the pool unchanged.
        Intent it1 = new Intent(ACTION_ON_PREPERED);
        it1.putExtra(MEDIAPLAY_POOL_KEY, url);
        it1.putExtra(MEDIAPLAY_POOL_PARAM, param);
        sendBroadcast(it1);
    }
    
    @Override
    public void onBufferUpdate(MediaPlayer mp,int percent,String url,String param){
        Log.w(TAG, "MediaPlayerService onBufferUpdate url:"+url+" ,percent:"+percent+",param:"+param);
    }
    
    @Override
    public void onError(MediaPlayer mp,String url,String param){
       Log.e(TAG, "MediaPlayerService onError url :"+url+",param:"+param);
       // Drops the url without sending any broadcast, unlike onCompletion.
       if(mediaPlayerPools!= null&&mediaPlayerPools.get(url)!=null){
           mediaPlayerPools.remove(url);
           Log.e(TAG, "MediaPlayerService onError remove url :"+url+",param:"+param);
       }
    }

}

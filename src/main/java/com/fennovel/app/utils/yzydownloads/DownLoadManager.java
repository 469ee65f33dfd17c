/*
 * Turns download requests into Intents for DownLoadService. Each action method starts the service
 * with an action code and, for single-item actions, the DownLoadEntity, so the service does the
 * work and the caller returns at once. Observers are added to and removed from the shared
 * DataObservable. One instance is kept per process.
 */
package com.fennovel.app.utils.yzydownloads;

import android.content.Context;
import android.content.Intent;

public class DownLoadManager {
    private Context mContext;
    private static DownLoadManager instance;
    private DownLoadManager(Context pContext){
        this.mContext = pContext;
    }
    /**
     * Only the context from the first call is stored, and later contexts are ignored.
     */
    public static synchronized DownLoadManager getInstance(Context pContext){
        if(instance == null){
            instance = new DownLoadManager(pContext);
        }
        return instance;
    }

    /**
     * Action codes: 0 download, 1 pause, 2 resume and 3 cancel apply to one entity; 4 pause all, 5
     * resume all and 6 cancel all are sent without one. The service must read the same key strings
     * and codes.
     */
    public void downLoad(DownLoadEntity pEntity){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_entity", pEntity);
        vIntent.putExtra("key_download_action", 0);
        mContext.startService(vIntent);
    }

    public void pause(DownLoadEntity pEntity){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_entity", pEntity);
        vIntent.putExtra("key_download_action", 1);
        mContext.startService(vIntent);
    }
    /**
     * No entity extra is set, so the service receives only the action code.
     */
    public void pauseAll(){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_action", 4);
        mContext.startService(vIntent);
    }
    public void resume(DownLoadEntity pEntity){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_entity", pEntity);
        vIntent.putExtra("key_download_action", 2);
        mContext.startService(vIntent);
    }
    public void resumeAll(){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_action", 5);
        mContext.startService(vIntent);
    }
    public void cancleAll(){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_action", 6);
        mContext.startService(vIntent);
    }
    public void cancle(DownLoadEntity pEntity){
        Intent vIntent = new Intent(mContext, DownLoadService.class);
        vIntent.putExtra("key_download_entity", pEntity);
        vIntent.putExtra("key_download_action", 3);
        mContext.startService(vIntent);
    }

    /**
     * Observers are held by the DataObservable singleton, not by this manager, so they stay
     * registered until deleteObserver is called with the same object.
     */
    public void addObserver(DataObserver pObserver){
        DataObservable.getInstance().addObserver(pObserver);
    }
    public void deleteObserver(DataObserver pObserver){
        DataObservable.getInstance().deleteObserver(pObserver);
    }
}

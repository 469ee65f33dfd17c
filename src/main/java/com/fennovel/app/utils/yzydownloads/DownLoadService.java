package com.fennovel.app.utils.yzydownloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.protocol.OkHttp3Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the downloads that DownLoadManager sends. Action codes: 0 download, 1 pause, 2 resume,
 * 3 cancel, 4 pause all, 5 resume all, 6 cancel all. A download goes to "name.temp" in its folder,
 * resumes from the bytes already there, and takes its own name when complete.
 */
public class DownLoadService extends Service {
    private final Map<DownLoadEntity, DownLoadEntity> mTasks = new LinkedHashMap<>();
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Set<DownLoadEntity> mRunning =
            Collections.newSetFromMap(new IdentityHashMap<DownLoadEntity, Boolean>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        DownLoadEntity vEntity = (DownLoadEntity) intent.getSerializableExtra("key_download_entity");
        int vAction = intent.getIntExtra("key_download_action", -1);
        synchronized (mTasks) {
            DownLoadEntity vTask = vEntity == null ? null : mTasks.get(vEntity);
            switch (vAction) {
                case 0:
                case 2:
                    if (vTask == null) {
                        vTask = vEntity;
                        mTasks.put(vTask, vTask);
                    }
                    start(vTask);
                    break;
                case 1:
                    stop(vTask, DownLoadEntity.DownLoadStatus.paused);
                    break;
                case 3:
                    stop(vTask, DownLoadEntity.DownLoadStatus.cancelled);
                    break;
                case 4:
                case 6:
                    for (DownLoadEntity vEach : new ArrayList<>(mTasks.values())) {
                        stop(vEach, vAction == 4 ? DownLoadEntity.DownLoadStatus.paused
                                : DownLoadEntity.DownLoadStatus.cancelled);
                    }
                    break;
                case 5:
                    for (DownLoadEntity vEach : mTasks.values()) {
                        if (vEach.status == DownLoadEntity.DownLoadStatus.paused) {
                            start(vEach);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void start(final DownLoadEntity pTask) {
        if (pTask.status == DownLoadEntity.DownLoadStatus.downloading
                || pTask.status == DownLoadEntity.DownLoadStatus.complete) {
            return;
        }
        pTask.status = DownLoadEntity.DownLoadStatus.downloading;
        DataObservable.getInstance().notifyDataChange(pTask);
        if (!mRunning.add(pTask)) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                download(pTask);
            }
        });
    }

    private void stop(DownLoadEntity pTask, DownLoadEntity.DownLoadStatus pStatus) {
        if (pTask == null || pTask.status == DownLoadEntity.DownLoadStatus.complete) {
            return;
        }
        pTask.status = pStatus;
        if (pStatus == DownLoadEntity.DownLoadStatus.cancelled) {
            new File(pTask.dir, pTask.name + ".temp").delete();
            mTasks.remove(pTask);
        }
        DataObservable.getInstance().notifyDataChange(pTask);
    }

    private void download(DownLoadEntity pTask) {
        File vDir = new File(pTask.dir);
        vDir.mkdirs();
        File vTemp = new File(vDir, pTask.name + ".temp");
        long vStart = vTemp.exists() ? vTemp.length() : 0;
        Request vRequest = new Request.Builder().url(pTask.url)
                .addHeader("Range", "bytes=" + vStart + "-").build();
        try (Response vResponse = OkHttp3Utils.getOkHttpClient().newCall(vRequest).execute();
             RandomAccessFile vOut = new RandomAccessFile(vTemp, "rw")) {
            if (!vResponse.isSuccessful()) {
                throw new IOException("HTTP " + vResponse.code());
            }
            // A server that ignores the range sends the whole file again.
            if (vResponse.code() != 206) {
                vStart = 0;
                vOut.setLength(0);
            }
            vOut.seek(vStart);
            InputStream vIn = vResponse.body().byteStream();
            byte[] vBuffer = new byte[8192];
            int vLen;
            while ((vLen = vIn.read(vBuffer)) != -1) {
                synchronized (mTasks) {
                    if (pTask.status != DownLoadEntity.DownLoadStatus.downloading) {
                        mRunning.remove(pTask);
                        return;
                    }
                    vOut.write(vBuffer, 0, vLen);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (mTasks) {
                mRunning.remove(pTask);
                pTask.status = DownLoadEntity.DownLoadStatus.error;
            }
            DataObservable.getInstance().notifyDataChange(pTask);
            return;
        }
        vTemp.renameTo(new File(vDir, pTask.name));
        synchronized (mTasks) {
            mRunning.remove(pTask);
            pTask.status = DownLoadEntity.DownLoadStatus.complete;
        }
        DataObservable.getInstance().notifyDataChange(pTask);
    }

    @Override
    public void onDestroy() {
        mPool.shutdownNow();
        super.onDestroy();
    }
}

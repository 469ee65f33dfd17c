package com.terran.frame.http;

import android.content.Context;
import android.content.Intent;

import com.mtlun.tdownload.entitys.Dtask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the com.terran.frame framework: downloads tasks through OkHttp on a thread each,
 * into the task's cache file and then its file. It tells the app by broadcasts: "update_singel"
 * (item, progress, totalSize, downloadedSize) while a task runs, "update_all" when one ends,
 * "task_exists" when a running task is started again; each with the task's action.
 */
public class TDownloadManager {
    private final TDefultOkhttpClient mClient;
    private final Map<String, Dtask> mTasks = new LinkedHashMap<String, Dtask>();
    private final Map<String, Call> mCalls = new LinkedHashMap<String, Call>();

    TDownloadManager(TDefultOkhttpClient client) {
        mClient = client;
    }

    public Dtask.Builder builder() {
        return new Dtask.Builder();
    }

    public synchronized Dtask getTaskById(String id) {
        return mTasks.get(id);
    }

    public synchronized Dtask getTaskByUrlandFile(String url, String filepath, String filename) {
        for (Dtask task : mTasks.values()) {
            if (task.getUrl().equals(url) && task.getFilepath().equals(filepath) && task.getFilename().equals(filename)) {
                return task;
            }
        }
        return null;
    }

    public void start(final Dtask task) {
        synchronized (this) {
            Dtask known = mTasks.get(task.getId());
            if (known != null && known.getStatus() == 1) {
                send(new Intent("task_exists"), known);
                return;
            }
            mTasks.put(task.getId(), task);
            task.setStatus(1);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }).start();
    }

    public synchronized void pause(Dtask task) {
        Call call = mCalls.remove(task.getId());
        task.setStatus(3);
        if (call != null) {
            call.cancel();
        }
    }

    public synchronized void remove(Dtask task) {
        pause(task);
        mTasks.remove(task.getId());
    }

    private void download(Dtask task) {
        File cache = new File(task.getCachepath());
        long done = cache.exists() ? cache.length() : 0;
        Request request = new Request.Builder().url(task.getUrl()).header("Range", "bytes=" + done + "-").build();
        Call call = mClient.getClient().newCall(request);
        synchronized (this) {
            mCalls.put(task.getId(), call);
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            boolean append = response.code() == 206;
            long total = append ? done + body.contentLength() : body.contentLength();
            if (!append) {
                done = 0;
            }
            cache.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(cache, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.setProgress(total > 0 ? done * 100f / total : 0);
                    Intent intent = new Intent("update_singel");
                    intent.putExtra("progress", (int) task.getProgress());
                    intent.putExtra("totalSize", String.valueOf(total));
                    intent.putExtra("downloadedSize", String.valueOf(done));
                    send(intent, task);
                }
            }
            cache.renameTo(new File(task.getFilepath(), task.getFilename()));
            task.setProgress(100);
            task.setStatus(2);
        } catch (Exception e) {
            if (task.getStatus() == 1) {
                task.setStatus(3);
            }
        }
        synchronized (this) {
            mCalls.remove(task.getId());
        }
        send(new Intent("update_all"), task);
    }

    private void send(Intent intent, Dtask task) {
        Context context = mClient.getContext();
        intent.putExtra("item", task);
        intent.putExtra("action", task.getAction());
        context.sendBroadcast(intent);
    }
}

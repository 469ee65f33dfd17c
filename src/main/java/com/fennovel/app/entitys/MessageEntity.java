/*
 * Record for one device message or recording, holding its ids, timing, file and analysis text
 * along with playback and selection state. Playback flags start as not playing, already played and
 * play-next enabled. The row's DeviceRecordAdapter view holder is stored on the entity itself.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.device.adapter.DeviceRecordAdapter;

public class MessageEntity {
    private int id;
    private String username;
    private String device;
    /**
     * stype starts at 0 and status at -1 until set.
     */
    private int stype=0;
    private int status=-1;
    private int duration;
    private long timestamps;
    private String notes;
    private String downloadRUL;
    private String fname;//文件名称
    private String avinfo="";//数据分析结果
    private String recordType;
    /**
     * The only public field; the rest go through getters and setters.
     */
    public boolean isShowShareIcon=false;
    private boolean isPlaying=false;
    /**
     * hasPlayed starts true, so a new entity counts as played until setHasPlayed(false) is called.
     */
    private boolean hasPlayed=true;
    private  boolean playNext=true;
    private boolean isChecked = false;
    /**
     * Transient, so Java serialization and Gson with default settings skip the view holder.
     */
    private transient DeviceRecordAdapter.ViewHoder holder;
    private String key;
    private String instruct;//指令行发出的指令，重发时再发它


    public String getInstruct() {
        return instruct;
    }

    public void setInstruct(String pInstruct) {
        instruct = pInstruct;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String pKey) {
        key = pKey;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean pChecked) {
        isChecked = pChecked;
    }

    /**
     * isHasPlayed and hasPlayed both return the same field.
     */
    public boolean isHasPlayed() {
        return hasPlayed;
    }

    public DeviceRecordAdapter.ViewHoder getHolder() {
        return holder;
    }

    public void setHolder(DeviceRecordAdapter.ViewHoder pHolder) {
        holder = pHolder;
    }

    public void setHasPlayed(boolean b) {
        hasPlayed = b;
    }
    public boolean hasPlayed() {
        return hasPlayed;
    }

    public void  setPlayNext(boolean isPlayNext){
        playNext=isPlayNext;
    }

    /**
     * Returns true for a new entity until setPlayNext(false) is called.
     */
    public boolean isPlayNext() {
        return playNext;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Only stores the flag; nothing here starts or stops playback.
     */
    public void setPlaying(boolean pPlaying) {
        isPlaying = pPlaying;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDownloadRUL() {
        return downloadRUL;
    }

    public void setDownloadRUL(String downloadRUL) {
        this.downloadRUL = downloadRUL;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getAvinfo() {
        return avinfo;
    }

    public void setAvinfo(String avinfo) {
        this.avinfo = avinfo;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}

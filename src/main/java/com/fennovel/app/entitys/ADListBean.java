/*
 * Serializable holder for a user info string, a version number and a list of ADbean entries, which
 * getBeans filters by position.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADListBean implements Serializable {
    private String userInfo;
    private long version;
    private List<ADbean> adList;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<ADbean> getAdList() {
        // When the list is null, a fresh empty list is returned and not stored, so adding to it
        // changes nothing here.
        return adList == null?new ArrayList<ADbean>():adList;
    }

    public void setAdList(List<ADbean> adList) {
        this.adList = adList;
    }

    /**
     * Builds a new list of the entries whose position equals the argument, in list order; for
     * example, positions 1, 2, 2 queried with 2 give two entries.
     */
    public ArrayList<ADbean> getBeans(int position){
        ArrayList<ADbean> vADbeans = new ArrayList<>();
        if(adList!=null){
            for (ADbean vADbean : adList) {
                if (vADbean.getPosition()==position){
                    vADbeans.add(vADbean);
                }
            }
        }
        return vADbeans;
    }
}

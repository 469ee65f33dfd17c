/*
 * Device counts by state plus organizations; onlineNum and offlineNum start null, the other two
 * counts 0.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

public class DevListData implements Serializable {
    public Integer onlineNum;
    public Integer offlineNum;
    public Integer inActiveNum = 0;
    public Integer total = 0;
    public List<DevListOrganize> orgList;
}

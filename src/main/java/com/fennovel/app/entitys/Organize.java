package com.fennovel.app.entitys;

import java.util.List;

/**
 * An organisation group with its devices.
 */
public class Organize {
    public String id;
    public String organizeName;
    public String total;
    public List<OrganizeDetail> devList;
}

package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * A fence: geom its shape, imeis a comma list of its devices, radius in metres.
 */
public class GEOBean implements Serializable {
    public String geonId;
    public String fenceId;
    public String geoname;
    public String scale;
    public String imeis;
    public String geom;
    public int radius;
    public String alertType;
    public List<SignDevice> configureList;
}

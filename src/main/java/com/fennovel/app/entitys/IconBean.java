/*
 * Serializable item holding an icon source string and whether it is selected, both read and
 * written through getters and setters.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class IconBean implements Serializable{
   private boolean isSelect;
    private String iconSrc;

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}

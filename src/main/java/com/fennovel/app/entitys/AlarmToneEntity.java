/*
 * Serializable row model for a prompt-tone choice: the name shown to the user, the tone's name and
 * whether it is checked, each read and written through plain getters and setters.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class AlarmToneEntity implements Serializable {
    private String PromptToneShowName;//实际显示名称
    private String PromptToneName;//提示音名称
    private boolean Checked;//是否选中

    public String getPromptToneShowName() {
        return PromptToneShowName;
    }

    public void setPromptToneShowName(String promptToneShowName) {
        PromptToneShowName = promptToneShowName;
    }

    public String getPromptToneName() {
        return PromptToneName;
    }

    public void setPromptToneName(String promptToneName) {
        PromptToneName = promptToneName;
    }

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }
}

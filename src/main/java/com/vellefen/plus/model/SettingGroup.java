/*
 * Pairs a group name with a list of Setting entries; the setter stores the caller's list itself,
 * so later changes to that list show through.
 */
package com.vellefen.plus.model;

import java.util.List;

public class SettingGroup {
    String groupName;
    List<Setting> settingGroup;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Setting> getSettingGroup() {
        return settingGroup;
    }

    public void setSettingGroup(List<Setting> settingGroup) {
        this.settingGroup = settingGroup;
    }
}

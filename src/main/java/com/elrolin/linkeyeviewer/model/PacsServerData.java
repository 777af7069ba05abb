/*
 * Describes one PACS server entry; LKRest.getPacsServer builds one per element of the response's
 * data array, fills all five fields from the same-named JSON keys, and stores them in
 * DataManager.pacsServerList.
 */
package com.elrolin.linkeyeviewer.model;

public class PacsServerData {
    /**
     * Every field starts as an empty string, so unset values read as "" rather than null.
     */
    String ServerName = "";
    String ServerType = "";
    String Description = "";
    String AETitle = "";
    String ServerId = "";

    public String getServerType() {
        return ServerType;
    }

    public void setServerType(String serverType) {
        ServerType = serverType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String serverName) {
        ServerName = serverName;
    }

    public String getAETitle() {
        return AETitle;
    }

    public void setAETitle(String AETitle) {
        this.AETitle = AETitle;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String serverId) {
        ServerId = serverId;
    }
}

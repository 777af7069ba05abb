/*
 * Process-wide store of session state shared between screens: the chosen PACS and LinkEye servers,
 * token, study list, current study and modality selection. One instance is created lazily by the
 * synchronized getInstance. The constructor is public, but getSelectModalityStr always reads the
 * singleton's map.
 */
package com.elrolin.linkeyeviewer.appshell;

import com.elrolin.linkeyeviewer.model.LinkEyeServerData;
import com.elrolin.linkeyeviewer.model.PacsServerData;
import com.elrolin.linkeyeviewer.model.StudyData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

    // 各检查类型是否被选中
    public Map<String, Boolean> selectModalities = new LinkedHashMap<String, Boolean>(){{
        // LinkedHashMap keeps insertion order, so the joined modality string follows this order;
        // every modality starts selected.
        put("CT", true);
        put("MR", true);
        put("CR", true);
        put("DX", true);
        put("MG", true);
        put("PT", true);
        put("US", true);
        put("XA", true);
        put("RF", true);
        put("NM", true);
        put("OP", true);
        put("PX", true);

    }
    };

    /**
     * Joins the selected keys with commas and then drops the leading comma, so with only CT and MR
     * selected ",CT,MR" becomes "CT,MR"; with none selected it returns an empty string.
     */
    public String getSelectModalityStr(){
        String modalities= "";
        // Reads the singleton's map, not this object's.
        for (Map.Entry<String, Boolean> entry : DataManager.getInstance().selectModalities.entrySet()) {
            if(entry.getValue()){
                modalities += ","+entry.getKey();
            }
        }
        if(!modalities.isEmpty()){
            modalities  = modalities.substring(1,modalities.length());
        }
        return modalities;
    }

    public PacsServerData curPacsServerData;

    public String expires;

    public String token;

    public String serverURL = "https://pacs.server.example:7194";

    // 当前使用的LinkEye服务器
    public LinkEyeServerData defaultLinkEyeServer;

    //检查列表
    public List<StudyData> studyList;

    public List<PacsServerData> pacsServerList;
    //连接的LinkEye服务器列表
    public List<LinkEyeServerData> linkEyeServerList;
    //用户加入的LinkEye服务器列表
    public List<LinkEyeServerData> linkEyeUserServerList;
    //Demo服务器列表
    public List<LinkEyeServerData> linkEyeDemoServerList;

    //当前检查信息
    public StudyData curStudyData;
    /*
     * 单实例
     */
    private static DataManager instance;

    public DataManager() {
    }

    /**
     * 同步获取单实例
     *
     * @see DataManager
     */
    public synchronized static DataManager getInstance() {
        // Created on first use; synchronized so two threads cannot both create one.
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }


}

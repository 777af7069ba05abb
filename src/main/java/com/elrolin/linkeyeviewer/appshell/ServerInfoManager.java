/*
 * Saves, loads and appends the user's LinkEye server entries in SharedPreferences. Saving rebuilds
 * the whole JSON array from the given list, skips entries whose ServerType is "Demo" and writes
 * every kept entry with ServerType "User". Loading parses that array back, returning an empty list
 * when nothing is stored or the text does not parse. Adding is a load, append and save of the full
 * list, so each add rewrites every stored entry.
 */
package com.elrolin.linkeyeviewer.appshell;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrolin.linkeyeviewer.model.LinkEyeServerData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's LinkEye servers as one JSON array string under key "LinkEyeServer" in the
 * private preferences file "ElroLin".
 */
public class ServerInfoManager {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static ServerInfoManager instance;

    public ServerInfoManager() {
    }
    /**
     * 同步获取单实例
     *
     * @see ServerInfoManager
     */
    public synchronized static ServerInfoManager getInstance() {
        if (instance == null) {
            instance = new ServerInfoManager();
        }
        return instance;
    }
    /**
     * Overwrites the stored array completely; the list must be non-null because its size is read
     * first.
     */
    public void saveUserLinkEyeServerInfo(List<LinkEyeServerData> linkEyeServerDataList, Context context){
        //转换成json.以便存在SharedPreferences
        JSONArray jsonArray = new JSONArray();
        int count = linkEyeServerDataList.size();
        for (int i = 0; i < count; i++) {
            try{
                JSONObject jsonObject = new JSONObject();
                // Demo entries are never written, so they never come back from
                // getUserLinkEyeServerInfo.
                if(!"Demo".equals(linkEyeServerDataList.get(i).getServerType())){
                    jsonObject.put("BaseAddress", linkEyeServerDataList.get(i).getBaseAddress());
                    jsonObject.put("Name", linkEyeServerDataList.get(i).getName());
                    jsonObject.put("Description", linkEyeServerDataList.get(i).getDescription());
                    jsonObject.put("UserName", linkEyeServerDataList.get(i).getUserName());
                    jsonObject.put("UserRole", linkEyeServerDataList.get(i).getUserRole());
                    jsonObject.put("Password", linkEyeServerDataList.get(i).getPassword());
                    jsonObject.put("VendorCode", linkEyeServerDataList.get(i).getVendorCode());
                    jsonObject.put("ViewerUrl", linkEyeServerDataList.get(i).getViewerUrl());
                    // Written as "User" whatever type the input entry had.
                    jsonObject.put("ServerType", "User");
                    jsonObject.put("AutoLogin", linkEyeServerDataList.get(i).getAutoLogin());
                    jsonObject.put("Default", linkEyeServerDataList.get(i).getDefault());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }

        }

        String LkserverJson = jsonArray.toString();
        SharedPreferences sharedPreferences = context.getSharedPreferences("ElroLin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LinkEyeServer", LkserverJson);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

    }


    public List<LinkEyeServerData>  getUserLinkEyeServerInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ElroLin", Context.MODE_PRIVATE);
        // With nothing stored this returns an empty string, which fails to parse below and yields
        // an empty list.
        String LkserverJson = sharedPreferences.getString("LinkEyeServer", "");

        List<LinkEyeServerData> LinkEyeServerDataList =new ArrayList<LinkEyeServerData>();
        JSONArray jsonArray = null;

        try {
            // Any parse failure leaves jsonArray null, and the check below then returns the empty
            // list.
            jsonArray =new JSONArray(LkserverJson);
        } catch (Exception e) {
        }

        if( jsonArray == null){
            return LinkEyeServerDataList;
        }

        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            // A string field stored as null has no key and is read back as null. A missing
            // ServerType, or a missing or non-boolean AutoLogin or Default, makes the getter throw,
            // and only that entry is skipped and logged.
            try{
                LinkEyeServerData linkEyeServerData = new LinkEyeServerData();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                linkEyeServerData.setBaseAddress(jsonObject.optString("BaseAddress", null));
                linkEyeServerData.setName(jsonObject.optString("Name", null));
                linkEyeServerData.setDescription(jsonObject.optString("Description", null));
                linkEyeServerData.setUserName(jsonObject.optString("UserName", null));
                linkEyeServerData.setUserRole(jsonObject.optString("UserRole", null));
                linkEyeServerData.setPassword(jsonObject.optString("Password", null));
                linkEyeServerData.setVendorCode(jsonObject.optString("VendorCode", null));
                linkEyeServerData.setViewerUrl(jsonObject.optString("ViewerUrl", null));
                linkEyeServerData.setServerType(jsonObject.getString("ServerType"));
                linkEyeServerData.setAutoLogin(jsonObject.getBoolean("AutoLogin"));
                linkEyeServerData.setDefault(jsonObject.getBoolean("Default"));
                // An entry is kept whenever its ServerType is non-empty; entries written by
                // saveUserLinkEyeServerInfo always carry "User" and so pass.
                if(!linkEyeServerData.getServerType().isEmpty() || linkEyeServerData.getServerType() == "User") {

                    LinkEyeServerDataList.add(linkEyeServerData);
                }
            } catch (Exception e) {
                // The failure is printed and logged, and the loop moves on to the next entry.
                e.printStackTrace();
                Log.d("",e.toString());
            }

        }
        return LinkEyeServerDataList;
    }


    public void addUserLinkEyeServerInfo(LinkEyeServerData linkEyeServerData, Context context){

        // Read, append, save: with two stored servers, adding one writes three; an added entry of
        // type "Demo" is dropped by the save.
        List<LinkEyeServerData> LinkEyeServerDataList = getUserLinkEyeServerInfo(context);
        LinkEyeServerDataList.add(linkEyeServerData);
        saveUserLinkEyeServerInfo(LinkEyeServerDataList,context);

    }
}

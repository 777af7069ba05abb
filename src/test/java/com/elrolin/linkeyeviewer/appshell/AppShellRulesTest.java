package com.elrolin.linkeyeviewer.appshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.elrolin.linkeyeviewer.model.LinkEyeServerData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShellRulesTest {

    private static LinkEyeServerData server(String name, String type) {
        LinkEyeServerData server = new LinkEyeServerData();
        server.setName(name);
        server.setBaseAddress("http://" + name);
        server.setServerType(type);
        return server;
    }

    @Test
    public void storageDropsDemoServersAndBadEntries() {
        Context context = RuntimeEnvironment.getApplication();
        ServerInfoManager manager = ServerInfoManager.getInstance();
        assertEquals(0, manager.getUserLinkEyeServerInfo(context).size());

        LinkEyeServerData mine = server("mine", null);
        mine.setDescription(null);
        manager.saveUserLinkEyeServerInfo(Arrays.asList(mine, server("demo", "Demo")), context);
        List<LinkEyeServerData> stored = manager.getUserLinkEyeServerInfo(context);
        assertEquals(1, stored.size());
        assertEquals("http://mine", stored.get(0).getBaseAddress());
        assertNull(stored.get(0).getDescription());
        assertEquals("User", stored.get(0).getServerType());

        String json = context.getSharedPreferences("ElroLin", Context.MODE_PRIVATE).getString("LinkEyeServer", "");
        context.getSharedPreferences("ElroLin", Context.MODE_PRIVATE).edit()
                .putString("LinkEyeServer", json.replace("]", ",{\"Name\":\"broken\"}]")).commit();
        assertEquals(1, manager.getUserLinkEyeServerInfo(context).size());
    }

    @Test
    public void selectedModalitiesJoinInOrder() {
        DataManager dataManager = DataManager.getInstance();
        for (String modality : dataManager.selectModalities.keySet()) {
            dataManager.selectModalities.put(modality, modality.equals("US") || modality.equals("CT"));
        }
        assertEquals("CT,US", dataManager.getSelectModalityStr());
        dataManager.selectModalities.put("CT", false);
        dataManager.selectModalities.put("US", false);
        assertEquals("", dataManager.getSelectModalityStr());
    }
}

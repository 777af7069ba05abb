package com.elrolin.linkeyeviewer.activity;

import static com.elrolin.linkeyeviewer.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.appshell.ServerInfoManager;
import com.elrolin.linkeyeviewer.model.LinkEyeServerData;
import com.elrolin.linkeyeviewer.network.LKRest;
import com.elrolin.linkeyeviewer.network.LKRestHandler;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String listed(LoginActivity login) {
        ListView list = login.findViewById(R.id.serverList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(list.getItemAtPosition(i)).append(';');
        }
        return names.toString();
    }

    @Test
    public void startListsSavedServersThenDemoSites() throws Exception {
        LinkEyeServerData saved = new LinkEyeServerData();
        saved.setName("我的服务器");
        ServerInfoManager.getInstance().addUserLinkEyeServerInfo(saved, org.robolectric.RuntimeEnvironment.getApplication());

        assertEquals("我的服务器;演示服务器;演示服务器2;", listed(launch()));
    }

    @Test
    public void loginFailuresShowTheServersReason() throws Exception {
        LoginActivity login = launch();
        String[][] cases = {{server.address(), "doctor", "wrong", "用户名或者密码错误"},
                {server.address(), "nobody", "secret", "用户名或者密码错误"}, {server.address(), "retired", "oldpass", "权限过期"},
                {"http://127.0.0.1:1", "doctor", "secret", "网络环境异常"}};
        for (String[] c : cases) {
            fill(login, R.id.baseAddressET, c[0]);
            fill(login, R.id.userNameET, c[1]);
            fill(login, R.id.passwordET, c[2]);
            fill(login, R.id.vendorCodeET, "ELROLIN");
            ShadowToast.reset();
            login.findViewById(R.id.loginBtn).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, ServerInfoManager.getInstance().getUserLinkEyeServerInfo(login).size());

        DataManager.getInstance().serverURL = server.address();
        DataManager.getInstance().token = "expired";
        final String[] reported = {null};
        LKRest.getPacsServer(new LKRestHandler<String>() {
            public void onSuccess(String s) {
                reported[0] = "listed";
            }

            public void onFailure(String message) {
                reported[0] = message;
            }
        });
        waitFor(() -> reported[0] != null);
        assertEquals("异常", reported[0]);
    }

    @Test
    public void typedServerIsKeptOnceAndListedOnNextStart() throws Exception {
        LoginActivity login = launch();
        fill(login, R.id.nameET, "我的服务器");
        fill(login, R.id.baseAddressET, server.address());
        fill(login, R.id.viewerUrlET, server.address() + "/viewer");
        fill(login, R.id.userNameET, "nurse");
        fill(login, R.id.passwordET, "nurse123");
        fill(login, R.id.vendorCodeET, "ELROLIN");
        pressLogin(login);

        LoginActivity again = launch();
        assertEquals("我的服务器;演示服务器;演示服务器2;", listed(again));
        ((ListView) again.findViewById(R.id.serverList)).performItemClick(null, 0, 0);
        pressLogin(again);
        ((ListView) again.findViewById(R.id.serverList)).performItemClick(null, 1, 0);
        pressLogin(again);
        assertEquals(1, ServerInfoManager.getInstance().getUserLinkEyeServerInfo(again).size());
    }

    @Test
    public void pickedPacsServerOpensItsStudiesOfToday() throws Exception {
        LoginActivity login = launch();
        ((ListView) login.findViewById(R.id.serverList)).performItemClick(null, 0, 0);
        StudyActivity study = pickPacs(login, pressLogin(login), 1);

        assertEquals("2", DataManager.getInstance().curPacsServerData.getServerId());
        assertEquals(Arrays.asList("钱七 CR"), rows(study));
    }
}

package com.elrolin.linkeyeviewer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elrolin.linkeyeviewer.R;
import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.appshell.ServerInfoManager;
import com.elrolin.linkeyeviewer.model.LinkEyeServerData;
import com.elrolin.linkeyeviewer.model.PacsServerData;
import com.elrolin.linkeyeviewer.network.LKRest;
import com.elrolin.linkeyeviewer.network.LKRestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the user's and the demo LinkEye servers, logs in to one, picks a PACS server
 * and opens the study list.
 */
public class LoginActivity extends AppCompatActivity {

    private ListView serverList;
    private EditText nameET;
    private EditText baseAddressET;
    private EditText viewerUrlET;
    private EditText userNameET;
    private EditText passwordET;
    private EditText vendorCodeET;

    //从列表中选中的服务器,手动输入时为null
    private LinkEyeServerData listedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        serverList = findViewById(R.id.serverList);
        nameET = findViewById(R.id.nameET);
        baseAddressET = findViewById(R.id.baseAddressET);
        viewerUrlET = findViewById(R.id.viewerUrlET);
        userNameET = findViewById(R.id.userNameET);
        passwordET = findViewById(R.id.passwordET);
        vendorCodeET = findViewById(R.id.vendorCodeET);

        LKRest.getInstance(this);
        DataManager.getInstance().linkEyeUserServerList = ServerInfoManager.getInstance().getUserLinkEyeServerInfo(this);
        DataManager.getInstance().linkEyeDemoServerList = new ArrayList<>();
        showServers();
        LKRest.getDemoLinkEyeServer(new LKRestHandler() {
            @Override
            public void onSuccess(Object o) {
                showServers();
            }

            @Override
            public void onFailure(String message) {
            }
        });

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listedServer = DataManager.getInstance().linkEyeServerList.get(position);
                nameET.setText(listedServer.getName());
                baseAddressET.setText(listedServer.getBaseAddress());
                viewerUrlET.setText(listedServer.getViewerUrl());
                userNameET.setText(listedServer.getUserName());
                passwordET.setText(listedServer.getPassword());
                vendorCodeET.setText(listedServer.getVendorCode());
            }
        });

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    //用户服务器在前,Demo服务器在后
    private void showServers() {
        DataManager dataManager = DataManager.getInstance();
        dataManager.linkEyeServerList = new ArrayList<>(dataManager.linkEyeUserServerList);
        dataManager.linkEyeServerList.addAll(dataManager.linkEyeDemoServerList);
        List<String> names = new ArrayList<>();
        for (LinkEyeServerData server : dataManager.linkEyeServerList) {
            names.add(server.getName());
        }
        serverList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void login() {
        final LinkEyeServerData server = listedServer != null ? listedServer : new LinkEyeServerData();
        server.setName(nameET.getText().toString());
        server.setBaseAddress(baseAddressET.getText().toString());
        server.setViewerUrl(viewerUrlET.getText().toString());
        server.setUserName(userNameET.getText().toString());
        server.setPassword(passwordET.getText().toString());
        server.setVendorCode(vendorCodeET.getText().toString());

        DataManager.getInstance().defaultLinkEyeServer = server;
        DataManager.getInstance().serverURL = server.getBaseAddress();
        LKRest.loginServer(server.getUserName(), server.getPassword(), server.getVendorCode(), new LKRestHandler<String>() {
            @Override
            public void onSuccess(String s) {
                if (listedServer == null) {
                    ServerInfoManager.getInstance().addUserLinkEyeServerInfo(server, LoginActivity.this);
                    listedServer = server;
                }
                choosePacsServer();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void choosePacsServer() {
        LKRest.getPacsServer(new LKRestHandler<String>() {
            @Override
            public void onSuccess(String s) {
                final List<PacsServerData> pacsServers = DataManager.getInstance().pacsServerList;
                String[] names = new String[pacsServers.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = pacsServers.get(i).getServerName();
                }
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("PACS服务器")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataManager.getInstance().curPacsServerData = pacsServers.get(which);
                                DataManager.getInstance().studyList = null;
                                startActivity(new Intent(LoginActivity.this, StudyActivity.class));
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

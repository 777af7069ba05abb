package com.elrolin.linkeyeviewer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.network.LKRest;
import com.elrolin.linkeyeviewer.network.LKRestHandler;

/**
 * Shows the server's web viewer for DataManager.curStudyData, once LKRest has signed it.
 */
public class LinkViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        setContentView(webView);

        LKRest.getInstance(this);
        LKRest.getSignature(new LKRestHandler() {
            @Override
            public void onSuccess(Object signature) {
                DataManager dataManager = DataManager.getInstance();
                String url = String.format("%s?vendorCode=%s&dataid=%s&studyKey=%s&targetApp=viewer&expires=%s&signature=%s",
                        dataManager.defaultLinkEyeServer.getViewerUrl(),
                        LKRest.encodeParam(dataManager.defaultLinkEyeServer.getVendorCode()),
                        LKRest.encodeParam(dataManager.curStudyData.getStudyDBId()),
                        LKRest.encodeParam(dataManager.curStudyData.getStuInsUID()),
                        LKRest.encodeParam(dataManager.expires),
                        LKRest.encodeParam(signature.toString()));
                webView.loadUrl(url);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(LinkViewerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Issues the app's HTTP GET calls to the LinkEye backend through one shared Volley queue and
 * records the parsed results in the DataManager singleton. Each request method builds its URL from
 * DataManager.serverURL plus query parameters and reads a JSON object, usually shaped as a code
 * string and a data field. It then writes lists, the token or the expiry into DataManager and
 * reports to the given LKRestHandler. getInstance must run once before any request, because every
 * method adds to mRequestQueue, which is null until then. loginServer stores the token that
 * getPacsServer, getStudyList and getSignature send, and those calls also read
 * defaultLinkEyeServer, curPacsServerData or curStudyData, which must be set first.
 */
package com.elrolin.linkeyeviewer.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrolin.linkeyeviewer.Tools.DateTool;
import com.elrolin.linkeyeviewer.appshell.DataManager;
import com.elrolin.linkeyeviewer.model.LinkEyeServerData;
import com.elrolin.linkeyeviewer.model.PacsServerData;
import com.elrolin.linkeyeviewer.model.SearchStudyParam;
import com.elrolin.linkeyeviewer.model.StudyData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LKRest {
  /**
   * The singleton handed out by getInstance; it holds no state itself, since every request method
   * is static and uses only mRequestQueue and DataManager.
   */
  private static LKRest instance;
  /**
   * Created once by getInstance and reused by every request method; null before that first call.
   */
  private static RequestQueue mRequestQueue;

    public LKRest() {
    }

    /**
     * Percent-encodes a query value as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c". Null comes
     * back as null, which String.format then writes into the URL as the text "null". If UTF-8 were
     * reported as unsupported, the raw value would be returned.
     */
    public static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // Returns the shared instance; the request queue is created and started on the first call only.
    public static synchronized LKRest getInstance(Context context) {
        if (null == instance) {
            instance = new LKRest();
        }
        if (null == mRequestQueue) {
            // Volley's response cache lives in the app cache directory and is capped at 1024 *
            // 1024 bytes, i.e. 1 MiB.
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
            // HurlStack performs requests with HttpURLConnection.
            BasicNetwork network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            // start() launches the cache and network dispatcher threads that process added
            // requests; listener callbacks are delivered on the main thread.
            mRequestQueue.start();
        }
        return instance;
    }

  /**
   * Requests a token for the given credentials. On code "0" the data string becomes
   * DataManager.token and onSuccess receives an empty string; other codes map to failure messages.
   */
  public static void loginServer(String username, String password, String vendorCode, final LKRestHandler<String> handler) {

    String URL = String.format("%s/api/Login/GetToken?username=%s&password=%s&vendorCode=%s",
        DataManager.getInstance().serverURL, encodeParam(username), encodeParam(password), encodeParam(vendorCode));
      JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
              URL, null,
              new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {

                      // A JSON error, such as a missing code or data key, lands in the catch and
                      // is reported as a failure, so a malformed body still reaches the handler.
                      try {
                         String code = response.getString("code");
                         if ("0".equals(code)){
                             DataManager.getInstance().token= response.getString("data");
                             handler.onSuccess("");
                         }
                         else if("31".equals(code)) {
                             handler.onFailure("用户名或者密码错误");
                         }
                         else if("30".equals(code)) {
                             handler.onFailure("用户名或者密码错误");
                         }
                         else if("33".equals(code)) {
                             handler.onFailure("权限过期");
                         }
                         else {
                             handler.onFailure("网络环境异常");
                         }
                      } catch (Exception e) {
                         handler.onFailure("异常");
                      }
                  }
              }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

              // Logs under the tag "error" before reporting the generic network message.
              Log.e("error", error.getMessage(), error);
              handler.onFailure("网络环境异常");

          }
      });
      // Timeout, retry count and backoff multiplier are all Volley's default values.
      jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjReq);
  }

  /**
   * Fetches the PACS servers available for the stored token and for the vendor code of
   * DataManager.defaultLinkEyeServer, which must be non-null before this runs.
   */
  public static void getPacsServer(final LKRestHandler<String> handler) {

          String URL = String.format("%s/api/PacsServer/GetServers?token=%s&vendorCode=%s",
                  DataManager.getInstance().serverURL, encodeParam(DataManager.getInstance().token),
                  encodeParam(DataManager.getInstance().defaultLinkEyeServer.getVendorCode()));
          JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                  URL, null,
                  new Response.Listener<JSONObject>() {
                      @Override
                      public void onResponse(JSONObject response) {

                          try {
                              // The list is replaced before parsing, so if an entry lacks one of
                              // the five keys, the failure is reported and pacsServerList keeps
                              // only the entries parsed before it. The code field is not checked;
                              // a body without a data array goes to the catch.
                              DataManager.getInstance().pacsServerList = new ArrayList<>();

                              JSONArray jsonArray = response.getJSONArray("data");
                              for (int i = 0; i < jsonArray.length(); i++) {
                                  JSONObject linkeyeServer = jsonArray.getJSONObject(i);
                                  PacsServerData pacsServerData = new PacsServerData();
                                  pacsServerData.setServerName(linkeyeServer.getString("ServerName"));
                                  pacsServerData.setServerType(linkeyeServer.getString("ServerType"));
                                  pacsServerData.setDescription(linkeyeServer.getString("Description"));
                                  pacsServerData.setAETitle(linkeyeServer.getString("AETitle"));
                                  pacsServerData.setServerId(linkeyeServer.getString("ServerId"));
                                  DataManager.getInstance().pacsServerList.add(pacsServerData);
                              }
                              handler.onSuccess("");
                          } catch (Exception e) {
                              handler.onFailure("异常");
                          }


                      }
                  }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  handler.onFailure("网络环境异常");
              }
          });
          mRequestQueue.add(jsonObjReq);
      }

  /**
   * Searches studies on the currently chosen PACS server. serverName comes from
   * DataManager.curPacsServerData and the filters from searchStudyParam, while serverId is sent as
   * dataSourceId. Results replace DataManager.studyList.
   */
  public static void getStudyList(SearchStudyParam searchStudyParam, final LKRestHandler handler) {

      String serverURL = DataManager.getInstance().serverURL;
      String token = DataManager.getInstance().token;
      String vendorCode = DataManager.getInstance().defaultLinkEyeServer.getVendorCode();
      String serverName = DataManager.getInstance().curPacsServerData.getServerName();

      String patientName =  searchStudyParam.getPatientName();
      String patientId =  searchStudyParam.getPatientId();
      String dateRange = searchStudyParam.getDateRange();
      String modalities = searchStudyParam.getModalities();
      String serverId =  searchStudyParam.getServerId();

       // Each filter is UTF-8 form-encoded here before it goes into the URL. Unlike encodeParam,
       // URLEncoder.encode does not pass null through, so every getter of searchStudyParam and the
       // server name must return non-null.
       try {
           serverName = URLEncoder.encode(serverName,"utf-8");
           patientId = URLEncoder.encode(patientId,"utf-8");
           patientName = URLEncoder.encode(patientName,"utf-8");
           dateRange = URLEncoder.encode(dateRange,"utf-8");
           modalities = URLEncoder.encode(modalities,"utf-8");
           serverId = URLEncoder.encode(serverId,"utf-8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }

      // token and vendorCode go through encodeParam, while the six values above are already
      // encoded and are inserted as they are.
      String url = String.format("%s/api/StudyData/GetStudyList?token=%s&dataSourceId=%s&serverName=%s&patientName=%s&patientId=%s&dateRange=%s&modalities=%s&vendorCode=%s",
              serverURL, encodeParam(token), serverId,serverName,patientName,patientId,dateRange,modalities,encodeParam(vendorCode));

      JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
              url, null,
              new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {

                      // studyList is emptied before the code is checked, so a failed or malformed
                      // response leaves it empty or partly filled rather than holding the previous
                      // search.
                      try {DataManager.getInstance().studyList = new ArrayList<>();
                          String code = response.getString("code");
                          Object data  = response.get("data");
                          // Success needs code "0"; get("data") throws on a missing key, and that
                          // reaches the catch, which reports a failure with an empty message.
                          if ("0".equals(code) && data != null) {
                              JSONArray jsonArray = response.getJSONArray("data");
                              for (int i = 0; i < jsonArray.length(); i++) {
                                  JSONObject studyinfo = jsonArray.getJSONObject(i);
                                  StudyData studyData = new StudyData();
                                  studyData.setStudyDBId(studyinfo.getString("StudyDBId"));
                                  studyData.setPatientName(studyinfo.getString("PatientName"));
                                  studyData.setStuDate(studyinfo.getString("StuDate"));
                                  studyData.setPatientId(studyinfo.getString("PatientId"));
                                  studyData.setAccessionNumber(studyinfo.getString("AccessionNumber"));
                                  studyData.setStuDescription(studyinfo.getString("StuDescription"));
                                  studyData.setPatientSex(studyinfo.getString("PatientSex"));
                                  studyData.setStuInsUID(studyinfo.getString("StuInsUID"));
                                  studyData.setModality(studyinfo.getString("Modality"));
                                  DataManager.getInstance().studyList.add(studyData);
                              }
                              handler.onSuccess("");
                          } else {
                              handler.onFailure("网络环境异常");
                          }
                      } catch (Exception e) {
                          handler.onFailure("");}

                  }
              }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
              handler.onFailure("网络环境异常");
          }
      });

      mRequestQueue.add(jsonObjReq);
  }

  /**
   * Loads the demo server list from serverURL without sending a token.
   */
  public static void getDemoLinkEyeServer (final LKRestHandler handler) {
        String url = String.format("%s/api/ServerSite/GetServerSiteList",
                DataManager.getInstance().serverURL);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            // Only a code of "0" replaces linkEyeDemoServerList; for any other
                            // code the previous list is kept and onSuccess is still called.
                            if ("0".equals(code)) {DataManager.getInstance().linkEyeDemoServerList = new ArrayList<>();
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject linkeyeServer = jsonArray.getJSONObject(i);
                                    LinkEyeServerData linkEyeServer = new LinkEyeServerData();
                                    linkEyeServer.setBaseAddress(linkeyeServer.getString("BaseAddress"));
                                    linkEyeServer.setName(linkeyeServer.getString("Name"));
                                    linkEyeServer.setDescription(linkeyeServer.getString("Description"));
                                    linkEyeServer.setUserName(linkeyeServer.getString("UserName"));
                                    linkEyeServer.setUserRole(linkeyeServer.getString("UserRole"));
                                    linkEyeServer.setPassword(linkeyeServer.getString("Password"));
                                    linkEyeServer.setVendorCode(linkeyeServer.getString("VendorCode"));
                                    linkEyeServer.setViewerUrl(linkeyeServer.getString("ViewerUrl"));
                                    // Every server built here is tagged as type "Demo" rather than
                                    // taking a type from the response.
                                    linkEyeServer.setServerType("Demo");
                                    DataManager.getInstance().linkEyeDemoServerList.add(linkEyeServer);
                                }
                            }
                            handler.onSuccess("");
                        } catch (Exception e) {handler.onFailure("");}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both failure paths report an empty message.
                handler.onFailure("");
            }
        });
        mRequestQueue.add(jsonObjReq);
    }


    /**
     * Asks the backend for a viewer signature for DataManager.curStudyData, passing its StudyDBId
     * as dataid and its StuInsUID as studyKey. On code "0" the data string itself is handed to
     * onSuccess.
     */
    public static void getSignature(final LKRestHandler handler) {
       // Offset added to DateTool's current timestamp to form the expiry; with a timestamp of
       // 1000, the expires value is "8200".
       long diff = 7200;

        String serverURL = DataManager.getInstance().serverURL;
        String token = DataManager.getInstance().token;
        String vendorCode = DataManager.getInstance().defaultLinkEyeServer.getVendorCode();
        String dataId = DataManager.getInstance().curStudyData.getStudyDBId();
        String studyUID = DataManager.getInstance().curStudyData.getStuInsUID();
        // Sent as a fixed literal, so it is not passed through encodeParam.
        String targetApp = "viewer";

        String expires_n = String.valueOf(DateTool.getCurTimeStamp() + diff);
        // The expiry is stored in DataManager.expires before the request is queued, so it holds
        // the new value even if the request later fails.
        DataManager.getInstance().expires = expires_n;
        String url = String.format("%s/api/Viewer/GetSignature?token=%s&vendorCode=%s&dataid=%s&studyKey=%s&targetApp=%s&expires=%s",
                serverURL, encodeParam(token), encodeParam(vendorCode), encodeParam(dataId), encodeParam(studyUID), targetApp, encodeParam(expires_n));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {DataManager.getInstance().studyList = new ArrayList<>();
                            String code = response.getString("code");
                            if ("0".equals(code)) {
                                String data = response.getString("data");
                                handler.onSuccess(data);
                            } else {
                                handler.onFailure("网络环境异常");
                            }
                        } catch (Exception e) {handler.onFailure("异常");}

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Passes on the Volley error's own message instead of a fixed text.
                handler.onFailure(error.getMessage());
            }
        });

        mRequestQueue.add(jsonObjReq);
    }
}

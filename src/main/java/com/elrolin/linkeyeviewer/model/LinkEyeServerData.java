/*
 * Holds one server's connection and account settings as a mutable bean.
 * LKRest.getDemoLinkEyeServer creates one per entry of the server site list, copies eight JSON
 * strings into it and tags it with server type "Demo". LKRest later reads the vendor code from
 * DataManager's default server.
 */
package com.elrolin.linkeyeviewer.model;

public class LinkEyeServerData {
    /**
     * String fields start as empty strings, so getters return "" rather than null until a setter
     * stores something else; setters store whatever they get, including null.
     */
    String BaseAddress = "";
    String Name = "";
    String Description = "";
    String UserName = "";
    String UserRole = "";
    String Password = "";
    String VendorCode = "";
    String ViewerUrl = "";
    /**
     * Unlike the other strings, serverType has no initial value and reads null until setServerType
     * is called.
     */
    String serverType;
    /**
     * Boxed Booleans starting at false; setDefault and setAutoLogin can store null, which throws a
     * NullPointerException if a caller unboxes the getter result.
     */
    Boolean isDefault = false;
    Boolean isAutoLogin = false;

    public Boolean getDefault() {
        return isDefault;
    }
    public String getServerType() {
        return serverType;
    }
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public Boolean getAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(Boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public String getBaseAddress() {
        return BaseAddress;
    }

    public void setBaseAddress(String baseAddress) {
        BaseAddress = baseAddress;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserRole() {
        return UserRole;
    }

    public void setUserRole(String userRole) {
        UserRole = userRole;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getVendorCode() {
        return VendorCode;
    }

    public void setVendorCode(String vendorCode) {
        VendorCode = vendorCode;
    }

    public String getViewerUrl() {
        return ViewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        ViewerUrl = viewerUrl;
    }
}

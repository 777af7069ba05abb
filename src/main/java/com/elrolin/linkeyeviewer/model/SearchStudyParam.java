package com.elrolin.linkeyeviewer.model;

public class SearchStudyParam {
    String PatientName = "";
    String PatientId = "";
    String DateRange = "";
    String Modalities = "";
    String ServerId = "";

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getPatientId() {
        return PatientId;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public String getDateRange() {
        return DateRange;
    }

    public void setDateRange(String dateRange) {
        DateRange = dateRange;
    }

    public String getModalities() {
        return Modalities;
    }

    public void setModalities(String modalities) {
        Modalities = modalities;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String serverId) {
        ServerId = serverId;
    }
}

/*
 * Carries one study row from a study search. LKRest.getStudyList fills one per element of the
 * response data array, and LKRest.getSignature later reads StudyDBId and StuInsUID from
 * DataManager.curStudyData to request a viewer signature.
 */
package com.elrolin.linkeyeviewer.model;

public class StudyData {
    /**
     * Fields have no initial value and read null until set. StudyDBId is later sent as the dataid
     * parameter and StuInsUID as studyKey in the signature request.
     */
    String StudyDBId;
    String PatientName;
    String PatientId;
    String PatientSex;
    /**
     * getStudyList sets every field except PatientAge, so on objects built there getPatientAge
     * returns null.
     */
    String PatientAge;
    String Modality;
    String StuDate;
    String StuDescription;
    String AccessionNumber;
    String StuInsUID;

    public String getStudyDBId() {
        return StudyDBId;
    }

    public void setStudyDBId(String studyDBId) {
        StudyDBId = studyDBId;
    }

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

    public String getPatientSex() {
        return PatientSex;
    }

    public void setPatientSex(String patientSex) {
        PatientSex = patientSex;
    }

    public String getPatientAge() {
        return PatientAge;
    }

    public void setPatientAge(String patientAge) {
        PatientAge = patientAge;
    }

    public String getModality() {
        return Modality;
    }

    public void setModality(String modality) {
        Modality = modality;
    }

    public String getStuDate() {
        return StuDate;
    }

    public void setStuDate(String stuDate) {
        StuDate = stuDate;
    }

    public String getStuDescription() {
        return StuDescription;
    }

    public void setStuDescription(String stuDescription) {
        StuDescription = stuDescription;
    }

    public String getAccessionNumber() {
        return AccessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        AccessionNumber = accessionNumber;
    }

    public String getStuInsUID() {
        return StuInsUID;
    }

    public void setStuInsUID(String stuInsUID) {
        StuInsUID = stuInsUID;
    }
}

/*
 * Holds a record's side information as plain fields with getters and setters. Nothing is checked
 * or derived here, so each value is whatever the last setter call stored.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/**
 * What a record carries beside its data: the action done to it, checksum, op status, row id and
 * error messages. The action is null until it is set.
 */
public class SDKObjectRecordMetadata {
    private SDKObjectRecordAction action;
    private String checkSum;
    /**
     * This is an int, like rowId, so it reads 0 until it is set.
     */
    private int opStatus;
    private int rowId;
    private String errorMessage;
    /**
     * The setter stores the given list itself and the getter returns that same list, so a change
     * made through either reference is seen by both. The field is null until it is set.
     */
    private ArrayList<String> intermediateErrorMessage;

    public SDKObjectRecordAction getAction() {
        return action;
    }

    public void setAction(SDKObjectRecordAction action) {
        this.action = action;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public int getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ArrayList<String> getIntermediateErrorMessage() {
        return intermediateErrorMessage;
    }

    public void setIntermediateErrorMessage(ArrayList<String> intermediateErrorMessage) {
        this.intermediateErrorMessage = intermediateErrorMessage;
    }
}

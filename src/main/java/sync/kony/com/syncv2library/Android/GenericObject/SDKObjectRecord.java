/*
 * Holds one row of an offline object as a column-name to value map, together with the owning
 * SDKObject and a metadata holder that stores the row's action, checksum, operation status, row id
 * and error messages. The metadata accessors all delegate to the current SDKObjectRecordMetadata
 * instance, so replacing it through setRecordMetadata changes what they return. The primary-key
 * helpers let callers pull key values out of the row or test a key/value map against it.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

public class SDKObjectRecord {

    private final HashMap<String,Object> data;
    private SDKObject parentObject;
    private SDKObjectRecordMetadata recordMetadata;

    public SDKObjectRecord() {
        // The no-argument form leaves parentObject null, so callers must set it before anything
        // reads the owning object's metadata.
        data = new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        recordMetadata = new SDKObjectRecordMetadata();
    }

    public SDKObjectRecord(HashMap<String,Object> data, SDKObject parentObject) {
        // The map is copied, so later puts or removes on the caller's map do not reach this
        // record; the values themselves are shared.
        this.data = new HashMap<>(data);
        recordMetadata = new SDKObjectRecordMetadata();
        this.parentObject = parentObject;
    }

    public Object objectForKey(String key){
        return data.get(key);
    }

    public void setObjectForKey(String key,Object value){
        data.put(key,value);
    }

    public SDKObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(SDKObject parentObject) {
        this.parentObject = parentObject;
    }

    public SDKObjectRecordAction getAction(){
        return recordMetadata.getAction();
    }

    public void setAction(SDKObjectRecordAction action) {
        recordMetadata.setAction(action);
    }

    public String getChecksum() {
        return recordMetadata.getCheckSum();
    }

    public void setChecksum(String checkSum) {
        recordMetadata.setCheckSum(checkSum);
    }

    public void setOpStatus(int opStatus) {
        recordMetadata.setOpStatus(opStatus);
    }

    public int getOpStatus() {
        return recordMetadata.getOpStatus();
    }

    public void setRowId(int rowId) {
        recordMetadata.setRowId(rowId);
    }

    public String getErrorMessage() {
        return recordMetadata.getErrorMessage();
    }

    public void setErrorMessage(String errorMessage) {
        recordMetadata.setErrorMessage(errorMessage);
    }

    public SDKObjectRecordMetadata getRecordMetadata() {
        return recordMetadata;
    }

    public void setRecordMetadata(SDKObjectRecordMetadata recordMetadata) {
        this.recordMetadata = recordMetadata;
    }

    /**
     * A key absent from the row maps to null, so the result has one entry per distinct name in
     * primaryKeys.
     */
    public HashMap<String,Object> getPrimaryKeyValueMapOfRecord(List<String> primaryKeys){
        final HashMap<String, Object> valueMap = new HashMap<>(8);
        for(String primaryKey:primaryKeys){
            valueMap.put(primaryKey,objectForKey(primaryKey));
        }
        return valueMap;
    }

    /**
     * Returns true only if every entry matches. A non-null stored value must equal the given
     * value, and a missing or null stored value matches only a null given value; an empty map
     * returns true. Example: with data {id=1}, the map {id=1, code=null} gives true and {id=2}
     * gives false.
     */
    public boolean isGivenPKValuePairPresentInRecord(Map<String, Object> record) {
        for(Map.Entry<String,Object> entry:record.entrySet()) {
            if(data.get(entry.getKey())!=null) {
                if(!data.get(entry.getKey()).equals(entry.getValue())){
                    return false;
                }
            } else {    // if data is null
                if(entry.getValue()!=null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the live map, so changes made through it alter the record.
     */
    public HashMap<String,Object> getData() {
        return data;
    }

    public ArrayList<String> getIntermediateErrors(){
        return recordMetadata.getIntermediateErrorMessage();
    }

    public void setIntermediateErrors(ArrayList<String> intermediateErrors) {
        recordMetadata.setIntermediateErrorMessage(intermediateErrors);
    }
}

/*
 * Turns an object service's metadata JSON into linked ObjectMetadata objects and finds objects by
 * name. getObjectMetadata reads the stored metadata rows first. Only when none exist does it
 * download the JSON, parse it, hand it to the database helper for setup, and read the rows again.
 * Every lookup parses each row's JSON anew, so each call returns new objects. parse builds all
 * objects, with their attributes and primary keys, in a first pass, then links relationships in a
 * second pass.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Sync.KSObjectServiceClient;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * An object service's metadata: {"objects": [{"name", "primaryKeys": [names], "attributes":
 * [{"name", "type" (INTEGER, BOOLEAN, NUMERIC, TEXT, DATE or BLOB), "length"}], "relationships":
 * [{"type" (OneToMany, ManyToOne), "target", "cascade", "sourceAttributes": [names],
 * "targetAttributes": [names]}]}]}. It is fetched from the service once and kept in the sync
 * database, whose tables it sets up.
 */
public final class KSMetadataParser {
    private KSMetadataParser() {
    }

    /**
     * The metadata of the object in the service, or in any service kept when the service name is
     * empty; fetched from the service when it is not kept and download is set.
     */
    public static synchronized ObjectMetadata getObjectMetadata(String objectServiceName, String objectName, String namespace, boolean download) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.getMetadataRows(objectServiceName);
        // A download happens only when nothing is stored, the caller allows it, and a service name
        // is given. With an empty name the method goes straight to the search and, if no rows
        // exist, throws the not-found error.
        if (rows.isEmpty() && download && !CommonUtils.isNullOrEmptyString(objectServiceName)) {
            // parse is evaluated as an argument before setUpObjectService runs, so JSON that fails
            // to parse throws before anything is stored.
            String json = KSObjectServiceClient.request(KSObjectServiceClient.getObjectServiceUrl(objectServiceName) + "/metadata",
                    KNYHttpMethod.GET, null, null, SyncErrorCodes.EC_SETUP_METADATA_REFRESH_ERROR).toString();
            KSSyncDatabaseHelper.setUpObjectService(objectServiceName, json, parse(objectServiceName, json, namespace).values());
            rows = KSSyncDatabaseHelper.getMetadataRows(objectServiceName);
        }
        // Rows are tried in order, and the first service that defines objectName wins. Each row is
        // fully parsed, so a row whose JSON fails to parse throws rather than being skipped.
        for (HashMap<String, Object> row : rows) {
            ObjectMetadata metadata = parse((String) row.get(DatabaseConstants.METADATA_TABLE_OBJECT_SERVICE_NAME),
                    (String) row.get(DatabaseConstants.METADATA_TABLE_METADATA_JSON), namespace).get(objectName);
            if (metadata != null) {
                return metadata;
            }
        }
        throw new OfflineObjectsException(SyncErrorCodes.EC_METADATA_INVALID_OBJECT_NAME, "OfflineObjectsError",
                "No object " + objectName + " in the object service " + objectServiceName);
    }

    /** The service's objects by name. */
    public static LinkedHashMap<String, ObjectMetadata> parse(String objectServiceName, String json, String namespace) throws OfflineObjectsException {
        // LinkedHashMap keeps the JSON's object order. A repeated name replaces the earlier object
        // but keeps its position.
        LinkedHashMap<String, ObjectMetadata> objects = new LinkedHashMap<>();
        try {
            JSONArray objectsJSON = new JSONObject(json).getJSONArray("objects");
            for (int i = 0; i < objectsJSON.length(); i++) {
                JSONObject objectJSON = objectsJSON.getJSONObject(i);
                String name = objectJSON.getString("name");
                // With namespace "ns" and name "Order", the qualified name is "ns", then the
                // suffix character, then "Order". A null or empty namespace leaves just the name.
                ObjectMetadata metadata = new ObjectMetadata(objectServiceName, name,
                        CommonUtils.isNullOrEmptyString(namespace) ? name : namespace + DatabaseConstants.NAMESPACE_SUFFIX_CHARACTER + name);
                JSONArray attributes = objectJSON.getJSONArray("attributes");
                for (int j = 0; j < attributes.length(); j++) {
                    JSONObject attribute = attributes.getJSONObject(j);
                    // An unknown type makes valueOf throw, which the catch below reports as a
                    // parse error. A missing length reads as 0.
                    metadata.addAttribute(new ObjectAttribute(attribute.getString("name"),
                            ObjectAttributeDataType.valueOf(attribute.getString("type")), attribute.optInt("length")));
                }
                JSONArray primaryKeys = objectJSON.getJSONArray("primaryKeys");
                List<String> primaryKeyNames = new ArrayList<>();
                for (int j = 0; j < primaryKeys.length(); j++) {
                    primaryKeyNames.add(primaryKeys.getString(j));
                }
                metadata.setPrimaryKey(new PrimaryKey(primaryKeyNames));
                objects.put(name, metadata);
            }
            // In this second pass every object already exists, so a relationship may name a target
            // declared anywhere in the array.
            for (int i = 0; i < objectsJSON.length(); i++) {
                ObjectMetadata source = objects.get(objectsJSON.getJSONObject(i).getString("name"));
                JSONArray relationships = objectsJSON.getJSONObject(i).optJSONArray("relationships");
                for (int j = 0; relationships != null && j < relationships.length(); j++) {
                    JSONObject relationshipJSON = relationships.getJSONObject(j);
                    // An unknown target gives null, and getAttributes then throws a
                    // NullPointerException, which the catch turns into the parse error.
                    ObjectMetadata target = objects.get(relationshipJSON.getString("target"));
                    RelationshipType type = RelationshipType.valueOf(relationshipJSON.getString("type"));
                    Relationship relationship = new Relationship(type, source, target,
                            getAttributes(source, relationshipJSON.getJSONArray("sourceAttributes")),
                            getAttributes(target, relationshipJSON.getJSONArray("targetAttributes")), relationshipJSON.optBoolean("cascade"));
                    (type == RelationshipType.OneToMany ? source : target).getChildRelationships().add(relationship);
                    (type == RelationshipType.OneToMany ? target : source).getParentRelationships().add(relationship);
                }
            }
        } catch (JSONException | RuntimeException e) {
            // JSON errors and runtime failures (bad enum names, missing targets) all become this
            // one error, with the cause kept.
            throw new OfflineObjectsException(SyncErrorCodes.EC_SETUP_UNABLE_TO_PARSE_METADATA_JSON, "OfflineObjectsError",
                    "Unable to parse the metadata of the object service " + objectServiceName + ": " + e.getMessage(), e);
        }
        return objects;
    }

    /**
     * Resolves names against the object's attribute map in the given order. An unknown name throws
     * JSONException so it surfaces as a parse error. A name listed twice yields the same instance,
     * so the set holds it once.
     */
    private static LinkedHashSet<ObjectAttribute> getAttributes(ObjectMetadata object, JSONArray names) throws JSONException {
        LinkedHashSet<ObjectAttribute> attributes = new LinkedHashSet<>();
        for (int i = 0; i < names.length(); i++) {
            ObjectAttribute attribute = object.getAttributes().get(names.getString(i));
            if (attribute == null) {
                throw new JSONException("No attribute " + names.getString(i) + " in " + object.getName());
            }
            attributes.add(attribute);
        }
        return attributes;
    }
}

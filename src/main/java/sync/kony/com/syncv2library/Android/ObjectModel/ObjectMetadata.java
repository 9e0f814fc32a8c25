/*
 * Builds up an object's description. addAttribute files each field by name in insertion order, and
 * also into the binary map when its type is BLOB. The primary key is set afterwards, and the two
 * relationship lists are filled through their getters. The getters return the live collections, so
 * callers that change them change this metadata.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An object of an object service: its fields in order, its primary key and its relations. Its
 * records are in the tables named after the fully qualified name (bare, without brackets).
 */
public class ObjectMetadata {
    private final String objectServiceName;
    private final String name;
    private final String fullyQualifiedName;
    /**
     * Keyed by field name: putting a second attribute with the same name replaces the value but
     * keeps the first one's place in the order.
     */
    private final LinkedHashMap<String, ObjectAttribute> attributes = new LinkedHashMap<>();
    /**
     * Filled only by addAttribute, together with attributes. KSSyncSession.download uses it to
     * take binary values out of a downloaded row.
     */
    private final LinkedHashMap<String, ObjectAttribute> binaryAttributes = new LinkedHashMap<>();
    /**
     * Null until setPrimaryKey is called; KSCreateORMManager.perform and KSSyncSession read its
     * names list directly, so it must be set before records are created or synced.
     */
    private PrimaryKey primaryKey;
    private final List<Relationship> childRelationships = new ArrayList<>();
    private final List<Relationship> parentRelationships = new ArrayList<>();

    public ObjectMetadata(String objectServiceName, String name, String fullyQualifiedName) {
        this.objectServiceName = objectServiceName;
        this.name = name;
        this.fullyQualifiedName = fullyQualifiedName;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public String getName() {
        return name;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public void addAttribute(ObjectAttribute attribute) {
        attributes.put(attribute.getName(), attribute);
        // Binary fields go in both maps, so code that walks attributes still meets them and must
        // skip BLOB types itself, as KSSyncSession.upload does.
        if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
            binaryAttributes.put(attribute.getName(), attribute);
        }
    }

    /** All fields, binary ones included, in order. */
    public LinkedHashMap<String, ObjectAttribute> getAttributes() {
        return attributes;
    }

    public LinkedHashMap<String, ObjectAttribute> getBinaryAttributes() {
        return binaryAttributes;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The relations in which this object is the parent. */
    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    /** The relations in which this object is the child. */
    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }
}

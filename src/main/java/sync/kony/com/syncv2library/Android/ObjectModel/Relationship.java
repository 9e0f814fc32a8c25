/*
 * Holds, in final fields, a link between a source and a target object description, with the
 * matched attribute sets and the cascade flag. It keeps no records and has no logic of its own, so
 * the rules it describes are applied by the code that reads it.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;

/**
 * A relation between two objects: the i-th source attribute matches the i-th target attribute.
 * With cascade, deleting a parent record deletes its child records; without, a parent that has
 * children can't be deleted.
 */
public class Relationship {
    private final RelationshipType type;
    private final ObjectMetadata sourceObject;
    private final ObjectMetadata targetObject;
    /**
     * LinkedHashSet keeps the order given, and that order is what pairs the i-th source attribute
     * with the i-th target one. Both sets therefore need the same number of attributes in matching
     * order.
     */
    private final LinkedHashSet<ObjectAttribute> sourceAttributes;
    private final LinkedHashSet<ObjectAttribute> targetAttributes;
    private final boolean cascade;

    public Relationship(RelationshipType type, ObjectMetadata sourceObject, ObjectMetadata targetObject,
                        LinkedHashSet<ObjectAttribute> sourceAttributes, LinkedHashSet<ObjectAttribute> targetAttributes, boolean cascade) {
        this.type = type;
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        this.sourceAttributes = sourceAttributes;
        this.targetAttributes = targetAttributes;
        this.cascade = cascade;
    }

    public RelationshipType getType() {
        return type;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    public boolean shouldCascade() {
        return cascade;
    }
}

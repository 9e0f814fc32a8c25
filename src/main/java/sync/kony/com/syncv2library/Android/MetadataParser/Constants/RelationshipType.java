/*
 * Names the two directions a metadata relationship can take; the parser matches these names
 * exactly.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * OneToMany: the source object is the parent, the target the child. ManyToOne: the source is the
 * child, the target its parent.
 */
public enum RelationshipType {
    OneToMany,
    ManyToOne
}

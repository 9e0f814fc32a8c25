/*
 * Describes one field, fixed at construction; equals and hashCode use only the name, so two
 * attributes with one name but different types or lengths count as the same in sets and as map
 * keys.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

/**
 * One field of an object: its name, data type (BLOB: a binary field, downloaded on demand) and,
 * for text, its largest length (0: any). Attributes are equal by name.
 */
public class ObjectAttribute {
    private final String name;
    private final ObjectAttributeDataType dataType;
    private final int length;

    public ObjectAttribute(String name, ObjectAttributeDataType dataType, int length) {
        this.name = name;
        this.dataType = dataType;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public ObjectAttributeDataType getDataType() {
        return dataType;
    }

    public int getLength() {
        return length;
    }

    /**
     * In a LinkedHashSet, such as the ones Relationship holds, a second attribute with an existing
     * name is not added.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectAttribute && ((ObjectAttribute) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

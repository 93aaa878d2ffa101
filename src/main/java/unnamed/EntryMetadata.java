package unnamed;

/** Field types of a map entry's key (field 1) and value (field 2). */
public final class EntryMetadata {
    public final FieldType keyType;
    public final FieldType valueType;

    /**
     * Neither type is checked for null here.
     */
    public EntryMetadata(FieldType keyType, FieldType valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }
}

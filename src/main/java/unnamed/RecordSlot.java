package unnamed;

/**
 * A reusable cursor that a {@link PackedTable} decodes one record into.
 */
public abstract class RecordSlot {
}

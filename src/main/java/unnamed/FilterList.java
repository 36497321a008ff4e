package unnamed;

/**
 * The categories the map shows: a CategoryList whose entries select those of the full list.
 */
public class FilterList extends CategoryList {
}

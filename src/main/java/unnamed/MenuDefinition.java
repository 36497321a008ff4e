package unnamed;

/**
 * The definition of one of the application's menus, as a PanelProvider supplies it.
 */
public interface MenuDefinition {
}

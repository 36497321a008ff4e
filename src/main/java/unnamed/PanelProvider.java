/*
 * Supplies the main, route, map and tools menu definitions.
 */
package unnamed;

public interface PanelProvider extends BaseProvider {
    MenuDefinition getMainMenu();

    MenuDefinition getRouteMenu();

    MenuDefinition getMapMenu();

    MenuDefinition getToolsMenu();
}

package unnamed;

/**
 * After the map settings are reset, drops the queued map drawing and draws the map again with
 * the new settings.
 */
public class MapReloadTask extends Navigator {
    protected boolean perform() {
        MapView view = App.getInstance().getMapView();
        if (view == null) {
            return false;
        }
        view.cancelTasks();
        view.requestRedraw();
        return true;
    }
}

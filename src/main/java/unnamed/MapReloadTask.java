package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * After the map settings are reset, downloads the POI categories and the filter (request 43,
 * reply 44: the category list, then the filter list, as CategoryList.read reads them), stores
 * them with MainController.loadLists, then drops the queued map drawing and draws the map again
 * with the new settings.
 */
public class MapReloadTask extends NetworkTask {
    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        DataInputStream in = request(43, 44);
        CategoryList categories = new CategoryList();
        FilterList filters = new FilterList();
        categories.read(in);
        filters.read(in);
        App.getInstance().getMainController().loadLists(categories, filters);
        MapView view = App.getInstance().getMapView();
        if (view == null) {
            return false;
        }
        view.cancelTasks();
        view.requestRedraw();
        return true;
    }
}

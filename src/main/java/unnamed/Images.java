/*
 * Gathers the resource paths of the bundled images as string constants, one per name the user
 * interface asks for. Names that show the same picture are assigned from another constant instead
 * of repeating the path, so they hold the same string and change together when that path changes.
 * The start menu tiles and the nine-patch frames sit in their own folders, apart from the general
 * icons.
 */
package unnamed;

/**
 * Resource paths of the bundled PNG images. They are the keys that AppController.getImage
 * loads; several names share one file where they show the same thing.
 */
public final class Images {
    public static final String ADDRESS = "/res/i/address.png";
    public static final String CITY = "/res/i/city.png";
    public static final String POINT = "/res/i/point.png";
    /**
     * POINT_ICON and LOCATION are aliases that both hold the point.png path, and so does every
     * other name below that is set from a constant.
     */
    public static final String POINT_ICON = POINT;
    public static final String LOCATION = POINT;
    public static final String SAVED = "/res/i/saved.png";
    public static final String ICON_SAVE = SAVED;
    public static final String SEARCH = "/res/i/search.png";
    public static final String SEARCH_ICON = SEARCH;
    public static final String FIND_ICON = "/res/i/find.png";
    public static final String ROUTE_SEARCH = "/res/i/route.png";
    public static final String ICON_ROUTE = ROUTE_SEARCH;
    public static final String HISTORY = "/res/i/history.png";
    public static final String HISTORY_LIST = "/res/i/list.png";
    public static final String LIST_ICON = HISTORY_LIST;
    public static final String MAP = "/res/i/map.png";
    public static final String MAP_ICON = MAP;
    public static final String ICON_MAP = MAP;
    public static final String MORE = "/res/i/more.png";
    public static final String ICON_INFO = MORE;
    public static final String APP_MENU_ICON = MORE;
    public static final String CONTACT = "/res/i/contact.png";
    public static final String CONTACT_ICON = CONTACT;
    public static final String NEW_ICON = "/res/i/new.png";
    public static final String FAST_ROUTE_ICON = "/res/i/fast.png";
    public static final String TRIP_ICON = "/res/i/trip.png";
    public static final String REPLY_ICON = "/res/i/reply.png";
    public static final String OPTIONS = "/res/i/options.png";
    public static final String ICON_LAYERS = "/res/i/layers.png";
    /**
     * The constant is named for the satellite icon but points to target.png, so search by path
     * when replacing the picture.
     */
    public static final String ICON_SATELLITE = "/res/i/target.png";
    public static final String ICON_DIRECTIONS = "/res/i/directions.png";
    public static final String ICON_EXIT = "/res/i/exit.png";
    public static final String ICON_SMS = "/res/i/sms.png";
    public static final String FIELD_ICON = "/res/i/group.png";
    public static final String ITEM_ICON = "/res/i/item.png";
    public static final String PANEL_LOGO = "/res/i/logo.png";

    /** Start menu tiles: cell backgrounds (their size is the cell size) and tile icons. */
    public static final String CELL = "/res/g/cell.png";
    public static final String CELL_SELECTED = "/res/g/cell_sel.png";
    /**
     * These four tile icons, ICON_1 to ICON_4, match the four entries of IconOffsets.X_OFFSETS and
     * Y_OFFSETS by position.
     */
    public static final String ICON_1 = "/res/g/tile1.png";
    public static final String ICON_2 = "/res/g/tile2.png";
    public static final String ICON_3 = "/res/g/tile3.png";
    public static final String ICON_4 = "/res/g/tile4.png";

    /** Nine-patch panel frames (see NinePatch for the marker border). */
    public static final String PATCH_ACTIVE = "/res/p/active.png";
    public static final String PATCH_PLAIN = "/res/p/plain.png";

    /**
     * No instances are made, because the class only holds constants.
     */
    private Images() {
    }
}

/*
 * Drives the emulated app through its stored-places list in a fixed order, and each test starts on
 * the screen the previous one left. Places are added, renamed, edited, opened on the map, used as
 * a route start, deleted and finally reloaded after a restart. openList reaches the list screen,
 * entries reads its rows and labels reads the stored labels straight from the route store, so each
 * test can compare what is shown with what is kept. Rows show a place's name in angle brackets
 * while labels hold what the user typed, so a renamed place keeps its row text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The user's places from Tools, Route search: added under a unique label, renamed, edited, shown
 * on the map, picked as a route start and deleted; after a restart the list is as it was left.
 * The tests continue from one another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesTest {
    /**
     * Row texts of the two places; they stay the same after a label change, since tests d and g
     * still find INN once its label is Hotel.
     */
    static final String INN = "<Elm Tree Inn>", HALL = "<Town Hall>";

    @BeforeClass
    public static void openMyPlaces() throws Exception {
        // Each run gets a new, empty temporary directory as standin.dir, set before the emulator
        // is started.
        System.setProperty("standin.dir", java.nio.file.Files.createTempDirectory("places").toString());
        Emulator.startToMenuKeepingRecords();
        Emulator.startOwnServer();
        RoutePlanningTest.logInAsAlice();
        // Every test expects to begin on the list screen left by the one before.
        openList();
    }

    static void openList() throws Exception {
        Emulator.key(Canvas.KEY_NUM9);
        Emulator.waitForTitle(487);
        RoutePlanningTest.choose(299);
        Emulator.waitForTitle(699);
    }

    static String[] entries() throws Exception {
        // Waits until the screen titled by resource 699 is current and copies its rows in order,
        // e.g. in test a: the add row, INN, HALL, then the resource 691 row.
        List list = (List) Emulator.waitForTitle(699);
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = list.getString(i);
        }
        return s;
    }

    static String labels() {
        // Each stored label followed by ';', e.g. "Inn;Hall;" after test a; an empty store gives
        // an empty string.
        Contact[] places = App.getInstance().getMainController().getRouteStore().getRoutes(false);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < places.length; i++) {
            b.append(places[i].getLabel()).append(';');
        }
        return b.toString();
    }

    /** Types the label into the naming form and accepts it. */
    static void name(String label) throws Exception {
        // Waits for the naming form (title 713) first, so the text lands in the field labelled by
        // resource 716.
        Emulator.waitForTitle(713);
        Emulator.type(Resources.getString(716), label);
        RoutePlanningTest.pressAndWait(810);
    }

    static void add(String query, String name, String label) throws Exception {
        // The add row is the resource 717 text wrapped in >> and <<; the search that follows ends
        // on the naming form.
        RoutePlanningTest.choose(">>" + Resources.getString(717) + "<<");
        RoutePlanningTest.search(query, name);
        name(label);
    }

    @Test
    public void a_placesAreAddedUnderUniqueLabels() throws Exception {
        add("Inn", "Elm Tree Inn", "Inn");
        // The second place asks for the label Inn, which is taken, so a notice with the resource
        // 300 text appears; once it is dismissed the form returns and Hall is accepted.
        add("Town Hall", "Town Hall", "Inn");
        RoutePlanningTest.dismiss(Resources.getString(300), 810);
        name("Hall");
        assertEquals(Arrays.asList(">>" + Resources.getString(717) + "<<", INN, HALL,
                Resources.getString(691)), Arrays.asList(entries()));
        // Labels come in the order added; test c indexes the store by this order.
        assertEquals("Inn;Hall;", labels());
    }

    @Test
    public void b_aPlaceIsRenamedOnlyToAFreeLabel() throws Exception {
        RoutePlanningTest.choose(INN);
        Emulator.waitForTitle("Inn");
        RoutePlanningTest.choose(712);
        // Hall belongs to the other place, so this rename is refused just like the duplicate in
        // test a.
        name("Hall");
        RoutePlanningTest.dismiss(Resources.getString(300), 810);
        name("Hotel");
        // The details screen is titled by the label, now Hotel, while the row text stays INN.
        Emulator.waitForTitle("Hotel");
        RoutePlanningTest.pressAndWait(243);
        assertEquals("Hotel;Hall;", labels());
    }

    @Test
    public void c_aPlaceIsEdited() throws Exception {
        RoutePlanningTest.choose(HALL);
        RoutePlanningTest.choose(697);
        // the address form opens for any country
        RoutePlanningTest.choose(((List) Emulator.waitFor(List.class)).getString(0));
        Emulator.waitForTitle("Town Hall");
        Emulator.type(Resources.getString(360), "5550199");
        RoutePlanningTest.pressAndWait(810);
        Emulator.waitForTitle(699);
        // Index 1 is the Town Hall, because the store holds Hotel and then Hall.
        assertEquals("5550199", App.getInstance().getMainController().getRouteStore().getRoutes(false)[1]
                .getPhone());
    }

    @Test
    public void d_aPlaceShownOnTheMapIsKnownAsStored() throws Exception {
        RoutePlanningTest.choose(INN);
        RoutePlanningTest.choose(758);
        List menu = (List) Emulator.waitForTitle(442);
        for (int i = 0; i < menu.size(); i++) {
            // A place that is already stored offers no add option in its map menu.
            assertFalse(menu.getString(i).equals(Resources.getString(717)));
        }
        // Two backs: from the map menu to the Hotel details, then to the list.
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle("Hotel");
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle(699);
    }

    @Test
    public void e_aPlaceIsPickedAsTheStartOfARoute() throws Exception {
        // Backs out of the list and its parent to the start grid, then presses key 1 there.
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle(487);
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitFor(GridMenu.class);
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        RoutePlanningTest.choose(351);
        RoutePlanningTest.choose(319);
        RoutePlanningTest.choose(435);
        RoutePlanningTest.choose(INN);
        Emulator.waitForTitle(321);
        RoutePlanningTest.choose(323);
        RoutePlanningTest.search("Town Hall", "Town Hall");
        Emulator.waitForTitle(74);
        RoutePlanningTest.pressAndWait(810);
        RoutePlanningTest.acceptTripOptions();
        // The sent route must have the Inn as first stop and the Town Hall as second, compared by
        // x coordinate.
        RoutePlanningTest.assertStops(RoutePlanningTest.sentRoute(),
                new double[] {RoutePlanningTest.INN_X, RoutePlanningTest.HALL_X});
        RoutePlanningTest.leaveRouteScreen();
        Emulator.waitForTitle(351);
    }

    @Test
    public void f_aPlaceIsDeleted() throws Exception {
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle(304);
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitFor(GridMenu.class);
        openList();
        RoutePlanningTest.choose(HALL);
        RoutePlanningTest.choose(696);
        // Only the add row, INN and the resource 691 row are left.
        assertEquals(3, entries().length);
        assertEquals("Hotel;", labels());
    }

    @Test
    public void g_afterARestartThePlacesAreListedAsLeft() throws Exception {
        RoutePlanningTest.pressAndWait(243);
        Emulator.waitForTitle(487);
        RoutePlanningTest.pressAndWait(243);
        // Backs out to the grid before restarting; the own server is started again for the new
        // run.
        Emulator.restart();
        Emulator.startOwnServer();
        openList();
        // The same rows as before the restart, and only Hotel in the store.
        assertEquals(Arrays.asList(">>" + Resources.getString(717) + "<<", INN, Resources.getString(691)),
                Arrays.asList(entries()));
        assertEquals("Hotel;", labels());
    }
}

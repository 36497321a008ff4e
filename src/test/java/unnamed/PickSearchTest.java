package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Navigate to, free-text search: a query without hits, then one whose hit is picked. */
public class PickSearchTest {
    @Test
    public void searchListsHitsWithDistanceAndHandsThePickedOneBack() throws Exception {
        PickSteps.openNavigateTo();
        // A full query history of 30 that holds "Elm" in the middle.
        String[] old = new String[30];
        for (int i = 0; i < old.length; i++) {
            old[i] = i == 10 ? "Elm" : "q" + i;
        }
        PropertyMap account = App.getInstance().getMainController().getAccountInfo().getProperties();
        account.put("fsq", old);

        Emulator.choose(431);
        Emulator.waitForTitle(431);
        Emulator.type(Resources.getString(432), "Qwxyz");
        Emulator.press("OK");
        assertEquals(Resources.getString(718), PickSteps.alertText());
        Emulator.press("OK");

        Emulator.waitForTitle(318);
        Emulator.choose(431);
        Emulator.waitForTitle(431);
        Emulator.type(Resources.getString(432), "Elm");
        Emulator.press("OK");
        List hits = (List) Emulator.waitForTitle(707);
        String[] shown = new String[hits.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = hits.getString(i);
        }
        // Sorted by how well the name matches, then by distance from the GPS position.
        assertEquals("(292 m) Elmford, North Vale, |(427 m) Elmford Station Elmford|(635 m) Elm Tree Inn Elmford"
                + "|(1 km) Elmford Fuel Stop Elmford|(71 m) Town Hall Elmford|(277 m) Church Road Elmford, North Vale, "
                + "|(333 m) St Mary's Church Elmford|(338 m) Main Street Elmford, North Vale, "
                + "|(419 m) Station Road Elmford, North Vale, |(601 m) Mill Lane Elmford, North Vale, ",
                String.join("|", shown));
        Emulator.choose("(635 m) Elm Tree Inn Elmford");
        assertEquals("Elm Tree Inn", Emulator.waitForTitle("Elm Tree Inn").getTitle());
        Emulator.press("Yes");

        Contact picked = PickSteps.cached(1);
        assertEquals("Elm Tree Inn", picked.getName());
        assertEquals(13408000, picked.getPosition().x);
        assertEquals(52523000, picked.getPosition().y);
        // Each query moves to the front once; the oldest falls off past 30.
        String[] recent = account.getStrings("fsq");
        assertEquals(30, recent.length);
        assertEquals("Elm|Qwxyz|q0|q1|q2|q3|q4|q5|q6|q7|q8|q9|q11", String.join("|", recent).substring(0, 43));
        assertEquals("q28", recent[29]);
    }
}

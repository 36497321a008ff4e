package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A street found by search has no name: the saved places list it by a label made of its street
 * and city.
 */
public class UnnamedPlaceTest {
    @Test
    public void anUnnamedHitIsListedByItsStreetAndCity() throws Exception {
        PickSteps.openNavigateTo();
        Emulator.choose(431);
        Emulator.type(Resources.getString(432), "Mill Lane");
        Emulator.press("OK");
        Emulator.waitForTitle(707);
        Emulator.chooseLike("Mill Lane Elmford");
        Emulator.alertText();
        Emulator.press("Yes");
        Contact[] saved = {PickSteps.cached(1)};
        MenuEntry[] shown = LocationPicker.buildChoices(App.getInstance().getUi(), saved, false, null);
        assertEquals("Mill Lane, Elmford ", shown[0].getLabel());
    }
}

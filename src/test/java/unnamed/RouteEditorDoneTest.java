package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * "Done" in the route editor closes it, whatever entry is highlighted: on an empty route with
 * "Save" highlighted it does not save (which would say the route is empty).
 */
public class RouteEditorDoneTest {
    @Test
    public void doneClosesTheEditor() throws Exception {
        Emulator.startToMenu();
        Emulator.key(Canvas.KEY_NUM1);
        Emulator.waitForTitle(304);
        RoutePlanningTest.choose(351);
        RoutePlanningTest.choose(760);
        List editor = (List) Emulator.waitForTitle(760);
        for (int i = 0; i < editor.size(); i++) {
            if (editor.getString(i).equals(Resources.getString(755))) {
                editor.setSelectedIndex(i, true);
            }
        }
        Emulator.press(48);
        Emulator.waitForTitle(351);
    }
}

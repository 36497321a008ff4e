package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A dialog that is shown without waiting and handles its own commands.
 */
public interface RequestDialog {

    Displayable getDisplayable();
}

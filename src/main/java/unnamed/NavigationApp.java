package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The application that the bootstrap MIDlet loads by name and passes its lifecycle calls to.
 */
public interface NavigationApp {
    void init(MIDlet midlet, Hashtable props, SplashScreen splash) throws Exception;

    void start();

    void pause();

    void destroy(boolean unconditional);
}

/*
 * Starts the MIDlet in two phases. The first startApp loads UTF-8 properties from a bundled
 * resource, shows a splash screen coloured from them, and starts a background thread. That
 * thread's run method creates the main application by class name, initialises it with the
 * properties and splash, then publishes and starts it. Until it is published, pause and destroy do
 * nothing; later startApp calls resume it.
 */
package com.pellevio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.NavigationApp;
import unnamed.PropertiesLoader;
import unnamed.SplashScreen;

public class PelleVioBootstrap extends MIDlet implements Runnable {
    private Hashtable props;
    private volatile NavigationApp app;
    private SplashScreen splash;
    /**
     * Becomes true on the first startApp, so every later call is handled as a resume.
     */
    private boolean started;

    protected void startApp() {
        if (!started) {
            // Set before loading, so if loading fails a later startApp does not retry and the
            // application is never created.
            started = true;
            try {
                Reader in = new InputStreamReader(
                        getClass().getResourceAsStream("/res/naviexpert.properties"), "UTF-8");
                this.props = PropertiesLoader.load(in);
                in.close();
            } catch (IOException e) {
                // startApp cannot throw checked exceptions, so the failure is rethrown unchecked,
                // carrying only its message text.
                throw new RuntimeException(e.toString());
            }

            // Colour properties are hexadecimal digits parsed in base 16, so "FF0000" becomes
            // 16711680.
            this.splash = new SplashScreen(
                    (String) this.props.get("naviexpert.mapinfo"),
                    (String) this.props.get("naviexpert.version"),
                    Integer.parseInt((String) this.props.get("splash.bg.color"), 16),
                    Integer.parseInt((String) this.props.get("splash.caption.color"), 16),
                    Integer.parseInt((String) this.props.get("splash.label.color"), 16),
                    Integer.parseInt((String) this.props.get("splash.message.color"), 16),
                    (String) this.props.get("splash.gradient.color"));
            this.splash.showMessage("....");

            Display.getDisplay(this).setCurrent(this.splash);

            Thread thread = new Thread(this);
            // Loading runs off the lifecycle thread at lowest priority, so startApp returns while
            // the splash stays visible.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } else if (app != null) {
            app.start();
        }
    }

    protected void pauseApp() {
        if (app != null) {
            app.pause();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (app != null) {
            app.destroy(unconditional);
        }
    }

    public void run() {
        try {
            NavigationApp app = (NavigationApp) Class.forName("unnamed.App").newInstance();
            app.init(this, this.props, this.splash);

            // Drops this object's reference to the splash once the application has been given it.
            this.splash = null;

            // The field is volatile, so pauseApp and destroyApp on the lifecycle thread see the
            // value set here.
            this.app = app;
            app.start();
        } catch (Throwable e) {
            e.printStackTrace();

            Alert alert = new Alert("Fatal error", "" + e.getClass() + " : " + e.toString(), null, AlertType.ERROR);
            // The alert stays until dismissed; app stays null, so lifecycle callbacks keep doing
            // nothing.
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert);
        }
    }
}

package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The app's connection manager for the server. It lends one packet link at a time (a second
 * caller waits until it is given back) and keeps an idle link open for the next request while the
 * link's settings allow it. The server address is the setting server.host / server.port.
 */
public class AuthService {
    private SocketPacketLink idle;
    private boolean busy;
    private volatile boolean online;
    private boolean roaming;

    /**
     * Takes the roaming permission from the preference "user.roaming.gprs".
     */
    public AuthService() {
        roaming = App.getInstance().getMainController().getConfigStore().getBoolean("user.roaming.gprs", false);
    }

    /**
     * Opens a request that already holds a link.
     */
    public ServerRequest connect() throws ConnectionException, InterruptedException {
        ServerRequest request = new ServerRequest(this);
        request.open();
        return request;
    }

    /**
     * Takes the link, opening one when none is idle. An idle link that has been quiet for a while
     * is pinged first and replaced when the ping fails.
     */
    SocketPacketLink acquire() throws ConnectionException, InterruptedException {
        SocketPacketLink link;
        synchronized (this) {
            while (busy) {
                wait();
            }
            busy = true;
            link = idle;
            idle = null;
        }
        try {
            if (link != null && link.getIdleTime() > 20000) {
                try {
                    link.sendPing();
                } catch (IOException e) {
                    discard(link);
                    link = null;
                }
            }
            if (link == null) {
                link = open();
            }
            online = true;
            return link;
        } finally {
            if (link == null) {
                synchronized (this) {
                    busy = false;
                    notifyAll();
                }
            }
        }
    }

    private SocketPacketLink open() throws ConnectionException {
        if (!roaming && "roaming".equalsIgnoreCase(System.getProperty("com.nokia.mid.networkstatus"))) {
            online = false;
            throw new ConnectionException(Resources.getString(121));
        }
        App app = App.getInstance();
        String url = "socket://" + app.getProperty("server.host") + ":" + app.getProperty("server.port");
        try {
            return new SocketPacketLink((SocketConnection) Connector.open(url));
        } catch (IOException e) {
            online = false;
            throw new ConnectionException(Resources.getString(121));
        } catch (SecurityException e) {
            online = false;
            throw new ConnectionException(Resources.getString(121));
        }
    }

    /**
     * Takes back the link lent by acquire. A link that is no longer usable, or that its settings
     * do not keep open, is closed.
     */
    void giveBack(SocketPacketLink link, boolean reusable) {
        if (!reusable || !link.isKeptOpen()) {
            discard(link);
            link = null;
        }
        synchronized (this) {
            if (link != null) {
                idle = link;
            }
            busy = false;
            notifyAll();
        }
    }

    private void discard(SocketPacketLink link) {
        try {
            link.shutdown();
        } catch (Exception e) {
            // the link is dropped either way
        }
    }

    /**
     * True while the last attempt to reach the server succeeded.
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * Closes the idle link, if any. A lent link is closed when it is given back.
     */
    public void close() {
        SocketPacketLink link;
        synchronized (this) {
            link = idle;
            idle = null;
        }
        if (link != null) {
            discard(link);
        }
    }

    /**
     * Whether a connection may be opened while the phone reports roaming.
     */
    public synchronized void setRoaming(boolean allowed) {
        roaming = allowed;
    }

    /**
     * Routing needs a logged-in account. When there is none, the user is asked to log in first.
     */
    public boolean canRoute(AppController controller) {
        MainController main = App.getInstance().getMainController();
        if (!main.getSession().isLoggedIn()) {
            new NavigationMenu(controller).checkOrdered();
        }
        return main.getSession().isLoggedIn();
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The user of this installation: a user id made once on first start, and the login of the
 * account signed in, if any. Kept in record "nx.session"; flush saves it.
 */
public class Session extends StoredRecord {
    private String userId;
    private String login = "";

    /**
     * Reads the stored session. A missing or unreadable one starts a new user.
     */
    public Session() throws StorageException {
        super("nx.session", App.getInstance().getFileStore());
        try {
            load();
        } catch (VersionException e) {
            userId = null;
        } catch (StorageException e) {
            throw e;
        } catch (IOException e) {
            throw new StorageException(e);
        }
        if (userId == null) {
            clear();
            flush();
        }
    }

    protected short getType() {
        return 0;
    }

    /**
     * Forgets the login and makes a new user id, without saving.
     */
    public synchronized void clear() {
        Random random = new Random();
        userId = Long.toString(System.currentTimeMillis(), 36)
                + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        login = "";
    }

    public void flush() throws StorageException {
        save();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getLogin() {
        return login;
    }

    public synchronized boolean isLoggedIn() {
        return login.length() > 0;
    }

    /**
     * Sets the login of the signed-in account; null or "" signs out. The change is saved.
     */
    public void setLogin(String login) throws StorageException {
        synchronized (this) {
            this.login = login == null ? "" : login;
        }
        save();
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeUTF(userId);
        out.writeUTF(login);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        userId = in.readUTF();
        login = in.readUTF();
    }
}

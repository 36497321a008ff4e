package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Activates a licence on the server (request 31, reply 32 with a boolean "new packages"). The
 * licence is named by the application's hex id, a stored registration code or a 14-digit trip
 * number; the server decides.
 */
public class ActivationTask extends NetworkTask {
    private static final byte HEX_ID = 0;
    private static final byte CODE = 1;
    private static final byte TRIP_NUMBER = 2;

    private final byte kind;
    private final String value;
    private boolean newPackages;

    private ActivationTask(byte kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    public static ActivationTask forHexId(String hexId) {
        return new ActivationTask(HEX_ID, hexId);
    }

    public static ActivationTask forCode(String code) {
        return new ActivationTask(CODE, code);
    }

    public static ActivationTask forTripNumber(String number) {
        return new ActivationTask(TRIP_NUMBER, number);
    }

    protected boolean perform() throws IOException, ServerException {
        DataOutputStream out = connection.getOutput();
        out.writeUTF(getUserId());
        out.writeByte(kind);
        out.writeUTF(value);
        newPackages = request(31, 32).readBoolean();
        return true;
    }

    /**
     * True when the activation added packages to the account.
     */
    public boolean hasNewPackages() {
        return newPackages;
    }
}

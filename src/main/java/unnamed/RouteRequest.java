package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Resolves a structured address on the server (request 62, reply 63): the address fields and the
 * start point go out, the candidate addresses with their positions come back, with each one's
 * distance from the start in units of 100 m when the server knows it.
 */
public class RouteRequest extends NetworkTask {
    private static final byte REQUEST = 62;
    private static final byte REPLY = 63;

    private final ContactRecord address;
    private final Contact start;
    private Contact[] contacts = new Contact[0];
    private int[] distances = new int[0];

    public RouteRequest(ContactRecord address, Contact start) {
        this.address = address;
        this.start = start;
    }

    protected boolean perform() throws Exception {
        DataOutputStream out = connection.getOutput();
        String[] query = {address.getCountry(), address.getProvince(), address.getDistrict(),
                address.getCity(), address.getPostcode(), address.getStreet(),
                address.getHouseNumber(), address.getNote(), address.getPhone()};
        for (int i = 0; i < query.length; i++) {
            out.writeUTF(query[i] == null ? "" : query[i]);
        }
        out.writeInt(address.getId());
        Fix from = start == null ? null : start.getPosition();
        out.writeBoolean(from != null);
        if (from != null) {
            out.writeInt(from.y);
            out.writeInt(from.x);
        }
        byte reply = connection.send(REQUEST);
        if (reply != REPLY) {
            ErrorMessages.readError(connection.getInput(), reply);
        }
        DataInputStream in = connection.getInput();
        Contact[] found = new Contact[in.readInt()];
        for (int i = 0; i < found.length; i++) {
            found[i] = readCandidate(in);
        }
        int[] distances = new int[in.readInt()];
        for (int i = 0; i < distances.length; i++) {
            distances[i] = in.readInt();
        }
        contacts = found;
        this.distances = distances;
        return !cancelled;
    }

    private static ContactRecord readCandidate(DataInputStream in) throws IOException {
        ContactRecord r = new ContactRecord();
        r.setCountry(in.readUTF());
        r.setCountryCode(in.readUTF());
        r.setProvince(in.readUTF());
        r.setDistrict(in.readUTF());
        r.setCity(in.readUTF());
        r.setPostcode(in.readUTF());
        r.setStreet(in.readUTF());
        r.setHouseNumber(in.readUTF());
        r.setFlat(in.readUTF());
        r.setSiteType(in.readUTF());
        r.setSite(in.readUTF());
        r.setNote(in.readUTF());
        r.setDescription(in.readUTF());
        r.setLabel(in.readUTF());
        r.setPhone(in.readUTF());
        r.setFax(in.readUTF());
        r.setMail(in.readUTF());
        r.setId(in.readInt());
        Fix p = new Fix();
        p.y = in.readInt();
        p.x = in.readInt();
        r.setPosition(p);
        return r;
    }

    /** The candidate addresses (ContactRecords), empty when none matched. */
    public Contact[] getContacts() {
        return contacts;
    }

    /** Distances of the candidates from the start in 100 m, or an empty array. */
    public int[] getDistances() {
        return distances;
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The trip types in the server's order. The stored and transferred form is an int count, then
 * per type its int id and UTF name.
 */
public class TripTypes {
    private final TripType[] types;

    public TripTypes(TripType[] types) {
        this.types = types;
    }

    public TripType[] getTypes() {
        return types;
    }

    public static TripTypes read(DataInputStream in) throws IOException {
        TripType[] types = new TripType[in.readInt()];
        for (int i = 0; i < types.length; i++) {
            int id = in.readInt();
            types[i] = new TripType(id, in.readUTF());
        }
        return new TripTypes(types);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(types.length);
        for (int i = 0; i < types.length; i++) {
            out.writeInt(types[i].id);
            out.writeUTF(types[i].name);
        }
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record whose name is serialized as UTF text.
 */
public abstract class SerializableRecord {
	private String name;

	public void writeTo(DataOutputStream out) throws IOException {
		// writeUTF throws for a null name and for names over 65535 encoded bytes.
		out.writeUTF(name);
	}
	
	public void readFrom(DataInputStream in) throws IOException {
		name = in.readUTF();
	}
}

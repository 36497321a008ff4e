package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Binary packet-based socket link. <br>
 * Writes packets with a small header and exposes each received packet as a stream.
 */
public class SocketPacketLink extends PacketLinkBase {

    /**
     * The socket connection this packet link operates on.
     */
    private final Connection socket;

    /**
     * Packet header input
     */
    private final InputStream headerInput;

    /**
     * Packet header output
     */
    private final OutputStream headerOutput;

    /**
     * Payload stream of the packet currently being read.
     */
    private InputStream packetPayload;

    /**
     * Data input over the payload of the current packet.
     */
    private DataInputStream dataInput;

    /**
     * Header size counted for each written packet.
     */
    private static final int WRITE = 5;

    /**
     * Creates a packet link on the given socket to enable binary
     * packet input and output. Enables keep-alive and sets a linger time of 5.
     * @param socketToUse the socket to use
     */
    public SocketPacketLink(SocketConnection socketToUse) {
        // Every failure, checked or not, leaves through sneakyThrow. The constructor declares no
        // exceptions, yet it can still throw IOException to its caller.
        try {
            socketToUse.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketToUse.setSocketOption(SocketConnection.LINGER, 5);
            StreamWrapper wrapper = new PlainStreamWrapper();
            InputStream socketInput;
            OutputStream socketOutput;

            try {
                // Open the streams from the given socket connection and assign them to the stream wrapper
                socketInput = ((InputConnection) socketToUse).openInputStream();
                socketOutput = ((OutputConnection) socketToUse).openOutputStream();
                wrapper.init(socketInput, socketOutput);
            } catch (IOException ioExc) {
                // If opening either stream or initialising the wrapper fails, the socket is closed
                // before the exception propagates, so a failed construction does not leave it
                // open.
                socketToUse.close();
                throw ioExc;
            }
            socket = socketToUse;
            // All bytes go through these two streams, both headers and payloads, so progress and
            // write tracking see the whole traffic.
            headerInput = new ProgressInputStream(this, wrapper.wrapInput(socketInput));
            headerOutput = new TrackingOutputStream(this, wrapper.wrapOutput(socketOutput));
            applySettings(App.getInstance().getMainController().getConfigStore());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the data input over the payload of the current packet.
     * @return inputdatastream
     */
    final DataInputStream getDataInput() {
        return dataInput;
    }

    /**
     * Sends a packet to the server.
     * The header size depends on the length of the packet data.
     *
     * @param packageName The packet type to send.
     *
     * @param packageData The packet data to send.
     */
    private void writePacket(byte packageName, byte[] packageData) throws IOException {
        // The header form depends on the payload length. The low two bits of the first byte give
        // the width of the length field that readHeader decodes: 163 means none, 160 one byte, 161
        // two bytes, 162 four bytes. For example, a 300-byte payload is sent as 161, the type,
        // then two length bytes.
        int length = packageData.length;
        if (length == 0) {
            headerOutput.write(163);
            headerOutput.write(packageName);
        } else if (length <= 0xff) {
            headerOutput.write(160);
            headerOutput.write(packageName);
            headerOutput.write(length);
        } else if (length <= 0xffff) {
            headerOutput.write(161);
            headerOutput.write(packageName);
            StreamUtil.writeShort(headerOutput, (short) length);
        } else {
            headerOutput.write(162);
            headerOutput.write(packageName);
            StreamUtil.writeInt(headerOutput, length);
        }
        // An empty payload sends only the two-byte header.
        if (length > 0) {
            headerOutput.write(packageData);
        }
        // Each packet is flushed on its own so the peer can answer before the next write.
        headerOutput.flush();
        // The recorded size is the payload length plus WRITE, whatever header form was written. A
        // 300-byte packet is recorded as 305.
        recordWrite(headerOutput, length + WRITE);
    }

    /**
     * Reads the header of a packet. Also initializes the data input for the packet.
     *
     * @return The type of the packet.
     */
    private byte readHeader() throws IOException {
        /* First read the magic field */
        byte magic = StreamUtil.readByte(headerInput);
        int headerBytesRead = 1;
        // The upper four bits must match what writePacket sends. The lower bits carry the length
        // width and the compression flag.
        if ((magic & 0xf0) != 160) {
            throw new IOException("Magic bits not present in the header: " + magic);
        }

        /* Then the package name */
        byte name = StreamUtil.readByte(headerInput);
        ++headerBytesRead;

        /* See what is the length of the payload */
        int payloadLen = 0;
        // The width code here mirrors writePacket: 0 is one byte, 1 is two bytes, 2 is four bytes,
        // 3 is an empty payload.
        switch (magic & 0x03) {
            case 0:
                payloadLen = StreamUtil.readByte(headerInput) & 0xff;
                ++headerBytesRead;
                break;

            case 3:
                break;

            case 1:
                // The value is masked so that two-byte lengths from 32768 to 65535 stay positive.
                payloadLen = StreamUtil.readShort(headerInput) & 0xffff;
                headerBytesRead += 2;
                break;

            case 2:
                payloadLen = StreamUtil.readInt(headerInput);
                headerBytesRead += 4;
                break;

            default:
                payloadLen = -1;
                break;
        }
        // The recorded size is header plus payload. For example, the one-byte length form with 20
        // payload bytes records 3 + 20 = 23.
        int packageLength = headerBytesRead += payloadLen;
        // The payload is read from the same stream as the header, so it must be consumed before
        // the next header is read.
        packetPayload = new PacketInputStream(this, payloadLen, headerInput);
        recordRead(headerInput, packageLength);
        // Bit value 4 marks a compressed payload. dataInput then yields decompressed bytes, while
        // progress still counts the bytes received.
        boolean compressed = (magic & 4) != 0;

        InputStream in = packetPayload;

        if (compressed) {
            in = new DecompressingStream(packetPayload);
        }
        dataInput = new DataInputStream(in);
        return name;
    }

    /**
     * Writes a packet to the server and then reads the response header.
     */
    final byte exchange(byte name, byte[] data) throws IOException {
        // This blocks until the reply header arrives. The reply payload is then read through
        // getDataInput.
        writePacket(name, data);
        return readHeader();
    }

    /**
     * Closes the payload stream of the current packet.
     * @throws java.io.IOException
     */
    final void closeInput() throws IOException {
        // Once the stream is cleared, further calls do nothing.
        if (packetPayload != null) {
            packetPayload.close();
            packetPayload = null;
        }
    }

    /**
     * Sends a ping to the server.
     * @throws java.io.IOException
     */
    protected final void sendPing() throws IOException {
        // A ping is a single byte with no packet header. The reply byte is waited for, but its
        // value is not checked.
        headerOutput.write(-85);
        headerOutput.flush();
        // Wait for the server's reply byte.
        StreamUtil.readByte(headerInput);
    }

    /**
     * Closes the streams and then the socket connection.
     */
    protected final void shutdown() {
        // Errors closing the streams are ignored. Only a failure to close the socket is rethrown,
        // unchecked.
        StreamUtil.closeQuietly(headerInput);
        StreamUtil.closeQuietly(headerOutput);
        try {
            socket.close();
        } catch (IOException ioExc) {
            throw sneakyThrow(ioExc);
        }
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so checked exceptions pass without being declared.
        // The return type lets callers write "throw sneakyThrow(x)"; the method itself never
        // returns normally.
        throw (T) thrown;
    }
}

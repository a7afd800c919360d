// Stand-in for javax.microedition.io.Connector of the CLDC Generic Connection Framework,
// which the sign's embedded JVM provides and no Java SE package implements. Only its
// "comm:<device>;baudrate=<n>" serial protocol: it opens the device file for reading and
// writing; the baud rate is left as the device is set.
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Connector {
    public static final int READ_WRITE = 3;

    public static CommConnection open(String name, int mode) throws IOException {
        if (!name.startsWith("comm:")) {
            throw new IOException("Unsupported protocol: " + name);
        }
        int end = name.indexOf(';');
        String device = name.substring(5, end == -1 ? name.length() : end);
        // channels, so that close() also ends a read blocked on the device; two, as a
        // FileChannel's read and write exclude each other
        final FileChannel in = FileChannel.open(Paths.get(device), StandardOpenOption.READ);
        final FileChannel out = FileChannel.open(Paths.get(device), StandardOpenOption.WRITE);
        return new CommConnection() {
            public DataInputStream openDataInputStream() {
                return new DataInputStream(Channels.newInputStream(in));
            }

            public DataOutputStream openDataOutputStream() {
                return new DataOutputStream(Channels.newOutputStream(out));
            }

            public void close() throws IOException {
                in.close();
                out.close();
            }
        };
    }
}

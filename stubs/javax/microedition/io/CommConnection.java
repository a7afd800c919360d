// Stand-in for javax.microedition.io.CommConnection, the serial port connection of the
// CLDC Generic Connection Framework that the sign's embedded JVM provides (see Connector).
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface CommConnection {
    DataInputStream openDataInputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;

    void close() throws IOException;
}

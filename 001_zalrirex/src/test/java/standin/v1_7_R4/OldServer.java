package standin.v1_7_R4;

import java.io.File;
import java.io.PrintStream;

import standin.v1_17_R1.ConsoleServer;

/**
 * The stand-in server under a package that names a 1.7 server.
 */
public class OldServer extends ConsoleServer {

	public OldServer(File folder, PrintStream out) {
		super(folder, out);
	}
}

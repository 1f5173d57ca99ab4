// Starts the stand-ins for the restaurant's POS server (PosStandIn: 127.0.0.1 ports 8080, 5001 and
// 8082, data in stubs/pos) and for the maker's cloud (CloudStandIn: 127.0.0.1:80, data in
// stubs/cloud), and keeps them running until the process is killed.
// Run from the project root; args: [posDataDir [cloudDataDir]].
package stubs;

import java.io.File;

public class StandIns {
	public static void main(String[] args) throws Exception {
		File posDir = new File(args.length > 0 ? args[0] : "stubs/pos");
		File cloudDir = new File(args.length > 1 ? args[1] : "stubs/cloud");
		PosStandIn.start(posDir);
		System.out.println("POS stand-in (" + posDir + "): menu files on http://127.0.0.1:8080/, "
				+ "POS methods on http://127.0.0.1:5001/, waiter calls on http://127.0.0.1:8082/");
		CloudStandIn.start(cloudDir);
		System.out.println("Cloud stand-in (" + cloudDir + "): http://127.0.0.1:80/");
		System.out.println("Running; stop with Ctrl-C or kill.");
		Thread.currentThread().join();
	}
}

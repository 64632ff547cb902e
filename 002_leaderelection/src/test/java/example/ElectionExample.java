/*
 * Builds the settings a ProcessManager reads and starts one candidate with a data map naming its
 * node. config is also used by the tests as their base settings.
 */
package example;

import java.util.HashMap;
import java.util.Map;

import org.apache.zk.leaderelection.manager.ProcessManager;
import org.apache.zk.leaderelection.manager.ProcessManagerConstants;

/**
 * The caller's part: ElectionExample ZK_ADDRESS NODE_NAME [JMX_PORT JMX_PASSWORD_FILE] starts one
 * candidate of the election under /example/election, with ExampleLRM as its LRM.
 */
public class ElectionExample {

	public static Map<String, String> config(String zkAddress, String nodeName, String jmxPort) {
		Map<String, String> config = new HashMap<String, String>();
		config.put(ProcessManagerConstants.LRM, ExampleLRM.class.getName());
		config.put(ProcessManagerConstants.ZK_URL, zkAddress);
		// Root /example plus service name election gives the election path /example/election.
		// Candidates are created under it with /candidate.
		config.put(ProcessManagerConstants.ZK_ROOT_PATH, "/example");
		config.put(ProcessManagerConstants.SERVICE_NAME, "election");
		config.put(ProcessManagerConstants.ZK_EPHE_PATH, "/candidate");
		config.put(ProcessManagerConstants.TASK_DELAY_TIMEOUT, "1000");
		// JMX keys are added only when a port is given. The node name becomes the JMX service
		// name, which names the MBean and ends the JMX URL, e.g. ProcessStatus:process=alpha and
		// .../alpha.
		if (jmxPort != null) {
			config.put(ProcessManagerConstants.JMX_SERVICE_NAME, nodeName);
			config.put(ProcessManagerConstants.JMX_PORT, jmxPort);
			config.put(ProcessManagerConstants.JMX_IP, "127.0.0.1");
		}
		return config;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		// args[0] is the ZooKeeper address and args[1] the node name. With fewer than two
		// arguments this throws ArrayIndexOutOfBoundsException.
		data.put("node", args[1]);
		Map<String, String> config = config(args[0], args[1], args.length > 2 ? args[2] : null);
		if (args.length > 3) {
			// The password file goes only with a port. ConfigurationErrorsTest expects a port
			// without one to be refused.
			config.put(ProcessManagerConstants.JMX_PASSWORD_FILE, args[3]);
		}
		new ProcessManager(config, data).start();
	}
}

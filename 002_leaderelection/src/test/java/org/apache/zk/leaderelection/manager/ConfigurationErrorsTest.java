/*
 * Checks how ProcessManager turns its settings map into a Configuration. Bad settings make start
 * throw IllegalArgumentException. The service name becomes a child of the root path. Unusable
 * timeouts fall back to defaults, and the task delay is capped at half the session timeout. The
 * base settings come from ElectionExample.config.
 */
package org.apache.zk.leaderelection.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import org.apache.zk.leaderelection.Configuration;
import org.junit.Test;

import example.ElectionExample;

public class ConfigurationErrorsTest {

	static Map<String, String> config() {
		// A fresh map each call, so one case's change does not carry into the next.
		return ElectionExample.config("127.0.0.1:1", "alpha", null);
	}

	static void assertRefused(Map<String, String> config) throws Exception {
		try {
			new ProcessManager(config, Collections.<String, String>emptyMap()).start();
			fail("started with " + config);
		} catch (IllegalArgumentException expected) {
		}
	}

	static Configuration configuration(Map<String, String> config) throws Exception {
		// createConfiguration is private, so it is called by reflection to read the Configuration
		// without starting anything.
		Method create = ProcessManager.class.getDeclaredMethod("createConfiguration");
		create.setAccessible(true);
		return (Configuration) create.invoke(new ProcessManager(config, Collections.<String, String>emptyMap()));
	}

	@Test
	public void badSettingsEndInIllegalArgumentException() throws Exception {
		Map<String, String> config = config();
		config.remove(ProcessManagerConstants.LRM);
		assertRefused(config);

		config = config();
		config.put(ProcessManagerConstants.LRM, "example.NoSuchLRM");
		assertRefused(config);

		config = config();
		// A root path without its leading slash is refused.
		config.put(ProcessManagerConstants.ZK_ROOT_PATH, "example");
		assertRefused(config);

		config = config();
		// An ephemeral path ending in a slash is refused.
		config.put(ProcessManagerConstants.ZK_EPHE_PATH, "/candidate/");
		assertRefused(config);

		// A JMX port with no password file is refused.
		config = ElectionExample.config("127.0.0.1:1", "alpha", "1023");
		assertRefused(config);
	}

	@Test
	public void serviceNameIsAChildOfTheRootPath() throws Exception {
		assertEquals("/example/election", configuration(config()).getRootPath());
	}

	@Test
	public void badTimeoutsFallBackAndTaskDelayIsCapped() throws Exception {
		Map<String, String> config = config();
		config.put(ProcessManagerConstants.ZK_SESSION_TIMEOUT, "soon");
		// "soon" does not parse and "5", though a number, is not kept either. The assertions
		// expect the defaults for both.
		config.put(ProcessManagerConstants.ZK_CONNECTION_TIMEOUT, "5");
		config.put(ProcessManagerConstants.TASK_DELAY_TIMEOUT, "60000");
		Configuration configuration = configuration(config);
		assertEquals(ProcessManagerConstants.DEFAULT_ZK_SESSION_TIMEOUT, configuration.getZkSessionTimeout());
		assertEquals(ProcessManagerConstants.DEFAULT_ZK_CONNECTION_TIMEOUT, configuration.getZkConnetionTimeout());
		// 60000 is above half the default session timeout, so it is cut to that half.
		assertEquals(ProcessManagerConstants.DEFAULT_ZK_SESSION_TIMEOUT / 2, configuration.getTaskDelayTimeOut());

		config.put(ProcessManagerConstants.TASK_DELAY_TIMEOUT, "later");
		// An unparseable task delay also gives half the default session timeout.
		assertEquals(ProcessManagerConstants.DEFAULT_ZK_SESSION_TIMEOUT / 2, configuration(config).getTaskDelayTimeOut());
	}
}

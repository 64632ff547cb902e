/*
 * Implements LRM by recording what it is told. Each transition sets whether this process now
 * counts as primary, appends the transition name, and prints it. Tests poll isPrimary and read the
 * list from their own thread. initialize offers a sentinel through the PersistentDataStorage it is
 * handed.
 */
package example;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.zk.leaderelection.manager.LRM;
import org.apache.zk.leaderelection.manager.PersistentDataStorage;

/**
 * An example LRM: it prints each transition it is told, and keeps them in order.
 */
public class ExampleLRM implements LRM {
	/**
	 * Callbacks append while a test thread may read, so a copy-on-write list lets reads run
	 * without locking.
	 */
	public final List<String> transitions = new CopyOnWriteArrayList<String>();
	/**
	 * volatile, so isPrimary called from another thread sees the latest transition.
	 */
	private volatile boolean primary;

	private void told(String transition, boolean isPrimary) {
		// Primary is true after startInActive, standByToActive and neutralToActive. It is false
		// after every other transition, stop included.
		primary = isPrimary;
		transitions.add(transition);
		System.out.println("LRM: " + transition);
	}

	public void startInActive() {
		told("startInActive", true);
	}

	public void startInStandby(Map<String, String> activeServerProperties) {
		told("startInStandby " + activeServerProperties, false);
	}

	public void standByToActive() {
		told("standByToActive", true);
	}

	public void activeToNeutral() {
		told("activeToNeutral", false);
	}

	public void neutralToActive() {
		told("neutralToActive", true);
	}

	public void standByToNeutral() {
		told("standByToNeutral", false);
	}

	public void neutralToStandBy(Map<String, String> activeServerProperties) {
		told("neutralToStandBy " + activeServerProperties, false);
	}

	public boolean isPrimary() {
		return primary;
	}

	public void stop() {
		told("stop", false);
	}

	/** Offers this JVM's name as sentinel data; the first process to offer keeps it. */
	public void initialize(Object persistentDataStorage) {
		// The parameter is an Object, so the storage is cast to the type the caller passes.
		PersistentDataStorage storage = (PersistentDataStorage) persistentDataStorage;
		// The runtime name of this JVM is the offered sentinel value.
		storage.createPersistentSentinelPath(ManagementFactory.getRuntimeMXBean().getName());
		System.out.println("LRM: sentinel holds " + storage.getPersistentSentinelData());
	}
}

/*
 * A Map that also acts as an Observable: every Map call goes to an inner HashMap, while putAll and
 * setNotify decide whether a later notifyObservers reaches observers. notifyObservers hands the
 * object itself to observers, so they read the whole current map. load and store move the entries
 * to and from a properties file, and load merges through putAll, so change tracking applies there
 * too. The node and path fields are plain labels that the class itself never reads.
 */
package org.apache.zk;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.Set;

public class GProperties<K, V> extends Observable implements Map<K, V>,
		Cloneable, Serializable {
	private static final long serialVersionUID = -4386979049167789768L;
	/**
	 * Raw backing map that holds all entries; keySet, entrySet and values return its views, so
	 * changes made through them write straight into this map.
	 */
	Map prop;
	private String node;
	private String path;

	public GProperties() {
		super();
		prop = new HashMap();
	}

	/**
	 * By the Observable contract this sends nothing unless the object was marked changed since the
	 * last notification, and sending clears that mark.
	 */
	@Override
	public void notifyObservers() {
		this.notifyObservers(this);
	}

	public String getNode() {

		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void clear() {
		prop.clear();
	}

	public boolean containsKey(Object key) {
		return prop.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return prop.containsValue(value);
	}

	public Set<Entry<K, V>> entrySet() {
		return prop.entrySet();
	}

	@SuppressWarnings("unchecked")
	public V get(Object key) {
		return (V) prop.get(key);
	}

	public boolean isEmpty() {
		return prop.isEmpty();
	}

	public Set<K> keySet() {
		return prop.keySet();
	}

	/**
	 * Does not mark the object changed; only putAll and setNotify do, so observers hear of a
	 * direct put only after one of those runs.
	 */
	@SuppressWarnings("unchecked")
	public V put(K key, V value) {
		return (V) prop.put(key, value);
	}

	/**
	 * Writes an entry only when its key is absent or maps to null, or when equals finds the value
	 * different, and sets the changed mark once if anything was written. Example: current {a=1}
	 * merged with {a=1, b=2} writes only b and marks the change; merged with {a=1} alone it writes
	 * nothing, so a following notifyObservers stays silent.
	 */
	@SuppressWarnings("unchecked")
	public void putAll(Map<? extends K, ? extends V> m) {
		boolean isChanged = false;
		for (Entry<? extends K, ? extends V> e : m.entrySet()) {
			Object obj = this.get(e.getKey());
			if (obj != null) {
				if (obj.equals(e.getValue()) == false) {
					this.put(e.getKey(), e.getValue());
					isChanged = true;
				}
			} else {
				this.put(e.getKey(), e.getValue());
				isChanged = true;
			}

		}
		if (isChanged == true) {
			this.setChanged();
		}

	}

	/**
	 * Forces the changed mark, so the next notifyObservers fires even when putAll found no
	 * difference.
	 */
	public void setNotify() {
		this.setChanged();
	}

	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		return (V) prop.remove(key);
	}

	public int size() {
		
		return prop.size();
	}

	public Collection<V> values() {
		
		return prop.values();
	}

	/**
	 * Parses the file as properties and merges it through putAll, so only new or different keys
	 * mark a change. A missing file is printed and rethrown, and a failure to close is only
	 * printed.
	 */
	public void load(String path) throws IOException {
		 
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			Properties p = new Properties();
			p.load(is);
			this.putAll((Map<? extends K, ? extends V>) p);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies every entry into a Properties object and writes it with the header comment "store",
	 * replacing the file's contents; a missing directory is printed and rethrown.
	 */
	public void store(String path) throws IOException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			Properties p = new Properties();
			p.putAll(this);
			p.store(os, "store");
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}

	}

}

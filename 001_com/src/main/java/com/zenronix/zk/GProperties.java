/*
 * Map wrapper that adds observer notification on change. All Map calls go to an internal HashMap;
 * putAll sets the Observable changed flag only when a value is new or different, and
 * notifyObservers() then passes this object to observers, which clears the flag. load and store
 * copy entries between the map and a properties file.
 */
package com.zenronix.zk;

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

public class GProperties<K,V> extends Observable implements Map<K, V>, Cloneable,Serializable{
	private static final long serialVersionUID = -4386979049167789768L;
	/**
	 * Backing map for every Map method; changes made through put, remove or the returned views do
	 * not set the changed flag.
	 */
	Map prop = new HashMap();

	public GProperties() {
	}

	/**
	 * Observable only notifies if the flag is set, so this does nothing unless putAll or setNotify
	 * ran since the last notification.
	 */
	public void notifyObservers() {
		this.notifyObservers(this);
	}

	public void clear() {
		this.prop.clear();
	}

	public boolean containsKey(Object key) {
		return this.prop.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return this.prop.containsValue(value);
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return this.prop.entrySet();
	}

	public V get(Object key) {
		return (V) this.prop.get(key);
	}

	public boolean isEmpty() {
		return this.prop.isEmpty();
	}

	public Set<K> keySet() {
		return this.prop.keySet();
	}

	public V put(K key, V value) {
		return (V) this.prop.put(key, value);
	}

	/**
	 * Example: with a=1 stored, putting a=1 leaves the flag clear while a=2 or b=1 sets it. Keys
	 * missing from m are kept.
	 */
	public void putAll(Map<? extends K, ? extends V> m) {
		boolean isChanged = false;
		for (Entry<? extends K, ? extends V> e : m.entrySet()) {
			Object obj = get(e.getKey());
			if (obj != null) {
				if (!obj.equals(e.getValue())) {
					put(e.getKey(), e.getValue());
					isChanged = true;
				}
			} else {
				put(e.getKey(), e.getValue());
				isChanged = true;
			}
		}
		if(isChanged){
			this.setChanged();
		}
	}
	/** Marks this instance as changed so the next notifyObservers() reaches the observers. */
	public void setNotify(){
		this.setChanged();
	}

	public V remove(Object key) {
		return (V) this.prop.remove(key);
	}

	public int size() {
		return this.prop.size();
	}

	public Collection<V> values() {
		return this.prop.values();
	}
	

	/**
	 * A missing file is printed and thrown; entries go through putAll, so only real changes set
	 * the flag.
	 */
	public void load(String path) throws IOException{
	   InputStream is =null;
  	   try {
  		   is = new FileInputStream(path);
  		   Properties p = new Properties();
  	       p.load(is);
  	       // The unchecked cast means K and V hold the loaded strings in practice.
  	       this.putAll((Map<? extends K, ? extends V>) p);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
           throw e;
       }finally{
    	   try {
			if(is!=null) is.close();
    	   } catch (IOException e) {
 			e.printStackTrace();
    	   }
       }
    }
	/**
	 * Each call overwrites the file; a missing directory is printed and thrown. Properties.store
	 * needs String keys and values.
	 */
	public void store(String path) throws IOException{
	   OutputStream os =null;
	   try {
		   os = new FileOutputStream(path);
		   Properties p=new Properties();
	       // Copies through this object's entrySet, so all current entries are written.
	       p.putAll(this);
	       p.store(os, "store");
      } catch (FileNotFoundException e) {
          e.printStackTrace();
          throw e;
      }finally{
   	   	try {
   	   		if(os!=null) os.close();
   	   	} catch (IOException e) {
   	   		e.printStackTrace();
   	   	}
      }
   }
}

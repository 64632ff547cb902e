/*
 * Builds the LRM by loading the class named in configuration and calling its no-argument
 * constructor. A missing name, an unknown class or a failing constructor is logged and ends in
 * IllegalArgumentException.
 */
package org.apache.zk.leaderelection.manager;

import org.apache.log4j.Logger;

/**
 * Factory for creating the LRM instance from the configured class name.
 *
 */
public class LRMProvider {
	public static final Logger LOG = Logger.getLogger(LRMProvider.class);
	public static LRM getProcessLRM(String lrmClassName){
		validateClassName(lrmClassName);
		try {
			Class<?> lrmClass = Class.forName(lrmClassName);
			// Class.newInstance needs an accessible no-argument constructor, and the cast throws
			// ClassCastException if the class does not implement LRM.
			return (LRM) lrmClass.newInstance();
		} catch (ClassNotFoundException e) {
			LOG.error(
					new StringBuilder("Unable to find the LRM class name:[")
							.append(lrmClassName).append(
									"] configured.").toString(), e);
		} catch (InstantiationException e) {
			LOG.error(
					new StringBuilder(
							"Unable to create instance for the class name:[")
							.append(lrmClassName).append(
									"] configured.").toString(), e);

		} catch (IllegalAccessException e) {
			LOG.error(
					new StringBuilder(
							"Unable to access the class name:[")
							.append(lrmClassName).append(
									"] configured.").toString(), e);
		}
		// Reached only after one of the caught failures, so callers never get null.
		throw new IllegalArgumentException(new StringBuilder("Unable to create LRM with class name: ").append(lrmClassName).toString());
	}
	private static void validateClassName(String lrmClassName) {
		if(lrmClassName == null ||lrmClassName.length() ==0){
			throw new IllegalArgumentException(new StringBuilder("LRM class name:[")
			.append(lrmClassName).append("] is not available in configurations.").toString());
		}
	}

}

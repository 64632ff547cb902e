package org.apache.zk.leaderelection.jmx;

import java.io.IOException;
import java.rmi.server.RMISocketFactory;

/**
 * Utility class for JMX. Currently it is used only for setting the Socket
 * Factory.
 * 
 * 
 */
public class JMXUtils {

	/**
	 * Sets the global RMI Socket Factory. It has to be set before creating
	 * the JMX Registry.
	 * 
	 * @param socketFactory
	 * @throws IOException
	 */
	public static void setSocketFactory(RMISocketFactory socketFactory) throws IOException{
		RMISocketFactory.setSocketFactory(socketFactory);
	}

}

package org.apache.zk.leaderelection.jmx;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.server.RMISocketFactory;

/**
 * SocketFactory Implementation with customized connection and read time out.
 */
public class SocketFactoryWithTimeout extends RMISocketFactory {

	private static final int BACKLOG = 50;
	private String jmxIp;

	private final int timeout;

	/**
	 * Creates a new SocketFactoryWithTimeout, which will connect and read with
	 * the given timeout
	 * 
	 * @param jmxIp
	 *            IP on with JMX is being hosted.
	 * @param timeout
	 *            the time out on connection and reading on the created sockets
	 */
	public SocketFactoryWithTimeout(String jmxIp, int timeout) {
		this.jmxIp = jmxIp;
		this.timeout = timeout;
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port, BACKLOG, InetAddress.getByName(jmxIp));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		SocketAddress addr = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		socket.setSoTimeout(timeout);
		socket.connect(addr, timeout);
		return socket;
	}
}

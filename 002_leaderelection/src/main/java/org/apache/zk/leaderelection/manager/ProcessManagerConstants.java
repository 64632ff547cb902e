package org.apache.zk.leaderelection.manager;

/**
 * Constants used in ProcessManager
 * 
 * 
 */
public interface ProcessManagerConstants {
	//-------------Zookeeper----------------------//
	/**zk.root.path starts with a / but doesn't end with a / , Indicates where the all the processes will be electing their sentinel data , 
	 * ex: /app1 , 
	 */
	String ZK_ROOT_PATH = "zk.root.path";
	/**zk.ephemeral.path same rules as zk.root.path. Indicates the ephemeral (temp) path for sentinel data to be stored.
	 * ex: /tmp*/
	String ZK_EPHE_PATH = "zk.ephemeral.path";
	/**Zk URL connection String incl. port, found more under Zookeeper javadocs*/
	String ZK_URL = "zk.address";
	/**Timeout for the connection between Zk client & Zk server*/
	String ZK_CONNECTION_TIMEOUT = "zk.connection.timeout";
	/**Timeout for the sessions established by clients at Zk server*/
	String ZK_SESSION_TIMEOUT = "zk.session.timeout";
	
	/**Delay timeout for task execution, at most half of the session timeout */
	String TASK_DELAY_TIMEOUT = "task.delay.timeout";
	
	
	//------------JMX----------------------------//
	/**Port on which the Rmi registry for JMX is started */
	String JMX_PORT = "ha.jmx.port";
	//----- Process specific properties ---------//
	/**LRM implementation class name. The implementation should have 
	 * a default constructor. please make sure that dependencies are in class path*/
	String LRM = "lrm.impl";
	/**service.name indicates the process name (of the component )*/
	String SERVICE_NAME = "service.name";
	int DEFAULT_ZK_SESSION_TIMEOUT = 20000;
	int DEFAULT_ZK_CONNECTION_TIMEOUT = 60000;
	String JMX_SERVICE_NAME = "ha.service.name";
	String JMX_DEFAULT_PORT = "ha.default.jmx.port";
	int DEAFAULT_INITIAL_ZKCONNECTION_RETRY_WAIT_TIME = 3000;
	String JMX_IP = "ha.jmx.ip";
	
	/**JMX connector server 's port, if not given , it is left out of the JMX service URL.*/
	String JMX_CONNECTOR_SERVER_PORT = "ha.jmx.connector.server.port";
	/**File of "user password" lines that JMX clients log in with, needed with ha.service.name.*/
	String JMX_PASSWORD_FILE = "ha.jmx.password.file";
	int DEFAULT_TASK_DELAY_TIMEOUT = 10000;
	String ZK_PERSISTENT_SENTINEL_PATH = "/pnode"; 
	
	String GLOBAL_SENTINEL_DATA = "global.sentinel.data";
	
	String ARGS_KEY = "args";
}

/*
 * Shared string constants: child-node suffixes appended to the application node, local file names
 * for stored properties, system property keys, defaults and the client version.
 */
package com.zenronix.zk;

/*
 * 此接口用于存放常用量参数
 */
public interface Constants {

	String DIR_CFG="/config";
	String DIR_NODES="/nodes";
	String DIR_CMD="/command";
	String DIR_TUNNEL="/tunnel";
	String CONFIG_FILE="configuration.properites";
	String TUNNEL_FILE="tunnel.properites";
	
	String APP_NODE_ENV="cm.nodePath";
	String ZK_SERV_ENV="cm.connStr";
	String CM_DISABLE="cm.disable";
	String CM_TIMEOUT="cm.timeout";
	String DEFAULT_TIMEOUT="3000";
	String APP_NODE_RSCMD="rsCmd";
	String APP_DESC="cm.appDesc";
	String VERSION="1.4.10";
}

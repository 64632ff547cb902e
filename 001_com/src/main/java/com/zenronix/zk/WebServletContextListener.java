/*
 * Starts a ConfigManager when the web application starts and destroys it on shutdown, reading the
 * observer class name and home directory from the context init parameters.
 */
package com.zenronix.zk;

import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebServletContextListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger(WebServletContextListener.class.getName());
	 private ConfigManager cm;
	 
	 public void contextDestroyed(ServletContextEvent sce){
		 if(cm!=null){
			 cm.destroy(); 
		 }
	 }
	 
	 
	 @Override
    public void contextInitialized(ServletContextEvent event) {

		 // If ConfigUtil reports it is already initialized, nothing starts and cm stays null, so
		 // contextDestroyed does nothing.
		 if(ConfigUtil.isInited()) return; 
		String serverClass = event.getServletContext().getInitParameter("Server.manager.class");
		if(serverClass==null) throw new IllegalStateException("\"Server.manager.class\" can't null at web.xml=> <context-param>...</context-param>");
		//从哪里启动这个服务
		String defHome = event.getServletContext().getInitParameter("Server.home");
		if(defHome==null) throw new IllegalStateException("\"Server.home\" can't null at web.xml=> <context-param>...</context-param>");
		try {
			// The class needs a public no-argument constructor and must implement Observer.
			Observer observer = (Observer) Class.forName(serverClass).newInstance();
			cm = new ConfigManager(observer,defHome);
			cm.start();
	    } catch(RuntimeException e) {
	    	throw e;
		}catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
			throw new IllegalStateException(e);
		}
    }
}

/*
 * Ties the configuration manager to the web application's lifecycle. On start it requires the
 * context parameters Server.manager.class and Server.home, creates the observer by reflection, and
 * starts a ConfigureManage thread. On shutdown it closes that manager's session.
 */
package org.apache.zk.client;

import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.zk.ZKUtil;

public class WebServletContextListener implements ServletContextListener {

    private static Logger logger = Logger.getLogger(WebServletContextListener.class.getName());

    private ConfigureManage cm;

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        if (cm != null) {
            cm.destroy();
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // Returns early when ZKUtil reports it is already initialized; cm then stays null, so
        // contextDestroyed does nothing for this listener.
        if (ZKUtil.isInited()) {
            return;
        }

        String serverClass = event.getServletContext().getInitParameter("Server.manager.class");
        if (serverClass == null) {
            throw new IllegalStateException(
                    "\"Server.manager.class\" can't null at web.xml=> <context-param>...</context-param>");
        }
        // This value is the name of the system property that holds the home directory, not the
        // directory itself.
        String defHome = event.getServletContext().getInitParameter("Server.home");
        if (defHome == null) {
            throw new IllegalStateException(
                    "\"Server.home\" can't null at web.xml=> <context-param>...</context-param>");
        }

        try {
            // The class must implement Observer and have a public no-argument constructor.
            // Reflection failures are wrapped in IllegalStateException, while RuntimeExceptions
            // pass through unchanged.
            Observer observer = (Observer) Class.forName(serverClass).newInstance();
            cm = new ConfigureManage(observer, defHome);
            // start runs run on the new thread, which returns once the client is created;
            // connecting and loading happen later on ZooKeeper's event thread.
            cm.start();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
            throw new IllegalStateException(e);
        }

    }
}

/*
 * Observer that runs a restart script when the update argument's Server.cmd entry is restart;
 * other commands are only logged, and a missing one is logged as an error.
 */
package com.zenronix.zk;

import java.io.IOException;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServerManager implements Observer {

    final Logger log = LoggerFactory.getLogger(DefaultServerManager.class);
    final static String CMD_KEY = "Server.cmd";

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be a Map, such as a properties object notifying with itself.
        Map m = (Map) arg;
        String cmd = (String) m.get(CMD_KEY);

        if (cmd == null) {
            log.error(CMD_KEY + " is null");
            return;
        }

        log.info("cmd:" + cmd);
        String os = System.getProperty("os.name");

        String shellSuffix;
        if (os != null && os.startsWith("Windows"))
            shellSuffix = ".cmd";
        else
            shellSuffix = ".sh";

        // The rsCmd system property overrides the script; otherwise restart.sh is used, or
        // restart.cmd on Windows.
        String restartScript = System.getProperty("rsCmd", "restart" + shellSuffix);
        if ("restart".equals(cmd)) {
            ProcessBuilder pb = new ProcessBuilder(restartScript);
            try {
                // The script is started but not waited for.
                pb.start();
                log.info(restartScript + " is executed");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

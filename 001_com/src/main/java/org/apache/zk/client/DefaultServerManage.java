/*
 * Observer for the command property set: it reads "Server.cmd" from the map passed as the
 * notification argument. For "restart" it launches the script named by the rsCmd system property,
 * which defaults to restart.cmd on Windows and restart.sh elsewhere; it does nothing for any other
 * value.
 */
package org.apache.zk.client;

import java.io.IOException;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServerManage implements Observer {
    final Logger log = LoggerFactory.getLogger(DefaultServerManage.class);
    // 直接获取命令行以后，余下的处理方式放在这里
    static final String CMD_KEY = "Server.cmd";

    public void update(Observable o, Object arg) {

        // GProperties.notifyObservers passes the map itself as the argument, which this cast
        // relies on.
        Map m = (Map) arg;
        String cmd = (String) m.get(CMD_KEY);
        if (cmd == null) {
            log.error(CMD_KEY + " is null");
            return;
        }
        log.info("cmd:" + cmd);
        String os = System.getProperty("os.name");
        String shellSuffix;
        if (os != null && os.startsWith("Windows")) {
            shellSuffix = ".cmd";
        } else {
            shellSuffix = ".sh";
        }

        String restartScript = System.getProperty("rsCmd", "restart" + shellSuffix);
        if ("restart".equals(cmd)) {
            ProcessBuilder pb = new ProcessBuilder(restartScript);
            try {
                // The script is started without waiting for it or reading its output; a launch
                // failure is only printed.
                pb.start();
                log.info(restartScript + " is executed");
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }
}

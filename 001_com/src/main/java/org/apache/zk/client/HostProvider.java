/*
 * Supplies server addresses: a count, the next address after a delay, and a connection notice.
 */
package org.apache.zk.client;

import java.net.InetSocketAddress;

public interface HostProvider {
    public int size();
   
    public InetSocketAddress next(long spinDelay);
    
    public void onConnected();
}

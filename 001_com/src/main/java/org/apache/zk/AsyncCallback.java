package org.apache.zk;

import java.util.List;

import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

/**
 * Callback called on the asynchronus version of read_ calls (non-monitored)
 * <br>
 * All of these callbacks have a ctx parameter, which is passed in
 * during the initial async call, and can be used by the caller
 * to pass additional context information to the callback
 * 
 */
public interface AsyncCallback {
    public interface StatCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param stat
         *                The stat of the node.
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx, Stat stat);
    }

    /**
     * this interface specifies the public interface an asynchronous
     * data callback implementation must implement
     * 
     */
    public interface DataCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param data
         *                The data of the node.
         * @param stat
         *                The stat of the node.
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx, byte data[],
                Stat stat);
    }

    /**
     * this interface specifies the public interface an asynchronous acl
     * callback implementation must implement
     * 
     * 
     */
    public interface ACLCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param acl
         *                The ACLs of the node.
         * @param stat
         *                The stat of the node.
         * 
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx, List<ACL> acl,
                Stat stat);
    }

    /**
     * this interface specifies the public interface an asynchronous children
     * callback implementation must implement
     * 
     * 
     */
    public interface ChildrenCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param children
         *                An unordered array of children of the node with the
         *                given path.
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx,
                List<String> children);
    }

    /**
     * this interface specifies the public interface an asynchronous children
     * callback implementation must implement
     * 
     * 
     */
    public interface Children2Callback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param children
         *                An unordered array of children of the node with the
         *                given path.
         * @param stat
         *                The stat of the node..
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx,
                List<String> children, Stat stat);
    }

    /**
     * this interface specifies the public interface an asynchronous string
     * callback implementation must implement
     * 
     * 
     */
    public interface StringCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @param name
         *                The name of znode created. Expected to be the same as
         *                path.
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx, String name);
    }

    /**
     * this interface specifies the public interface an asynchronous void
     * callback implementation must implement
     * 
     * 
     */
    public interface VoidCallback extends AsyncCallback {
        /**
         * process the result of the asynchronous call. On success rc is 0.
         * 
         * @param rc
         *                The return code or the result of the call.
         * @param path
         *                The path that was passed to the asynchronous call.
         * @param ctx
         *                The context provided by the caller (not interpreted by
         *                ZK)
         * @see Code
         */
        public void processResult(int rc, String path, Object ctx);
    }

}

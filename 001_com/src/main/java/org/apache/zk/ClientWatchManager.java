package org.apache.zk;

import java.util.Set;

import org.apache.zookeeper.Watcher;

public interface ClientWatchManager {
    /**
     * Return a set of watchers that should be notified of the event. The
     * manager must not notify the watcher(s), just return the set of watcher
     * objects matching the event. The intent is to avoid deadlocking by calling
     * into the watcher (and letting it call back into zookeeper) while we are
     * handling the event. 重要逻辑，获取发生感知事件的所有watcher，使用set集合避免重复操作
     * 
     * @param state
     *                event state
     * @param type
     *                event type
     * @param path
     *                event path
     * @return may be null
     */
    public Set<Watcher> materialize(Watcher.Event.KeeperState state,
            Watcher.Event.EventType type, String path);
}

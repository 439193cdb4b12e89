/*
 * Keeps log configurations with at most one entry per collector type, re-sorted by ascending
 * collector type after each successful add. Mutators, size and get are synchronized on this
 * object. copy returns clones of each entry, which LogServiceClient.init sends as a snapshot.
 * copy, iterator and toString read the live list without taking the lock.
 */
package com.evretec.smartposapi.logging;

import com.evretec.aidl.logger.LogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LogConfigList {
    private List<LogConfig> configs;

    public LogConfigList() {
        this.configs = new ArrayList<>();
    }

    /**
     * A second config with an existing collector type is rejected with false, and the first one
     * stays. For example, adding types 3, 1, 3 leaves [1, 3], and the last add returns false.
     */
    public synchronized boolean add(LogConfig logConfig){
        for(LogConfig config : configs){
            if(config.getCollectorType() == logConfig.getCollectorType()){
                return false;
            }
        }
        configs.add(logConfig);
        Collections.sort(configs, comparator);
        return true;
    }

    private static Comparator comparator = new Comparator() {
        public int compareTypes(LogConfig config1, LogConfig config2){
            // The difference is negative when config1's type is smaller, so sorting orders entries
            // by ascending type.
            return config1.getCollectorType() - config2.getCollectorType();
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareTypes((LogConfig) o1, (LogConfig) o2);
        }
    };

    public synchronized boolean removeByType(int collectorType){
        for(LogConfig config : configs){
            if(config.getCollectorType() == collectorType){
                // Returning right after remove stops the for-each before it advances over the
                // modified list, which would throw ConcurrentModificationException.
                return configs.remove(config);
            }
        }
        return false;
    }

    public synchronized void addAll(List<LogConfig> configs){
        // Duplicates inside the argument are skipped silently by add. Calling the synchronized add
        // from here is allowed because the monitor is reentrant.
        for(LogConfig config : configs){
            add(config);
        }
    }

    public List<LogConfig> copy(){
        return cloneList(configs);
    }

    public synchronized int size(){
        return configs.size();
    }

    public synchronized LogConfig get(int i){
        return configs.get(i);
    }

    public synchronized void clear(){
        configs.clear();
    }

    public Iterator<LogConfig> iterator(){
        return configs.iterator();
    }

    @Override
    public String toString(){
        return configs.toString();
    }

    private List<LogConfig> cloneList(final List<LogConfig> source)  {
        int count = source.size();
        List<LogConfig> result = new ArrayList(count);
        try {
            for(int i = 0; i < count; i ++){
                LogConfig logConfig = source.get(i);
                result.add((LogConfig)logConfig.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }
}

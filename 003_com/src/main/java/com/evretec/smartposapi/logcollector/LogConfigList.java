package com.evretec.smartposapi.logcollector;

import com.evretec.aidl.logger.LogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: LogConfigList
 * @Description:日志收集配置数组
 */
public class LogConfigList{
    /**
     * 日志收集配置数组
     */
    private List<LogConfig> logConfigs = new ArrayList<LogConfig>();

    /**
     * Add single log config.
     *
     * @param logConfig a single {@link LogConfig}
     * @return operation result ,true if operation success,otherwise return
     * false.
     */
    public synchronized boolean add(LogConfig logConfig) {
        for (LogConfig log : logConfigs) {
            if (log.getCollectorType() == logConfig.getCollectorType()) {
                return false;
            }
        }
        logConfigs.add(logConfig);
        Collections.sort(logConfigs, collectTypeComparator);
        return true;
    }

    private static Comparator collectTypeComparator = new Comparator() {
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            LogConfig log1 = (LogConfig) object1; // 强制转换
            LogConfig log2 = (LogConfig) object2;
            // Subtraction can overflow for types of opposite sign far apart; it is correct for
            // small values.
            return log1.getCollectorType() - log2.getCollectorType();
        }
    };

    /**
     * Remove single log config.
     *
     * @param collectorType the collector type
     * @return operation result
     */
    public synchronized boolean remove(int collectorType) {
        for (LogConfig log : logConfigs) {
            if (log.getCollectorType() == collectorType) {
                // Returning inside the loop avoids ConcurrentModificationException from removing
                // while iterating.
                return logConfigs.remove(log);
            }
        }
        return false;
    }

    /**
     * Add all.
     *
     * @param logConfigs the log configs
     */
    public synchronized void addAll(List<LogConfig> logConfigs) {
        // Duplicates are skipped silently, and the results are not reported.
        for (LogConfig log : logConfigs) {
            add(log);
        }
    }

    /**
     * inner use,don't use it. deep copy
     */
    public List<LogConfig> innerList() {
        // Not synchronized, unlike the mutators, so a concurrent add can disturb the copy.
        return deepCopy(logConfigs); // to create a deep clone, and return it
    }

    /**
     * Size int.
     *
     * @return the int
     */
    public synchronized int size() {
        return logConfigs.size();
    }

    /**
     * Get log config.
     *
     * @param index the index
     * @return log config
     */
    public synchronized LogConfig get(int index) {
        return logConfigs.get(index);
    }

    /**
     * Clear.
     */
    public synchronized void clear() {
        logConfigs.clear();
    }

    /**
     * Iterator iterator.
     *
     * @return the iterator
     */
    public Iterator<LogConfig> iterator() {
        // Exposes the live list, unsynchronized; remove() on it bypasses the sorted-unique checks.
        return logConfigs.iterator();
    }

    @Override
    public String toString() {
        return logConfigs.toString();
    }

    private List<LogConfig> deepCopy(List<LogConfig> list) {
        // 深度拷贝通过读取对象流的方式，这里可以使用序列化，但是麻烦，我直接循环，每个对象clone一下
        List<LogConfig> newList = null;
        int len = list.size();
        newList = new ArrayList<LogConfig>(len);
        try {
            for (int i = 0; i < len; i++) {
                newList.add((LogConfig) list.get(i).clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newList;
    }
}

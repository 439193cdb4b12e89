package com.evretec.smartposapi.systemupdate.util;

import java.util.Comparator;

/**
 * Orders update tasks by priority, highest first: the K21 system before the K21 application that
 * runs on it, then OEM and other tasks, and the Android ROM last since its install restarts the
 * terminal into recovery.
 */
public class ComparatorStrategy implements Comparator<Strategy> {

    @Override
    public int compare(Strategy s1, Strategy s2) {
        return priority(s2) - priority(s1);
    }

    private static int priority(Strategy strategy) {
        String id = strategy == null ? null : strategy.getProgramid();
        if (id == null) {
            return 0;
        }
        if (id.startsWith("K21SYS")) {
            return 4;
        }
        if (id.startsWith("K21APP")) {
            return 3;
        }
        if (id.startsWith("ROM")) {
            return 1;
        }
        return 2;
    }
}

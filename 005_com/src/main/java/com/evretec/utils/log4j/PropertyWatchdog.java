/*
 * Reloads a watched log4j properties file into the shared logger repository each time the
 * inherited watchdog detects a change.
 */
package com.evretec.utils.log4j;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.FileWatchdog;

class PropertyWatchdog extends FileWatchdog {

    PropertyWatchdog(String filename) {
        super(filename);
    }

    /**
     Call {@link PropertyConfigurator#doConfigure(String, LoggerRepository)}
     and thus re-read the configuration file.
     */
    @Override
    public void doOnChange() {
        // Rereads the same path given at construction.
        new PropertyConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
    }
}

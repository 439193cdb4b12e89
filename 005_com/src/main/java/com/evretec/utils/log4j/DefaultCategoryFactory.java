package com.evretec.utils.log4j;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 Factory to create instances of {@link Logger}.

 */
class DefaultCategoryFactory implements LoggerFactory {

    @Override
    public Logger makeNewLoggerInstance(String name) {
        // Every call builds a fresh Logger; the factory keeps no cache, so uniqueness per name
        // must come from the repository that calls it.
        return new Logger(name) {
        };
    }
}

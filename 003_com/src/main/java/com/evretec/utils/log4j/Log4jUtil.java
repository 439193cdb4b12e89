package com.evretec.utils.log4j;

import android.os.Environment;

import org.apache.log4j.Level;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * Sets up log4j once for the K21 serial transfers, which log failed frames with
 * Logger.getLogger(Transfer.class): a rolling log file on external storage, set up like the MTMS
 * log (debug level, 5 MB files, 5 backups).
 */
public class Log4jUtil {

	private static boolean configured = false;

	public static synchronized void configure() {
		if (configured) {
			return;
		}
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + "/k21_log/k21.log");
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setMaxBackupSize(5);
		logConfigurator.setUseFileAppender(true);
		logConfigurator.configure();
		configured = true;
	}
}

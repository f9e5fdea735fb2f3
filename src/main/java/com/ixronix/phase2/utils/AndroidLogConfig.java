/*
 * Holds logging settings in static fields behind instance getters and setters, so every instance
 * reads and writes the same shared values.
 */
package com.ixronix.phase2.utils;

public class AndroidLogConfig {
	
	private static boolean isLogEnabled = false;
	private static boolean isWriteInFile = false;
	/**
	 * Stays null until setLogSize is called.
	 */
	private static Long logSize;

	public Long getLogSize() {
		return logSize;
	}

	public void setLogSize(Long logSize) {
		AndroidLogConfig.logSize = logSize;
	}

	public boolean isWriteInFile() {
		return isWriteInFile;
	}

	public boolean isLogEnabled() {
		return isLogEnabled;
	}

	public void setIsLogEnabled(boolean isLogEnabled) {
		AndroidLogConfig.isLogEnabled = isLogEnabled;
	}
	
	public void setIsWriteInFile(boolean isWriteInFile) {
		AndroidLogConfig.isWriteInFile = isWriteInFile;
	}	
}

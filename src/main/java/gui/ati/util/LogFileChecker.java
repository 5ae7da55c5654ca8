package gui.ati.util;

import com.fenvetec.UpgradeManagerDirectory;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;

/**
 * This class determines the log file name it should use
 */
public class LogFileChecker {
	/**
	 * Size in bytes, compared with File.length() of the newest log.
	 */
	private static final int MAX_SIZE = 2048000;	//size limit before a new log file is started
	private static final String LOG_PATH = UpgradeManagerDirectory.getAbsoluteFolderName("logs") + 
                                           System.getProperty("file.separator");
	private static final String LOG_NAME = "atum_log_";		//log file name
	private static final String LOG_EXT = ".log";			//log file extension
	private LogFileFilter filter = new LogFileFilter();
	/**
	 * Pads the file number to three digits, e.g. 7 gives atum_log_007.log.
	 */
	private static DecimalFormat df = new DecimalFormat("000");

	/**
	 * Find the proper log file
	 * @return The log file to be written to
	 */
	public File getLogFile() throws Exception {
		File logDir = new File(LOG_PATH);
		// Only the last folder is created; its parent must already exist.
		if (!logDir.exists())
			logDir.mkdir();
		
		File[] logFiles = logDir.listFiles(filter);
		java.util.Arrays.sort(logFiles);	//the newest (highest number) last
		if (logFiles.length > 0){	//existing log files found
			int logSize = (int)logFiles[logFiles.length-1].length();
			if (logSize < MAX_SIZE){
				if(logFiles[logFiles.length-1].exists())
					return logFiles[logFiles.length-1];
				else 
					return new File(LOG_PATH+LOG_NAME+df.format(logFiles.length-1)+LOG_EXT);
			}
			else {
				// The next number equals the file count, e.g. files 000 to 002 give
				// atum_log_003.log.
				return new File(LOG_PATH+LOG_NAME+df.format(logFiles.length+0)+LOG_EXT);
			}
		} else {
			return new File(LOG_PATH+LOG_NAME+df.format(0)+LOG_EXT);
		}
	}
	
	/**
	 * LogFileFilter finds all log files 
	 */
	class LogFileFilter implements FileFilter {
		/**
		 * @param file the file
		 * @return true if the file represents a log file, false otherwise
		 */
		public boolean accept(File file) {
			// The prefix match is case-sensitive; the extension may be all lowercase or all
			// uppercase.
			if ((file.getName().endsWith(LOG_EXT) && file.getName().startsWith(LOG_NAME))|
				(file.getName().endsWith(LOG_EXT.toUpperCase()) && file.getName().startsWith(LOG_NAME)))
					return true;
			else 
				return false;
		}
	}
}

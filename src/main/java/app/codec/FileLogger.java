/*
 * Appends timestamped lines to rotating text files on external storage through java.util.logging.
 * A static initializer builds one FileHandler and a Logger that skips parent handlers; if opening
 * the file throws IOException, logger stays null and writeLog does nothing.
 */
package app.codec;

import android.os.Binder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FileLogger
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
	private static final Date date = new Date();
	private static FileHandler fileHandler;
	private static Logger logger;

	static
	{
		try
		{
			// %g is the generation number, giving up to two files of 512 KiB each, opened in
			// append mode.
			fileHandler = new FileHandler(Environment.getExternalStorageDirectory() + File.separator + "FileLog_%g.txt", 512 * 1024, 2, true);
			fileHandler.setFormatter(new Formatter()
			{
				public String format(LogRecord record)
				{
					StringBuilder builder = new StringBuilder(80);
					// One shared Date and SimpleDateFormat are reused for every record; the stamp
					// is month, day and time to milliseconds.
					date.setTime(System.currentTimeMillis());
					builder.append(dateFormat.format(date)).append(record.getMessage());
					return builder.toString();
				}
			});

			logger = Logger.getLogger(FileLogger.class.getName());
			logger.addHandler(fileHandler);
			logger.setLevel(Level.ALL);
			logger.setUseParentHandlers(false);
		}
		catch(IOException e)
		{
		}
	}

	public static void writeLog(String tag, String message)
	{
		try
		{
			if(logger != null)
				logger.log(Level.INFO, String.format("V/%s(%d): %s\n", tag, Binder.getCallingPid(), message));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}

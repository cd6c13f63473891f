/*
 * Static logger that prefixes each message with the calling class, method and line, may append it
 * to a file through FileLogger, and forwards it to a Handler as a Message. Every public method
 * first checks the shared enabled flag, which with verbose and fileLogging is public static state
 * any code can change. The prefix relies on a fixed stack depth, so each public method must call
 * getCallerPrefix directly.
 */
package app.codec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AppLog
{
	public static String tag = "EXAMPLEAPP";

	public static boolean enabled = true;
	public static boolean verbose = true;
	public static boolean fileLogging = false;
	private static Handler handler;

	/**
	 * Drops the message unless both enabled and verbose are true; debug and trace need only
	 * enabled.
	 */
	public static void info(String message)
	{
		if(!enabled)
			return;

		if(!verbose)
			return;

		String prefix = getCallerPrefix();
		message = prefix + message;

		if(fileLogging)
			FileLogger.writeLog(tag, message);

		postToHandler(message);
	}

	public static void debug(String message)
	{
		if(!enabled)
			return;

		String prefix = getCallerPrefix();
		message = prefix + message;

		if(fileLogging)
			FileLogger.writeLog(tag, message);

		postToHandler(message);
	}

	/**
	 * Writes to the file log even when fileLogging is false, and the whole stack trace becomes the
	 * message body.
	 */
	public static void logException(Throwable e)
	{
		if(!enabled)
			return;

		String prefix = getCallerPrefix();
		String trace = Log.getStackTraceString(e);
		String message = prefix + trace;
		FileLogger.writeLog(tag, message);
		postToHandler(message);
	}

	// Stack index 5 is the caller of the public logging method
	private static String getCallerClassName()
	{
		String fullClassName = Thread.currentThread().getStackTrace()[5].getFileName();
		// Cuts the last five characters off the frame's file name, so Main.java becomes Main.
		return fullClassName.substring(0, fullClassName.length() - 5);
	}

	private static String getCallerPrefix()
	{
		return "[" + getCallerClassName() + "." + getCallerMethodName() + "()-" + getCallerLine() + "]: ";
	}

	private static int getCallerLine()
	{
		return Thread.currentThread().getStackTrace()[5].getLineNumber();
	}

	private static String getCallerMethodName()
	{
		return Thread.currentThread().getStackTrace()[5].getMethodName();
	}

	public static void trace(String message)
	{
		if(!enabled)
			return;

		String prefix = getCallerPrefix();
		message = prefix + message;

		if(fileLogging)
			FileLogger.writeLog(tag, message);

		postToHandler(message);
	}

	private static void postToHandler(final String message)
	{
		try
		{
			// With no handler set, the message reaches at most the file log.
			if(AppLog.handler == null)
				return;

			Message msg = AppLog.handler.obtainMessage();
			msg.what = Integer.MAX_VALUE;

			Bundle b = new Bundle();
			b.putString("Log", message);
			msg.setData(b);

			AppLog.handler.sendMessage(msg);
		}
		catch(Exception ie)
		{
			// do nothing
		}
	}
}

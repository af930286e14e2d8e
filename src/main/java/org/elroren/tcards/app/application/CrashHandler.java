package org.elroren.tcards.app.application;

import android.content.Context;
import android.util.Log;

/**
 * apk崩溃异常处理: logs an uncaught exception, then hands it to the handler that was installed
 * before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(context.getPackageName(), "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

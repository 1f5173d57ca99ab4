/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * writes a text report to a file: time, thread, app version, device and stack trace. It then
 * passes the exception on to the handler that was set before. The singleton keeps the Context from
 * init for the version lookup, so init must run before a crash can be reported with a version.
 */
package com.pelmeria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

/**
 * 程序崩溃时把错误信息写到 posimage/crash 下（GlobalParam.delLog 删除的目录），再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 设为默认的异常处理器，记住原来的
	 */
	public void init(Context context) {
		mContext = context;
		// The handler found here is the one that runs after each report.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (a new Application in the same process) must not chain to itself.
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// With no earlier handler, this code only writes the report and returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("Time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now));
		pw.println("Thread:" + thread.getName());
		try {
			pw.println("App Version:" + mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			pw.println("App Version:");
		}
		pw.println("Device Model:" + Build.MODEL + ",OS:" + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.close();
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/posimage/crash");
			// The file name adds now.getTime() % 1000, a value from 0 to 999, so two crashes in
			// the same second get different files unless their milliseconds match.
			dir.mkdirs();
			File file = new File(dir, "crash-"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(now)
					+ "-" + now.getTime() % 1000 + ".log");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
			Log.i(TAG, "crash report:" + file);
		} catch (Exception e) {
			Log.i(TAG, "crash report not written: " + e);
		}
	}
}

package xcc.Http;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class StringOutFile {

	/**
	 * Every path here is built by concatenation, so this must end with a slash.
	 */
	public static String outFlieURL = Environment.getExternalStorageDirectory()
			+ "/posimage/";
	private static final String TAG = "StringOutFile";

	public static void init() {

		File file = new File(StringOutFile.outFlieURL);
		// Only the last directory is created; mkdir fails if the parent is missing.
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}
		Log.i(TAG, "StringOutFile created");
	}

	/**
	 * Appends to the page, creating it if absent; returns false on any failure instead of
	 * throwing.
	 */
	public static boolean appendHtml(String text, String pagename) {
		boolean bret = true;
		try {
			FileWriter fw = new FileWriter(outFlieURL + pagename, true);
			BufferedWriter bw = new BufferedWriter(fw);

			/** append the text to file */
			bw.write(text);

			/** flush text to the file */
			bw.flush();

			/** close the file */
			bw.close();
			fw.close();
		} catch (Exception e) {
			bret = false;
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Replaces the page's whole content; returns false on any failure instead of throwing.
	 */
	public static boolean writeHtml(String text, String pagename) {
		boolean bret = true;
		try {
			FileWriter fw = new FileWriter(outFlieURL + pagename, false);
			BufferedWriter bw = new BufferedWriter(fw);

			/** write the text to file */
			bw.write(text);

			/** flush text to the file */
			bw.flush();

			/** close the file */
			bw.close();
			fw.close();
		} catch (Exception e) {
			bret = false;
			e.printStackTrace();
		}
		return bret;
	}
}

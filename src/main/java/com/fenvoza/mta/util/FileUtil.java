package com.fenvoza.mta.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for saving KML files to the local file storage.
 * 
 * 
 */
public class FileUtil {
	/** TAG for logging **/
	private static final String TAG = FileUtil.class.getSimpleName();

	/** private constructor - no instances are necessary **/
	private FileUtil() {
	}

	/**
	 * Save a KML file to the temporary directory of the local application storage.
	 * 
	 * @param context
	 *            The application context
	 * @param inputStream
	 *            The input stream
	 * @param fileName
	 *            The file name, without an extension, for the KML file
	 * @throws IOException
	 *             if something went wrong, while writing the file to the local
	 *             application storage
	 */
	public static void saveKmlFile(Context context, InputStream inputStream, String fileName)
			throws IOException {

		final byte[] buffer = new byte[BannerUtil.BUFFER_SIZE];
		File file = new File(context.getDir("tmp", Context.MODE_PRIVATE), fileName
				+ ".kml");

		Log.d(TAG, "Write file to the disk ==> " + file.getAbsolutePath());
		FileOutputStream fos = new FileOutputStream(file);
		int readBytes;

		try {
			while ((readBytes = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, readBytes);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}
}

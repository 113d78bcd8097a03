package com.fenvoza.mta.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for saving or restoring the banner picture on the user interface.
 * 
 * 
 */
public final class BannerUtil {
	/** The buffer size for copying the image **/
	public static final int BUFFER_SIZE = 4096;
	/** TAG for logging **/
	public static final String TAG = BannerUtil.class.getSimpleName();

	/** private constructor - no instances are necessary **/
	private BannerUtil() {
	}

	/**
	 * Save the banner as file in the application local storage. The banner name
	 * is identical to the relative file path, which must be created in the
	 * local application storage. The cached file is used on the user's
	 * interface to display the banner. This method will overwrite already
	 * existing images.
	 * 
	 * @param context
	 *            The application context
	 * @param is
	 *            The input stream, which relates to the banner image
	 * @param bannerPath
	 *            The relative banner path, with the starting slash
	 * @throws IOException
	 *             if something went wrong, while writing the file to the local
	 *             application storage
	 */
	public static void saveBanner(Context context, InputStream is, String bannerPath) throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		String[] path = getFileParts(bannerPath);

		Log.d(TAG, "path = " + path[0] + " / file name = " + path[1]);
		File bannerFile = new File(context.getDir(path[0],
				Context.MODE_PRIVATE), path[1]);

		Log.d(TAG, "Write image to the disk ==> " + bannerFile.getAbsolutePath());
		FileOutputStream fos = new FileOutputStream(bannerFile);
		int readBytes;

		try {
			while ((readBytes = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readBytes);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Restore the saved banner image from the local application file. The URI
	 * to the banner image must be delivered to get the file path. If no
	 * banner is available, the method returns with <code>null</code> value,
	 * because no file exists at local application storage.
	 * 
	 * @param context
	 *            The application context
	 * @param imageUri
	 *            The URI to the banner image
	 * @return Bitmap instance or <code>null</code>
	 */
	public static Bitmap getBannerAsBitmap(Context context, String imageUri) {
		if (imageUri != null) {
			String[] path = getFileParts(imageUri);

			File bannerFile = new File(context.getDir(path[0],
					Context.MODE_PRIVATE), path[1]);
			Log.d(TAG, "Load image from the disk ==> " + bannerFile.getAbsolutePath());

			if (bannerFile.exists()) {
				return BitmapFactory.decodeFile(bannerFile.getAbsolutePath());
			}
		}
		return null;
	}

	/**
	 * Split the last file name and the separation path, to put it to the local
	 * application storage.
	 * 
	 * @param bannerUri
	 *            The banner image URI
	 * @return The parts as array, the first argument is the relative
	 *         application path, the second argument is the file name
	 */
	private static String[] getFileParts(String bannerUri) {
		String[] array = new String[2];
		String tmp = bannerUri.substring(0, bannerUri.lastIndexOf("/"));
		array[0] = tmp.substring(tmp.lastIndexOf("/") + 1);
		array[1] = bannerUri.substring(bannerUri.lastIndexOf("/") + 1);

		return array;
	}

}

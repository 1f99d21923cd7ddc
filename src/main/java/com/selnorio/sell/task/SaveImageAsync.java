/*
 * Runs the download on the task's background thread and handles the result on the UI thread.
 * doInBackground returns the saved File, or null for any failure. onPostExecute turns that result
 * into a media-scan broadcast plus a success toast, or into a failure toast. Only the first Photo
 * passed to execute is used.
 */
package com.selnorio.sell.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture to the external storage (folder Pictures/fgjsell, under the given file
 * name), tells the media scanner and toasts where it was saved, or that it failed.
 */
public class SaveImageAsync extends AsyncTask<Photo, Void, File> {

	private final Activity activity;
	private final String filename;

	public SaveImageAsync(Activity activity, String filename) {
		this.activity = activity;
		this.filename = filename;
	}

	@Override
	protected File doInBackground(Photo... photos) {
		if (photos == null || photos.length == 0 || photos[0] == null || photos[0].getUrl() == null) {
			return null;
		}
		// A file name given to the constructor wins over the photo's own. An existing file with
		// that name is overwritten by the FileOutputStream.
		String name = filename != null ? filename : photos[0].getFilename();
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "fgjsell");
		// Gives up, and so toasts a failure, when the folder is missing and cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(photos[0].getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails before the file is opened, so no empty file is
			// created for it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file, so a download that breaks midway does not leave a
			// truncated picture behind.
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// Shows nothing when the activity is already closing, because a toast or broadcast from it
		// would no longer be useful.
		if (activity.isFinishing()) {
			return;
		}
		if (file != null) {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(activity, activity.getString(R.string.text_save_image_success,
					file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.text_save_image_failure, Toast.LENGTH_SHORT).show();
		}
	}
}

package com.lordabex.onboarding.camera2;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFiles {

	/** Create a file for saving an image (type 1), a video (type 2) or raw bytes (type 3) */
	public static File createMediaFile(int type, Context context){

		// Only when the external storage is mounted
		if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			return null;
		}

		//Path to directory to save files

		File mediaStorageDir;

		// Files go under the app's external pictures folder in an "Onboarding" subfolder.
		mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"Onboarding");

		// Create the storage directory if it does not exist
		if(!mediaStorageDir.exists() && (!mediaStorageDir.mkdirs())){
			Log.d("CameraSample", "failed to create directory");
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
		File mediaFile;
		if(type == 1){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp	+ ".jpg");
		} else if (type == 3){
			// Raw bytes use the IMG_ prefix too and differ from images only by the .bin extension.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp	+ ".bin");
		} else if(type == 2) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp	+ ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}
}

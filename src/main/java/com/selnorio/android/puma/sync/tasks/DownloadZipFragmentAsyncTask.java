/*
 * Downloads a tar.gz archive from the server's syncdownzip.ashx endpoint into .syncZip under the
 * external files directory and extracts it into a per-user folder ending in _images or _data.
 * doInBackground wraps the folder name, or an error, in an AsyncTaskResult. onPostExecute then
 * passes it to onGetZipImagesOk, onGetZipDataOk or onSyncError, depending on isImagesZip and on
 * whether an error is set. The callbacks can be replaced through attachCallback, and each callback
 * call is skipped while they are null.
 */
package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.ZipSyncFragment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rauschig.jarchivelib.ArchiveEntry;
import org.rauschig.jarchivelib.ArchiveStream;
import org.rauschig.jarchivelib.Archiver;
import org.rauschig.jarchivelib.ArchiverFactory;

public class DownloadZipFragmentAsyncTask extends AsyncTask<String, Integer, AsyncTaskResult<String>> {

	/**
	 * Held weakly so the task does not keep the context alive. If the context has been collected,
	 * get() returns null, the resulting exception is caught, and the task ends with an error
	 * result.
	 */
	WeakReference<Context> parent;
	private String loginId;
	private String zipName;
	private String installId;
	private boolean isImagesZip;
	private Handler handler = new Handler();

	private ZipSyncFragment.ZipSyncTaskCallbacks mCallbacks;	 
	
	public DownloadZipFragmentAsyncTask(Context context, String authToken, String loginId, String installId, String zipName, Boolean isImagesZip, ZipSyncFragment.ZipSyncTaskCallbacks callbacks) {
		this.parent = new WeakReference<Context>(context);
		this.zipName = zipName;
		this.loginId = loginId;
		this.installId = installId;
		this.isImagesZip = isImagesZip;
		this.mCallbacks = callbacks;
		
	}
	
	@Override
	protected void onPreExecute() 
	{
	    if (mCallbacks != null) {
	    	mCallbacks.onPreExecute();
	    }
	}
	
	@Override
	protected AsyncTaskResult<String> doInBackground(String... args) {
		
		String zipFolderName = "";

		try {
			
			try {
			
				// appendQueryParameter URL-encodes each value, so ids or names with reserved
				// characters reach the server intact.
				Uri fileUrl = Uri.parse(PumaPreferences.getInstance().getServerHostServices() + "/syncdownzip.ashx").buildUpon()
			        .appendQueryParameter("loginid", loginId)
			        .appendQueryParameter("installid", installId)
			        .appendQueryParameter("apkinfo", PumaApp.getInstance().getApkInfo())
			        .appendQueryParameter("zipname", zipName)
			    .build();
							
			    int count;
			    HttpURLConnection c = null;
			    DataOutputStream dos = null;		    
			    DataInputStream dis = null;
			    
			    File zipFolder = new File(parent.get().getExternalFilesDir(null) + "/.syncZip");
			    
			    zipFolder.mkdirs();
		
			    String zipFile = zipFolder + "/" + zipName;
						
		        try {
		
		        	URL url = new URL(fileUrl.toString());
		            c = (HttpURLConnection) url.openConnection();	            
		            c.setRequestProperty("Accept-Encoding", "identity");
		            c.setDoOutput(true);
		            // A timeout of 0 means no limit, so a stalled server keeps this background
		            // thread waiting indefinitely.
		            c.setConnectTimeout(0);
		            c.setReadTimeout(0);
		            c.connect();
		            
		            // getContentLength returns -1 when the server sends no length, and in that
		            // case no progress is reported.
		            int fileLength = c.getContentLength();
		            dis = new DataInputStream(c.getInputStream());
		        
		            dos = new DataOutputStream(new FileOutputStream(zipFile));
		
		            byte[] buffer = new byte[1024];
		            long total = 0;
		
		            while ((count = dis.read(buffer)) != -1) {
		                total += count;
		                
		                // Worked example: for a 2048-byte file, the first 1024-byte read gives
		                // total 1024 and progress 1024*100/2048 = 50. total is a long, so the
		                // multiplication cannot overflow an int.
		                if (fileLength > 0)
		                	onProgressUpdate((int) (total * 100 / fileLength));
		                
		                dos.write(buffer, 0, count);
		                                	
		            }
		            
		            dos.flush();
		            dos.close();
		
		            File zipFolderFile = new File(zipFile);
		            
		            Archiver archiver = ArchiverFactory.createArchiver("tar", "gz");
		            
		            // The folder name is the last user id plus _images or _data, and it is also
		            // the success result passed to the callbacks.
		            if (isImagesZip)
		            	zipFolderName = PumaPreferences.getInstance().getLastUserId(PumaApp.getContext()) + "_images";
		            else
		            	zipFolderName = PumaPreferences.getInstance().getLastUserId(PumaApp.getContext()) + "_data";
		            
		            File extractdDir = new File(parent.get().getExternalFilesDir(null) + "/.syncZip/" + zipFolderName);
		            
		            extractdDir.mkdirs();
		            
		            extractArchive(archiver, zipFolderFile, extractdDir);
		            
		        } catch (Exception e) {
		            Log.e("DownloadFile", e.getLocalizedMessage());
		            // Resetting the name to "" on any failure makes the check below return an
		            // error result instead of a partial folder.
		            zipFolderName = "";
		        } finally {
		            try
		            {
		                if (dos != null)
		                	dos.close();
		                if (dis != null)
		                	dis.close();
		            }
		            catch (IOException ioEx){
		                Log.e("DownloadFile", ioEx.getLocalizedMessage());
		            }
		            if (c != null)
		                c.disconnect();
		        }
		        
			} catch (Exception e) {
				Log.e("DownloadFile", e.getLocalizedMessage());
			}
	        
			if (zipFolderName == null || zipFolderName.equals(""))
				return new AsyncTaskResult<String>(new Exception("Hubo un problema al bajar el archivo del servidor"));
				
	        return new AsyncTaskResult<String>(zipFolderName);
			
		} catch (Exception e) {
	       	Log.e("DownloadZip", e.getLocalizedMessage());
			return new AsyncTaskResult<String>(e);
		}
		
	}
	
	/**
	 * Before extracting each entry, compares its canonical target path with the destination's
	 * canonical path. An entry whose path resolves outside the destination, through .. or an
	 * absolute name, stops extraction with an IOException, and entries extracted before it stay on
	 * disk.
	 */
	private void extractArchive(Archiver archiver, File archive, File destination) throws IOException {
		String basePath = destination.getCanonicalPath();
		ArchiveStream stream = archiver.stream(archive);
		try {
			ArchiveEntry entry;
			while ((entry = stream.getNextEntry()) != null) {
				String targetPath = new File(destination, entry.getName()).getCanonicalPath();
				// The added separator matters: with basePath /x/dir, a target /x/dir2/f does not
				// start with /x/dir/, so it is rejected even though it starts with /x/dir.
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Entrada fuera del directorio de destino: " + entry.getName());
				}
				entry.extract(destination);
			}
		} finally {
			stream.close();
		}
	}
	
	/**
	 * This private int overload is separate from AsyncTask's protected varargs onProgressUpdate,
	 * so the framework never calls it.
	 */
	private void onProgressUpdate(int progreso) {
        if (mCallbacks != null) {
        	mCallbacks.onProgressUpdate(progreso);
        }
    }

	@Override
	protected void onPostExecute(AsyncTaskResult<String> zipDir) {
				
		// With no callbacks attached, the result is dropped.
		if (mCallbacks == null) {
			return;
		}
		if (zipDir.getError() != null) {
		    mCallbacks.onSyncError(zipDir);
		} else {
			if (isImagesZip) {
		    	mCallbacks.onGetZipImagesOk(zipDir.getResult());
			} else {
		    	mCallbacks.onGetZipDataOk(zipDir.getResult());
			}
		}
		
	}
	
	/**
	 * Later callback calls, including the one from onPostExecute, go to the newly attached
	 * callbacks, and passing null silences them.
	 */
	public void attachCallback(ZipSyncFragment.ZipSyncTaskCallbacks callbacks) {
		this.mCallbacks = callbacks;		
	}
	
}

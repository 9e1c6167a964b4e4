/*
 * Copies the app's puma_viewer_v1 SQLite database into a .BkpPuma folder under the activity's
 * external files directory, sets the image columns in that copy to null, and uploads the copy by
 * FTP to an /iPuma/ name prefixed with the current date. The FTP host, port, user and password
 * come from PumaPreferences. The whole sequence runs in doInBackground, and the owning activity is
 * finished afterwards. Every step catches and prints its own exceptions, so the activity finishes
 * whether or not the backup or the upload succeeded.
 */
package com.selnorio.android.puma.sync.tasks;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.selnorio.android.puma.PumaPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;

public class DiagnosticoAsyncTask extends AsyncTask<Void, Message, Void> {
	
	private static final String TAG = "puma.diagnostico";
	private String loginId;
	/**
	 * Formats the upload date prefix, so uploads by the same login id on the same day get the same
	 * remote name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private Activity parent;
		
	public DiagnosticoAsyncTask(Activity parent, String loginId) {
		
		this.parent = parent;
		this.loginId = loginId;
	
	}
	
	/**
	 * finish is called on the owning activity from this worker thread once exportDB returns, after
	 * a successful backup or after a failure.
	 */
	protected Void doInBackground(Void... params) {

		exportDB();
		
		parent.finish();
		
		return null;
		
	}

	/**
	 * Connects and logs in with the preference credentials, then sends the named file from
	 * .BkpPuma and logs out. If the login fails only a log line is written. The finally block
	 * disconnects whenever the connection is still open, which covers a failed login and any
	 * exception thrown mid-transfer.
	 */
	private void UploadFileToServer(String dbName) {
		
		File appDir = new File(parent.getExternalFilesDir(null) + "/.BkpPuma");
		FTPClient f = new FTPClient();
		
		try {
	        
		    f.setBufferSize(0);
		    f.connect(PumaPreferences.getInstance().getFTPServer(), PumaPreferences.getInstance().getFTPPort());
		    Log.d(TAG,"conectando al servidor FTP...");
		    boolean varX = f.login(PumaPreferences.getInstance().getFTPUser(), PumaPreferences.getInstance().getFTPPassword());
		        
		    // If the connection is a success ...
		    if(varX) {
		    	
		    	// In passive mode the client opens the data connection to the server instead of
		    	// waiting for the server to connect back.
		    	f.enterLocalPassiveMode();
		        // Binary type sends the database bytes unchanged, whereas ASCII type may rewrite
		        // line endings.
		        f.setFileType(FTPClient.BINARY_FILE_TYPE);
		        
		        File file = new File(appDir, dbName);
		        
		        // Let's get our file
		        FileInputStream  in = new FileInputStream(file);
		        
	            Log.d(TAG,"enviando BKP al servidor FTP...");
		        boolean result;
		        try {
		            // The remote name has the form
		            // /iPuma/<yyyy-MM-dd>_<loginId>_bkp_puma_viewer_v1, and the input stream is
		            // closed even if storeFile throws.
		            result = f.storeFile("/iPuma/" + sdf.format(new Date()) + "_" + dbName, in);
		        } finally {
		            in.close();
		        }
		        
		        // A false result is not logged, and logout still follows.
		        if(result) {
		            Log.d(TAG,"BKP al servidor FTP enviado correctamente");
		        }
		        	
		        f.logout();
		        f.disconnect();
		    }
		    else {
	            Log.d(TAG,"error en conexion al servidor FTP");
		    }
	    
		} catch (Exception e) {
		    e.printStackTrace();
	    } finally {
	    	if (f.isConnected()) {
	    		try {
	    			f.disconnect();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    
	}

    /**
     * Copies the live database file into .BkpPuma, nulls the image columns in the copy only, then
     * uploads it. If the folder cannot be written, including when mkdirs failed, nothing is copied
     * or uploaded.
     */
    private void exportDB(){

    	try
    	{
    		File sd = new File(parent.getExternalFilesDir(null) + "/.BkpPuma");
    		
	        //Open your local db as the input stream
	        
	        File data = Environment.getDataDirectory();
	        
	        if (!sd.exists())
	        	sd.mkdirs();
    		
	        if (sd.canWrite()) {
	        	
	            String dbName = loginId + "_bkp_puma_viewer_v1";
	            String currentDBPath = "//data//com.selnorio.android//databases//puma_viewer_v1";

	            // getDatabasePath resolves the file SQLite actually uses for puma_viewer_v1,
	            // independent of the hard-coded path string above.
	            File currentDB = parent.getDatabasePath("puma_viewer_v1");
	            File backupDB = new File(sd, dbName);
	            
	            // Removes an earlier backup for the same login id before the new copy is written.
	            if (backupDB.exists())
	            	backupDB.delete();

	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            try {
	            	FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            	try {
	            		Log.d(TAG,"almacenando BKP en memoria SD...");
	            		// transferFrom copies src.size() bytes starting at position 0 of the new
	            		// file, and both channels are closed by the nested finally blocks in
	            		// reverse order.
	            		dst.transferFrom(src, 0, src.size());
	            		Log.d(TAG,"bkp almacenado correctamente en memoria SD");
	            	} finally {
	            		dst.close();
	            	}
	            } finally {
	            	src.close();
	            }
	            
	            String fullPathName = parent.getExternalFilesDir(null) + "/.BkpPuma/" + dbName;
	            
	            Log.d(TAG,"borrando las imagenes del BKP...");
	            // Only the copy in .BkpPuma is opened, so the image data is removed from the
	            // uploaded file and the live database keeps its images.
	            SQLiteDatabase db = SQLiteDatabase.openDatabase(fullPathName, null, SQLiteDatabase.OPEN_READWRITE, null);

	        	db.execSQL("update pom_info_req set image = null, image2 = null, image3 = null");
        		db.execSQL("update layers set image = null, small_image = null");

	            db.close();
	            Log.d(TAG,"Se borraron con exito las imagenes");
	            
	            // The upload starts only after the copy has been closed, so the file sent holds
	            // the committed updates.
	            UploadFileToServer(dbName);
	            
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    } 

    //importing database
    private void importDB() {
    	
        // Copies the file BackupFolder/puma_viewer_v1_bkp_ under the external files directory over
        // data/com.selnorio.android/databases/puma_viewer_v1 under Environment.getDataDirectory(),
        // the opposite direction to exportDB.
        try {
        
        	File sd = parent.getExternalFilesDir(null);
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
	        
	            String currentDBPath= "/BackupFolder/" + "puma_viewer_v1_bkp_";
	            String backupDBPath  = "//data//com.selnorio.android//databases//puma_viewer_v1"; 
	            File currentDB = new File(data, backupDBPath);
	            File backupDB = new File(sd, currentDBPath);
		        
	            FileChannel src = new FileInputStream(backupDB).getChannel();
	            FileChannel dst = new FileOutputStream(currentDB).getChannel();
	        
	            dst.transferFrom(src, 0, src.size());
	        
	            src.close();
	            dst.close();
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
        }
        
    } 
	
}

/*
 * Logs a message to Logcat at error level and, when external storage is mounted, appends it with a
 * timestamp to a per-day file in the storage root. The file name carries only the year, month and
 * day, so every line from one day goes to one file. Without mounted storage, only the Logcat line
 * is written.
 */
package com.dorvotro.drive_dna.libDriveBh;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LibDBLogPrint {
	@SuppressLint("SimpleDateFormat")
	public static void printLogToFile(String content) {		
	    Log.e("LibDBLogPrint", content);		    
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");		
	    Date curDate = new Date(System.currentTimeMillis());
	    String   date   =   formatter.format(curDate);		
	    String fileName = "LibLog_" + date + ".log";				
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 				
			File fileDir = Environment.getExternalStorageDirectory(); 				
			File targetFile = new File(fileDir, fileName);  
			// A failed creation is only printed; opening the stream below also creates the file
			// when it is missing.
			if (!targetFile.exists()) {
				try {
					targetFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();	
				}
			}			
			BufferedWriter out = null;			
			try {				
				SimpleDateFormat formatter2   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");		
				Date curDate2 = new Date(System.currentTimeMillis());	    			
				String   date2   =   formatter2.format(curDate2);
				// Append mode keeps the earlier lines of the same day.
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile, true)));    				
				out.write(date2 + ":   " + content);            
				out.newLine();
				out.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// out stays null when the stream could not be opened, and close is then skipped.
				if (out != null) {
					try { 					                
						out.close();         
					} catch (IOException e) {  		             
						e.printStackTrace();                
					}
				}
			}
		}
	}
}

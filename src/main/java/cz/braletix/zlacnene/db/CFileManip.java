/*
 * Downloads a file from a URL and writes it to the device. It prefers the Zlacnene/Files folder on
 * external storage when that is mounted and falls back to the app's private internal storage
 * otherwise. downloadAndSave chains downloadFile, isSdMounter and one of the two save methods, and
 * returns the saved file's path, or null if the download or the save fails. Other helpers delete a
 * file by path, check that one exists and show a toast through the stored context.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cz.braletix.zlacnene.core.CCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Třída pro manipulaci se soubory.
 *
 */
public class CFileManip {

    Context context;
    /**
     * The leading and trailing slashes let it be appended straight after the storage root and
     * before a file name.
     */
    public static final String SD_FILE_PATH = "/Zlacnene/Files/";

    public CFileManip(final Context _context) {
        context = _context;
    }

    /**
     * Metoda pro vypsání hlášky na obrazovku.
     * @param str
     */
    public void print(final String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Metoda pro stažení a uložení souboru na vstupní adrese (url).
     * @param link
     * @return Metoda vrací absolutní cestu k souboru.
     */
    public String downloadAndSave(final String link) {
        Log.d("DOWNLOAD", "Starts " + link);
        String filename = link.replace('/', '_').replace(':','-');
        InputStream inputStream = downloadFile(link);
        String fileUrl;
        //Pokud se nepodaří stáhnout soubor
        if (inputStream == null) {
        	CCore.debug("ERROR: downloadAndSave(): InputStream is null");
            return null;
        }
        else {
            if(isSdMounter()) {
            	fileUrl = saveFileToExternalStorage(inputStream,filename);
            }
            else {
            	 fileUrl = saveFileToInternalStorage(inputStream, filename);             	 
             }
            if (fileUrl == null) {
            	CCore.debug("ERROR: downloadAndSave(): Cannot save "+filename);
            	return null;
            }
            return fileUrl;
        }
    }
    
    /**
     * Metoda stáhne z dané adresy daný obrázek a vrátí hodnotu jako inputstream
     * @param fileUrl
     */
    public InputStream downloadFile(String fileUrl) {
    	InputStream m;
    	try
    	{
    		URL myfileUrl =new URL(fileUrl);
    		URLConnection conn = myfileUrl.openConnection();
    		// Only the connection is opened here, and the body is read later by the chosen save
    		// method.
    		m = conn.getInputStream();
    	}
    	catch (IOException e)
    	{
    		Log.d("EXCEPTION", e.getMessage());
    		return null;
    	}
    	return m;
    }
    
    public boolean deleteFile (String filePath) {
        
        File fileToDelete = new File(filePath);
        // Returns the result of File.delete, which is false when the path does not exist or cannot
        // be removed.
        if (fileToDelete.delete()) { 
            return true;
        } else {
           return false; 
        }
    }
    public String saveFileToExternalStorage(InputStream inputStream, String filename) {
    	File sdCard = Environment.getExternalStorageDirectory();
    	File sdPath = new File(sdCard + SD_FILE_PATH);
    	String resultPath;
    	// If the folder is missing and cannot be created, the file goes to the storage root
    	// instead.
    	if (!sdPath.exists() && !sdPath.mkdirs()) {
    		resultPath = sdCard.getAbsolutePath();
    	} else {
    		resultPath = sdCard.getAbsolutePath()+SD_FILE_PATH;
    	}
        FileOutputStream fileOutput;
        File file = new File(resultPath,filename);
        try {
            byte[] buffer = new byte[1024];
            int size = 0;
            fileOutput = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((size = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, size);
            }
            // Close streams.
            fileOutput.flush();
            fileOutput.close();
        } catch (Exception e) {
        	Log.d("DOWNLOAD", "3");
            Log.d("EXCEPTION", e.toString());
            return null;
        }
        return resultPath+filename;
    }
    public String saveFileToInternalStorage(InputStream inputStream, String filename) {
      FileOutputStream fileOutput;
      try {
          // MODE_PRIVATE replaces any existing file of the same name and keeps it readable by this
          // app only.
          fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
          byte[] buffer = new byte[1024];
          int size = 0;
          while ((size = inputStream.read(buffer)) != -1) {
              fileOutput.write(buffer, 0, size);
          }
          fileOutput.close();
          inputStream.close();
          return context.getFilesDir() + "/" + filename;
      } catch (IOException e) {
          Log.d("EXCEPTION", e.toString());
        return null;
      }

    }

    /**
     * Metoda ověřuje, zda daný soubor existuje
     * @param filepath
     */
    public boolean isFileExist(String filepath)
    {
        File file = new File(filepath);
        if (file.exists())
            return true;
        return false;
    }

    /**
     * Metoda pro ověření, zda je aktivní externí disk (SD karta)
     */
    public boolean isSdMounter() {
        // Only the fully mounted state counts, so read-only or absent external storage sends
        // saving to internal storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}

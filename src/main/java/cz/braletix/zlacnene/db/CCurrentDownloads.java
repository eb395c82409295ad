package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Table of leaflets being erased or downloaded. A leaflet counts as in progress while it has a row
 * here younger than 10 minutes.
 */
public class CCurrentDownloads {

	/*
	 *
	 * Soubor slouží k manipulaci s tabulkou, ve které je uloženo které letáky jsou právě zpracovávány (odstraňovány/stahovány)
	 *
	 */

	public static final String TABLE_NAME = "CurrentDownloads";
	public static final String COLUMN_ID = "leafletId";
	public static final String COLUMN_ERASE = "erase";
    public static final String COLUMN_DOWNLOAD = "download";
    public static final String COLUMN_TIME = "started";

	public CDb c;

    /**
     * Konstruktor
     * @param context
     */
	public CCurrentDownloads(Context context) {
		c = new CDb(context, TABLE_NAME, COLUMN_ID);
	}

    /**
     * Metoda přidá leták do seznamu právě zpracovávaných
     * @param _id
     * @param _erase - true pokud má být leták smazán
     * @param _download - true pokud má být leták stažen/aktualizován
     * @return true, jestliže operace proběhla v pořádku. V opačném případě false.
     */
	public boolean addProcessingTask(int _id, boolean _erase, boolean _download) {
		// Flags are stored as 0 or 1.
		int erase = 0;
		int download = 0;
		if (_erase) {
			erase = 1;
		}
		if (_download) {
			download = 1;
		}
		try {
			// The id is written quoted, and isBeingProcessed and clear compare against the same
			// quoted form, so keep all three alike. SQLite's datetime('now') gives the "yyyy-MM-dd
			// HH:mm:ss" text that isBeingProcessed parses.
			c.sqlDb.execSQL(String.format("INSERT INTO %s"+
					"(%s, %s, %s,%s)"+
					" VALUES" + "('%d', '%d','%d',datetime('now'));",
					TABLE_NAME,
					COLUMN_ID,
					COLUMN_ERASE,
					COLUMN_DOWNLOAD,
                    COLUMN_TIME
					,_id
					,erase
					,download
					));
		} catch (Exception e) {
            e.printStackTrace();
            return false;
		}
		return true;
	}
	 /**
     * Metoda vrací true pokud se daný leták právě zpracovává
     * @param _id - ID letáku
     */
	public boolean isBeingProcessed(int _id) {
		try{
			Cursor cursor = c.sqlDb.query(TABLE_NAME,new String[]{COLUMN_ID,COLUMN_TIME},String.format("%s='%d'",COLUMN_ID,_id), null, null, null, null);
			if(cursor.getCount() > 0) {
				// Only the first matching row is examined.
				cursor.moveToFirst();
                String dateString = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // datetime('now') is UTC, so the stored time is read as UTC too.
                mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date start = mSimpleDateFormat.parse(dateString);
                    Date now =  Calendar.getInstance().getTime();
                    long diffInMs = now.getTime()-start.getTime();
                    // Integer division truncates. For example, 599 999 ms gives 9 minutes and
                    // still counts as running, while 600 000 ms gives 10 and the row is removed.
                    long diffInMin = diffInMs / 60000;
                    //Pokud je větší než 10 min., tak smažeme + vrátíme false;
                    if (diffInMin >= 10) {
                        clear(_id);
                        cursor.close();
                        return false;
                    }
                } catch (Exception e) {
                    cursor.close();
                    return false;
                }
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Metoda smaže záznam o zpracovávání daného letáku
	 * @param leafletId
	 */
	public boolean clear(int leafletId) {
		try{
			c.sqlDb.execSQL("DELETE FROM " + TABLE_NAME + " WHERE leafletId='" + leafletId + "';");
		}
		catch(Exception e) {
            e.printStackTrace();
            return false;
		}
        return true;
	}

	/**
	 * Metoda uzavře databázi.
	 */
	public void close() {
		c.closeDb();
	}
}

package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cz.braletix.zlacnene.setup.Address;
import cz.braletix.zlacnene.setup.LocationType;

/**
 * Holds the saved location setting. The table is kept to a single row.
 */
public class CLocation {
	
	//Tabulka s ulož. místy
    public static final String  TABLE_NAME = "LocationSettings";                 //název tabulky
    
    public static final String  TABLE_COLUMN_ADDRESS    = "address";       //adresa
    public static final String  TABLE_COLUMN_LATITUDE    = "latitude";      //zeměpisná šířka
    public static final String  TABLE_COLUMN_LONGITUDE   = "longitude";     //zeměpisná délka
    public static final String  TABLE_COLUMN_TYPE = "type";					//typ nastavení polohy (ručně, automaticky)
    
    public static final String  TABLE_INDEX = "id";
	
	Context context;
	public CDb c;
	public CFileManip fileManip;	
	
	/**
     * Konstruktor
     * @param _context
     */
    public CLocation(final Context _context) {
    	//nastavení kontextu
    	context = _context;
    	//vytvoření instance databáze
    	c = new CDb(context, TABLE_NAME, TABLE_INDEX);
    	//Vytvoření instance pro manipulaci se soubory
        fileManip = new CFileManip(_context);
    }
    
    public Address getArchivedAddress() {
    	try {    		
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, null);
    		
    		// Zero rows or more than one is treated as invalid, so the table is emptied and null
    		// is returned.
    		if (cursor.getCount()!=1) {
    			cursor.close();
    			delete();
    			return null;    			
    		}
    		cursor.moveToFirst();
    		Address address = new Address();
    		address.address = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ADDRESS));
    		// Coordinates are text written with %f in the default locale, so a decimal comma is
    		// turned into a point before parsing.
    		address.longitude = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_LONGITUDE)).replace(",","."));
    		address.latitude = Float.parseFloat(cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_LATITUDE)).replace(",","."));
    		address.type = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_TYPE));
    		cursor.close();
    		return address;
    	}
    	catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Metoda vrací typ nastavení lokality. Pokud se stane chyba vrací výchozí typ = automaticky
     */
    public int getType() {
    	try {    		
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, null);
    		
    		// Same single-row rule as getArchivedAddress. An invalid table is emptied and the
    		// automatic type is returned.
    		if (cursor.getCount()!=1) {
    			cursor.close();
    			delete();
    			return LocationType.LOCATION_AUTOMATIC;    			
    		}
    		cursor.moveToFirst();
    		int type = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_TYPE));
    		cursor.close();
    		return type;
    	}
    	catch (Exception e) {
    		Log.d("EXCEPTION", e.toString());
    		return LocationType.LOCATION_AUTOMATIC;
    	}
    }

	public boolean setType(int type) {
		try {
			// With no row the UPDATE would change nothing, so a placeholder row (automatic, 0, 0,
			// empty address) is inserted first.
			Address address = getArchivedAddress();
			if (address == null) {
				addArchivedAddress(new Address(LocationType.LOCATION_AUTOMATIC, 0.0f, 0.0f, ""));
			}
			// There is no WHERE clause, so every row is updated, which is the single row kept by
			// addArchivedAddress.
			c.sqlDb.execSQL(String.format("UPDATE `%s` SET type='"+type+"'", TABLE_NAME));
		} catch (Exception e) {        
        	return false;
        }
        return true;
	}
	
	/**
	 * Replaces the stored location. The delete runs first so the table never holds more than one
	 * row, and if the insert then fails, the table is left empty.
	 */
	public boolean addArchivedAddress(Address address) {
    	try {          	       
            //v tabulce je vždy jen jeden záznam
            delete();
            // Longitude comes before latitude in both the column list and the format arguments, so
            // keep them in step. The address text is bound and the numbers are formatted.
            c.sqlDb.execSQL(String.format("INSERT INTO %s"+
                    "( "+TABLE_COLUMN_ADDRESS+", "+TABLE_COLUMN_LONGITUDE+", "+TABLE_COLUMN_LATITUDE+", "+TABLE_COLUMN_TYPE+")"+
                    " VALUES" + "(?,'%f', '%f', '%d');",
                    TABLE_NAME
                    , address.longitude
                    , address.latitude
                    , address.type
                    ), new Object[] { address.address });
        } catch (Exception e) {        
        	Log.d("DB", e.toString());
        	return false;
        }
        return true;
    }
	
	/**
     * Smaže všechny záznamy o uložené poloze
     * true -> Záznamy úspěšně smazány
     * false -> Stala se chyba
     */
    public boolean delete() {
    	try {    		
            c.sqlDb.execSQL(String.format("DELETE FROM `%s`",TABLE_NAME));
        } catch (Exception e) {        
        	return false;
        }
        return true;
    }
    
    /**
     * Uzavře databázi
     */
    public void close() {
    	c.closeDb();
    }
}

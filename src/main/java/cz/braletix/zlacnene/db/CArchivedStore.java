/*
 * Keeps the stores the user has saved in the ArchivedStores SQLite table, reached through the
 * shared connection in CDb, together with a local copy of each store's logo made by CFileManip.
 * Saving downloads the logo first and stores its local path in the image_url column. Rows read
 * back therefore carry a file path there rather than the original address. Deleting reads that
 * path to remove the file before the row goes. Read methods turn rows into CStore.StoreDetail
 * objects and report failure as null, write methods report it as false, and the icon helpers use
 * isArchived to choose and show the save or delete button.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CStore;

public class CArchivedStore {
	
	Context context;
    //Tabulka obchodů
    public static final String  TABLE_NAME = "ArchivedStores";
    /**
     * Key column used for single-row lookups, deletes, the archived check and the ordering of the
     * full listing.
     */
    public static final String  TABLE_INDEX = "id";
    /**
     * Database wrapper whose sqlDb handle is used directly by every query and statement in this
     * class.
     */
    public CDb c;
    /**
     * Downloads logos when a store is saved and deletes them when it is removed.
     */
    public CFileManip fileManip;
    
    /**
     * Konstruktor
     * @param _context
     */
    public CArchivedStore(final Context _context) {
    	//nastavení kontextu
    	context = _context;
    	//vytvoření instance databáze
    	c = new CDb(context, TABLE_NAME, TABLE_INDEX);
    	//Vytvoření instance pro manipulaci se soubory
        fileManip = new CFileManip(_context);
        
    }
    
    /**
     * Metoda vrací všechny záznamy v tabulce obchodů. V případě, že je tabulka prázdná nebo se stane jakákoliv chyba vrátí null.
     */
    public CStore.StoreDetail[] getArchivedStoreAll() {
    	try {    		
    		// Rows come back sorted by id, so the returned array is in ascending id order.
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, TABLE_INDEX);
    		CStore.StoreDetail[] allItems = new CStore.StoreDetail[cursor.getCount()];    
    		// An empty table yields null instead of a zero-length array, so callers must check for
    		// null before iterating.
    		if (cursor.getCount()==0) {
    			cursor.close();
    			return null;    			
    		}
    		cursor.moveToFirst();
    		int i = 0;
    		do {
    			allItems[i] = new CStore.StoreDetail();
    			allItems[i].id = cursor.getInt(cursor.getColumnIndex("id"));
    			allItems[i].seller_id = cursor.getInt(cursor.getColumnIndex("seller_id"));
    			allItems[i].seller = cursor.getString(cursor.getColumnIndex("seller"));
    			allItems[i].image_url = cursor.getString(cursor.getColumnIndex("image_url"));
    			allItems[i].address = cursor.getString(cursor.getColumnIndex("address"));
    			allItems[i].city = cursor.getString(cursor.getColumnIndex("city"));
    			allItems[i].zip = cursor.getString(cursor.getColumnIndex("zip"));
    			allItems[i].phone = cursor.getString(cursor.getColumnIndex("phone"));
    			allItems[i].opening_hours = cursor.getString(cursor.getColumnIndex("opening_hours"));
    			// lat and lon are stored as text written with '%f' through String.format, which
    			// uses the default locale. In a locale with a decimal comma, 50.087 is stored as
    			// "50,087000" and must become "50.087000" before Float.parseFloat accepts it.
    			allItems[i].lat = Float.parseFloat(cursor.getString(cursor.getColumnIndex("lat")).replace(",","."));
    			allItems[i].lon = Float.parseFloat(cursor.getString(cursor.getColumnIndex("lon")).replace(",","."));
    			i++;    				
    		} while(cursor.moveToNext());    		
    		cursor.close();
    		return allItems;
    	}
    	catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Metoda vrací uložený obchod podle jeho ID. V případě, že nebude nic nalezeno nebo se stane chyba, tak bude vrácena null.
     * @param id
     */
    public CStore.StoreDetail getArchivedStore(int id) {
    	try {
    		// The id is put into the selection as a number, and only the first matching row is
    		// read.
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, TABLE_INDEX + "=" + id, null, null, null, null);
    		if (cursor.getCount()==0) {
    			cursor.close();
    			return null;
    		}
    		cursor.moveToFirst();
    		CStore.StoreDetail archivedStore = new CStore.StoreDetail();
    		archivedStore.id = cursor.getInt(cursor.getColumnIndex("id"));
    		archivedStore.seller_id = cursor.getInt(cursor.getColumnIndex("seller_id"));
    		archivedStore.seller = cursor.getString(cursor.getColumnIndex("seller"));
    		archivedStore.image_url = cursor.getString(cursor.getColumnIndex("image_url"));
    		archivedStore.address = cursor.getString(cursor.getColumnIndex("address"));
    		archivedStore.city = cursor.getString(cursor.getColumnIndex("city"));
    		archivedStore.zip = cursor.getString(cursor.getColumnIndex("zip"));
    		archivedStore.phone = cursor.getString(cursor.getColumnIndex("phone"));
    		archivedStore.opening_hours = cursor.getString(cursor.getColumnIndex("opening_hours"));
    		archivedStore.lat = Float.parseFloat(cursor.getString(cursor.getColumnIndex("lat")).replace(",","."));
    		archivedStore.lon = Float.parseFloat(cursor.getString(cursor.getColumnIndex("lon")).replace(",","."));
    		cursor.close();
    		return archivedStore;    	
    	}
    	catch (Exception e) {
    		return null;
    	}
    }
      
    
    /**
     * True pokud se obchod uložil, false jestliže se nepodařilo obchod uložit. 
     * @param newStore - ukládaný obchod
     */
    public boolean addArchivedStore(CStore.StoreDetail newStore) {
        try {
        	// A failed download gives null, which is stored as an empty path so the row is still
        	// saved without a logo.
        	String logo_filepath = fileManip.downloadAndSave(newStore.image_url);
        	if (logo_filepath == null) {
        		logo_filepath = "";
        	}        	
            // Numbers are formatted into the SQL text, while the seven strings are passed as bound
            // arguments in the same order as their ? placeholders. A duplicate id or any other
            // database error is caught below and turns into false.
            c.sqlDb.execSQL(String.format("INSERT INTO %s"+
                    "(id, seller_id, seller, image_url, address, city, zip, phone, opening_hours," +
                    "lat, lon)"+
                    " VALUES" + "(%d, %d, ?, ?, ?, ?, ?, ?, ?, '%f', '%f');",
                    TABLE_NAME
                    , newStore.id
                    , newStore.seller_id
                    , newStore.lat
    				, newStore.lon
                    ), new Object[] {
                    newStore.seller
                    , logo_filepath
                    , newStore.address
                    , newStore.city
                    , newStore.zip
                    , newStore.phone
                    , newStore.opening_hours
                    });
        } catch (Exception e) {        
        	Log.d("DB", e.toString());
        	return false;
        }
        return true;
    }
    
    
    /**
     * Vstupní ID identifikuje obchod k odstranění
     * true -> Obchod úspěšně smazán
     * false -> Stala se chyba
     * @param id
     */
    public boolean deleteArchivedStore(int id) {
    	Log.d("ID", ""+id);
    	try {
    		// The row is looked up first because its image_url holds the local logo path saved by
    		// addArchivedStore. The result of the file delete is ignored, and the row is removed
    		// either way.
    		CStore.StoreDetail store = getArchivedStore(id);
    		if (store != null) {
    			fileManip.deleteFile(store.image_url);
    		}
            // Deleting an id that is not stored raises no error and still returns true.
            c.sqlDb.execSQL(String.format("DELETE FROM `%s` WHERE `%s`=%d",TABLE_NAME,TABLE_INDEX, id));
        } catch (Exception e) {        
        	Log.d("EXCEPTION", e.toString());
        	return false;
        }
        return true;
    }
    
    /**
     * Metoda vrací true pokud je obchod už uložen. V opačném případě false.
     * @param _id
     */
    public boolean isArchived(int _id) {
    	try {
    		// Only the key column is fetched, since just the row count matters.
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, new String[]{TABLE_INDEX}, String.format("%s=%d", TABLE_INDEX, _id), null, null, null, null);
    		if (cursor.getCount() > 0) {
    			cursor.close();
    			return true;
    		}
    		cursor.close();
    		return false;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Metoda vrací ikonu podle toho, zda je obchod uložen
     * @param store
     */
    public int getCorrectResource(CStore.StoreDetail store) {
    	// An archived store shows the delete icon so the same button removes it, and any other
    	// store shows the save icon.
    	if (isArchived(store.id)) {
    		return R.drawable.delete;       	
    	}
		else {
			return R.drawable.unsaved_no_shadow;
		}        	
    }
    
    
    /**
     * Vloží ikonu pro daný obchod
     * @param store
     * @param startImage
     * @param isOffLine
     */
    public void setImage(CStore.StoreDetail store, ImageView startImage, boolean isOffLine) {
    	startImage.setImageResource(getCorrectResource(store));
        // When online, a store that is already archived has its icon hidden. When offline, or when
        // the store is not archived, the icon is shown.
        if (!isOffLine && isArchived(store.id)) {
            startImage.setVisibility(View.INVISIBLE);
        }
        else {
        	startImage.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Uzavře databázi
     */
    public void close() {
    	// closeDb does nothing in CDb, so the shared connection stays open after this call.
    	c.closeDb();
    }

	/**
	 * Converts saved details to the lighter Store type, using the seller name as the title and a
	 * distance of zero because none is computed here. Null input or an empty array gives null.
	 */
	public static CStore.Store[] storeDetailToStoreConverter(
			CStore.StoreDetail[] archivedStoreAll) {
		if (archivedStoreAll != null) {
			CStore.Store[] stores = new CStore.Store[archivedStoreAll.length];
			for (int i=0; i < archivedStoreAll.length; i++) {
				CStore.Store store = new CStore.Store();
				store.id = archivedStoreAll[i].id;
				store.address = archivedStoreAll[i].address;
				store.lat = archivedStoreAll[i].lat;
				store.lon = archivedStoreAll[i].lon;
				store.title = archivedStoreAll[i].seller;
				store.distance = 0.0f;
				stores[i] = store;
			}
			if (stores.length > 0) {
				return stores;
			}			
		}
		return null;		
	}
}

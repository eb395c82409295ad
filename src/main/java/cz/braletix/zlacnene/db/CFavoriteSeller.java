package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CSeller;

/**
 * Wraps the FavoriteSeller table. A seller is starred exactly when a row with its id exists.
 */
public class CFavoriteSeller {
    //Tabulka oblíbených prodejců
    public static final String  TABLE_NAME    = "FavoriteSeller";
    public static final String  COLUMN_ID   	= "id";
    public static final String  COLUMN_NAME   	= "name";
    public CDb c;
    
    /**
     * Konstruktor
     * @param _contex
     */
    public CFavoriteSeller(final Context _contex) {
    	c = new CDb(_contex, TABLE_NAME, COLUMN_ID);
    }

    /**
     * Metoda vrací všechny uložené prodejce v databázi. V případě, že je tabulka prázdná nebo se stane jakákoliv chyba vrátí null.
     */
    public FavoriteSeller[] getFavoriteSellerAll() {
    	try {    		
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
    		// An empty table leaves a zero-length array, so the first store in the loop throws and
    		// the catch returns null, as documented.
    		FavoriteSeller[] allItems = new FavoriteSeller[cursor.getCount()];    		
    		cursor.moveToFirst();
    		int i = 0;
    		do {
    			allItems[i] = new FavoriteSeller(
    					cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
    					cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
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
     * Metoda vrací všechny uložené prodejce v databázi. V případě, že je tabulka prázdná nebo se stane jakákoliv chyba vrátí null.
     */
    public CSeller.Seller[] getAllSellers() {
    	try {    		
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
    		CSeller.Seller[] allItems = new CSeller.Seller[cursor.getCount()];    	
    		// Checked before moveToFirst so the do-while never reads from an empty cursor.
    		if (cursor.getCount()==0) {
    			cursor.close();
    			return null;    			
    		}
    		cursor.moveToFirst();
    		int i = 0;
    		do {
    			allItems[i] = new CSeller.Seller(
    					cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
    					cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
    			// The table holds no image, so sellers read from it always carry an empty
    			// image_url.
    			allItems[i].image_url = "";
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
     * Metoda vrací uloženého prodejce podle jeho ID. V případě, že nebude nic nalezeno nebo se stane chyba, tak bude vrácena null.
     * @param id
     */
    public FavoriteSeller getFavoriteSeller(int id) {
    	try {
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, COLUMN_ID + "=" + id, null, null, null, null);
    		if (cursor.getCount()==0) {
    			cursor.close();
    			return null;
    		}
    		cursor.moveToFirst();
    		FavoriteSeller seller = new FavoriteSeller(
    				cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
    				cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
    		cursor.close();
    		return seller;    	
    	}
    	catch (Exception e) {
    		Log.d("ECEPTION", e.toString());
    		return null;
    	}
    }

    /**
     * Same lookup as getFavoriteSeller, but it returns a CSeller.Seller with an empty image_url.
     * It returns null when the id is absent or on any error.
     */
    public CSeller.Seller getSeller(int id) {
    	try {
    		Cursor cursor = c.sqlDb.query(TABLE_NAME, null, COLUMN_ID + "=" + id, null, null, null, null);
    		if (cursor.getCount()==0) {
    			cursor.close();
    			return null;
    		}
    		cursor.moveToFirst();
    		CSeller.Seller seller = new CSeller.Seller(
    				cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
    				cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
    		seller.image_url = "";
    		cursor.close();
    		return seller;    	
    	}
    	catch (Exception e) {
    		return null;
    	}
    }
    /**
     * Přídání prodejce do oblíbených.
     * Při chybě vrací false, jinak true.
     * @param id
     * @param name
     */
    public boolean addFavoriteSeller(int id, String name) {
        try {
            // The name is a bound argument and only the int id is formatted into the statement.
            // Any SQL error returns false.
            c.sqlDb.execSQL(String.format("INSERT INTO `%s`" +
            		"(`"+COLUMN_ID+"`,`"+COLUMN_NAME+"`)" +
            		" VALUES" + "(%d, ?);",
                    TABLE_NAME
                    , id
                    ), new Object[] { name });            
        } catch (Exception e) {
        	return false;
        }
        return true;
    }
    
    /**
     * Metoda smaže z databáze oblíbeného prodejce
     * @param id
     */
    public boolean deleteFavoriteSeller(int id) {
        try {
            // Deleting an id that is not stored still returns true.
            c.sqlDb.execSQL(String.format("DELETE FROM `%s` WHERE `%s`=%d",TABLE_NAME,COLUMN_ID, id));
        } catch (Exception e) {
        	return false;
        }
        return true;
    }
    
    /**
     * Metoda vrací true pokud je daný prodejce na hvězdičku (je uložen v DB). V opačném případě false.
     * @param seller
     */
    public boolean isStarred(CSeller.Seller seller) {
    	// Each call runs a query, so getCorrectResource and setImage query the database again
    	// every time they are used.
    	if (getFavoriteSeller(seller.id) != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Metoda vrací ikonu hvězdičky
     * @param seller
     */
    public int getCorrectResource(CSeller.Seller seller) {
    	if (isStarred(seller)) {
    		return R.drawable.star_no_shadow;       	
    	}
		else {
			return R.drawable.star_off_no_shadow;
		}        	
    }
    
    /**
     * Vloží daný obrázek hvězdičky od daného prodejce (plná nebo bílá)
     * @param seller
     * @param startImage
     */
    public void setImage(CSeller.Seller seller, ImageView startImage) {
    	startImage.setImageResource(getCorrectResource(seller));
        startImage.setVisibility(View.VISIBLE);
    }

    /**
     * Uzavře databázi
     */
    public void close() {
    	c.closeDb();
    }
    
    /**
     * Plain id and name pair as stored in the table.
     */
    public static class FavoriteSeller {
    	public int     id;
    	public String  name;
    	public FavoriteSeller(int _id, String _name) {
    		id       = _id;
    		name     = _name;
    	}
    }    
}

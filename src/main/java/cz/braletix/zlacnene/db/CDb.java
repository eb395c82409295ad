package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Gives each table wrapper the shared writable database from CSqlConnectorSingleton. tableName and
 * tableIndex are only stored here.
 */
public class CDb {
	
	public SQLiteDatabase sqlDb;
	public SQLiteOpenHelper sqlHelper;
	public String tableName;
	public String tableIndex;
	public Context context;
	
	
	/**
	 * Konstruktor
	 * @param _context
	 * @param _tableName
	 * @param _tableIndex
	 */
	public CDb(final Context _context, final String _tableName, final String _tableIndex) {
		//nastavení proměnných
		tableName  = _tableName;
		tableIndex = _tableIndex;
		context = _context;
		
		//inicializace databáze
		initDb();
	}
	
	/**
	 * inicializace databáze
	 */
	private boolean initDb() {
		// If opening fails, sqlDb stays null and the wrappers' catch blocks turn each call into
		// null or false.
		try {
			sqlHelper = CSqlConnectorSingleton.getInstance(context);
			sqlDb = sqlHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * uzavřít DB spojení
	 */
	public void closeDb() {
		//spojení se nezavírá, databáze je sdílená přes CSqlConnectorSingleton
	}

}

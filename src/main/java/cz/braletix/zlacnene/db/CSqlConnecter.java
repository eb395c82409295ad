/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper, which calls onCreate
 * once when the database file does not exist and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The schema holds favourite sellers, archived leaflets with their page files,
 * current downloads, archived stores and products, and location settings.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CSqlConnecter extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which only
	 * see schema changes through that method; new installs get onCreate's full schema directly.
	 */
	public static final int DATABASE_VERSION = 18;
	
	public static final String DATABASE_NAME = "dbZlacnene";
	
	public CSqlConnecter(Context ctx)
	{
		super(ctx, DATABASE_NAME, null ,DATABASE_VERSION);
	}
	
	/**
	 * Runs the seven CREATE TABLE statements in order on an empty database; CurrentDownloads
	 * already includes the started column that the version-17 upgrade adds.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		String[] queryCreateTables = 
		{
			"CREATE TABLE `FavoriteSeller`(`id` INTEGER, `name` TEXT);",
			"CREATE TABLE `ArchivedLeaflet`(`leafletId` INTEGER,`sellerId` INTEGER, `seller` TEXT, `image_url` TEXT, `valid` TEXT);",
			"CREATE TABLE `ArchivedLeafletPages`(`pageId` INTEGER PRIMARY KEY, `page` INTEGER, `leafletId` INTEGER, `path` TEXT);",
			"CREATE TABLE `CurrentDownloads`(`leafletId` INTEGER PRIMARY KEY, `erase` INTEGER, `download` INTEGER, `started` TEXT);",
			"CREATE TABLE `ArchivedStores`(id\t\t\t\tINTGER," +
										  "seller_id\t\tINTGER," +
										  "seller\t\t\tTEXT," +
										  "image_url\t\tTEXT," +
										  "address\t\tTEXT," +
										  "city\t\t\tTEXT," +
										  "zip\t\t\tTEXT," +
										  "phone\t\t\tTEXT," +
										  "opening_hours \tTEXT," +
										  "lat\t\t\tFLOAT," +
										  "lon\t\t\tFLOAT);",
			"CREATE TABLE `ArchivedProducts`(id\t\t\t\tINTGER," +
											"seller\t\tTEXT," +
											"name\t\t\tTEXT," +
											"description\t\tTEXT," +
											"price_regular\t\tFLOAT," +
											"price_action\t\t\tFLOAT," +
											"price_currency\t\t\tTEXT," +
											"discount_rel\t\t\tINTEGER," +
											"discount_abs \tFLOAT," +
											"image_url\t\t\tTEXT," +
											"valid\t\t\tTEXT);",
			"CREATE TABLE `LocationSettings`(type INTGER,"+
											"address TEXT,"+
											"longitude FLOAT,"+
											"latitude FLOAT);"
		};
		for (String tmp_query: queryCreateTables)
		{
			db.execSQL(tmp_query);
		}
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if (oldVersion < newVersion)
		{
			// Only an old version of 17 has a step, which adds CurrentDownloads.started; any other
			// older version passes through unchanged. Any error from the ALTER, such as the column
			// already existing, is caught and ignored, so opening the database goes on.
			switch (oldVersion)
			{
				case 17:
					// add the started column to CurrentDownloads
					try
					{
						String upgradeQuery = "ALTER TABLE CurrentDownloads ADD COLUMN started TEXT";
						 db.execSQL(upgradeQuery);
					}
					catch (Exception e)
					{
					}
					
			}
		}
	}
	
	private void insertTestData(SQLiteDatabase db)
	{
	}
}

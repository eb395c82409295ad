/*
 * Lazily creates one shared CSqlConnecter; if its constructor throws, null is returned and the
 * next call tries again.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;

public class CSqlConnectorSingleton 
{
	private static CSqlConnecter instance = null;
	
	public static CSqlConnecter getInstance(Context c)
	{
		if (instance == null)
		{
			try
			{
				instance = new CSqlConnecter(c);
			}
			catch (Exception ex)
			{}
		}
		return instance;
	}
}

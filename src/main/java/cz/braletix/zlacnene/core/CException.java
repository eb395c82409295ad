package cz.braletix.zlacnene.core;

/**
 * Trieda pre vnorene vynimky pre lepsi pristup k debugovaniu a spracovani chyb   
 *  
 */
public final class CException extends Exception {	
	private static final long serialVersionUID = 1L;

	public CException(String message) {
		super(message);
	}
}

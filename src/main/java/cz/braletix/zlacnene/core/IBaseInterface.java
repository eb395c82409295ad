/*
 * Declares no members; CStore lists it among its implemented interfaces.
 */
package cz.braletix.zlacnene.core;

public interface IBaseInterface {
	
}

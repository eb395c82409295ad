/*
 * Declares an empty public class with no fields or methods.
 */
package cz.braletix.zlacnene.tabs;

public class KofoFragment {
}

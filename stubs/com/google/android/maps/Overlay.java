/*
 * Stand-in for the Google Maps v1 Overlay: something placed over the map; this one draws nothing.
 */
package com.google.android.maps;

public abstract class Overlay {
}

// Stand-in for com.google.android.maps.Overlay of the Google Maps add-on, which cannot be had
// here. The stand-in MapView shows only ItemizedOverlay items, so this base holds nothing.
package com.google.android.maps;

public abstract class Overlay {
}

// Stand-in for the ArcGIS map SDK for Android (not served): how a graphic is drawn.
package com.esri.core.symbol;

public interface Symbol {
}

package com.ixlezo.citymapsengine;

/**
 * Listener for tiles being loaded, removed or failing to load on a DataTileLayer.
 * The error reason passed to onTileFailed is one of the DataTile* constants.
 */
public interface DataTileLayerListener {
	/**
	 * Possible errorReason values for onTileFailed.
	 */
	public static final int DataTileNotFound = 0;
	public static final int DataTileTimedOut = 1;
	public static final int DataTileUnknownError = 2;
	
	/**
	 * mapLocation is the tile's grid position, and data holds that tile's loaded bytes.
	 */
	public void onTileLoaded(DataTileLayer layer, GridPoint mapLocation, byte[] data);
	public void onTileRemoved(DataTileLayer layer, GridPoint mapLocation);
	public void onTileFailed(DataTileLayer layer, GridPoint mapLocation, int errorReason);
}

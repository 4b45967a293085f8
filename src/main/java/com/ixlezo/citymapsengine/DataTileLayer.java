/*
 * A tile layer whose native side reports tile loads, removals and failures to a Java listener.
 * createLayer fills a TileLayerDescription from the options for native creation. setListener and
 * removeListener pass the listener to the native layer through mNativePtr and keep a Java
 * reference to it.
 */
package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.TileLayerOptions;

public class DataTileLayer extends TileLayer {
	
	private DataTileLayerListener mListener;

	public DataTileLayer(TileLayerOptions options) {
		super(options);
		mListener = null;
	}

	@Override
	protected long createLayer(LayerOptions options) {
		TileLayerDescription desc = new TileLayerDescription();
        applyOptions(options, desc);
        return nativeCreateLayer(desc);
	}
	
	public void setListener(DataTileLayerListener listener) {
		nativeSetListener(mNativePtr, listener);
		mListener = listener;
	}
	
	public void removeListener() {
		nativeSetListener(mNativePtr, null);
		mListener = null;
	}

	private native long nativeCreateLayer(TileLayerDescription desc);
	private native void nativeSetListener(long enginePointer, Object listener);

}

package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.DataSourceOptions;

/**
 * Base class used to abstract a representation of raw geographic feature data.
 * Subclasses create the native data source in {@link #createDataSource(DataSourceOptions)}.
 * 
 * @see DataSourceOptions
 * @see IxlezoDataSource
 */
public abstract class DataSource {
	/**
	 * The cache size defaults to 15 and is replaced by options.getMaxDataCache in applyOptions.
	 */
	protected class DataSourceDescription {
		public DataSourceDescription() {
			memoryCacheSize = 15;
		}
		
		int memoryCacheSize;
	}
	
	protected long mEnginePointer;
	private boolean mOwnedByTileSource;
	
	protected abstract long createDataSource(DataSourceOptions options);

	public DataSource (DataSourceOptions options) {
		mOwnedByTileSource = false;
		if(options == null)
			throw new IllegalArgumentException("DataSourceOptions cannot be null. Please use the appropriate default options object instead.");
		// createDataSource runs inside this constructor, before subclass field initializers, so
		// overrides must not rely on subclass fields.
		mEnginePointer = createDataSource(options);
	}
	
	protected void applyOptions(DataSourceOptions options, DataSourceDescription desc) {
		desc.memoryCacheSize = options.getMaxDataCache();
	}
	
	protected void setOwnedByTileSource(boolean owned) {
		mOwnedByTileSource = owned;
	}
	
	/**
	 * Frees the native source on collection unless a tile source owns it. A zero pointer means
	 * nothing is freed.
	 */
	protected void finalize() {
		if(mEnginePointer != 0) {
			if(!mOwnedByTileSource)
				nativeRelease(mEnginePointer);
		}
	}

	protected native void nativeRelease(long enginePointer);
}

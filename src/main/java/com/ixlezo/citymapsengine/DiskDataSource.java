package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.DataSourceOptions;
import com.ixlezo.citymapsengine.options.DiskDataSourceOptions;

/** A DiskDataSource is a basic file loader.  It accesses the disk, and loads it in to the application.
 * The following property must be set in the DiskDataSourceOptions.
 * String: filepath -- Filepath to the content the DiskDataSource will access.
 */
public class DiskDataSource extends DataSource {
    public DiskDataSource(DiskDataSourceOptions options) {
        super(options);
    }

    /**
     * Builds a disk description from the options and hands it to native code, which returns the
     * handle for this source.
     */
    @Override
    protected long createDataSource(DataSourceOptions uncheckedOptions) {
        DiskDataSourceDescription sourceDesc = new DiskDataSourceDescription();

        applyOptions(uncheckedOptions, sourceDesc);

        return nativeCreate(sourceDesc);
    }

    /**
     * Base options are applied first, then the disk fields. A ClassCastException from either cast,
     * or from the base call, is reported as IllegalArgumentException.
     */
    @Override
    protected void applyOptions(DataSourceOptions uncheckedOptions, DataSourceDescription sourceDesc) {
        DiskDataSourceOptions options;
        DiskDataSourceDescription diskSourceDesc;
        try {
            super.applyOptions(uncheckedOptions, sourceDesc);

            options = (DiskDataSourceOptions) uncheckedOptions;
            diskSourceDesc = (DiskDataSourceDescription) sourceDesc;

            diskSourceDesc.uri = options.getFilepath();

            // A null filepath is rejected here, so native code never gets a description without a
            // uri.
            if (diskSourceDesc.uri == null) {
                throw new IllegalArgumentException("DiskDataSource requires a valid filepath.");
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect parameter types.  Must be a subclass of DiskDataSource*");
        }
    }

    private native long nativeCreate(Object options);

    public class DiskDataSourceDescription extends DataSourceDescription {
        String uri;
    }
}

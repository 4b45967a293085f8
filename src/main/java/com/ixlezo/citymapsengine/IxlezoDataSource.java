package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.DataSourceOptions;
import com.ixlezo.citymapsengine.options.IxlezoDataSourceOptions;

/**
 * A WebDataSource for the Ixlezo tile servers. Besides the template URL it tells the engine whether
 * the URLs are signed and which file pattern an installed offline package serves the tiles under.
 */
public class IxlezoDataSource extends WebDataSource {
    /** Business (venue) tiles; the same URL the app restores when a search tile filter is removed. */
    private static final String kBusinessURL = "http://tile.venues.example/venue/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz";
    private static final String kBuildingsURL = "http://tile.buildings.example/building/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz";

    public IxlezoDataSource(IxlezoDataSourceOptions options) {
        super(options);
    }

    /**
     * @return a new data source of the business tiles.
     */
    public static IxlezoDataSource defaultBusinessDataSource() {
        IxlezoDataSourceOptions options = new IxlezoDataSourceOptions();
        options.url(kBusinessURL);
        return new IxlezoDataSource(options);
    }

    /**
     * @return a new data source of the building footprint tiles.
     */
    public static IxlezoDataSource defaultBuildingsDataSource() {
        IxlezoDataSourceOptions options = new IxlezoDataSourceOptions();
        options.url(kBuildingsURL);
        return new IxlezoDataSource(options);
    }

    @Override
    protected long createDataSource(DataSourceOptions opts) {
        IxlezoDataSourceDescription desc = new IxlezoDataSourceDescription();
        // WebDataSource.applyOptions fills and checks the URL; a cast mismatch below is reported
        // like there.
        applyOptions(opts, desc);
        try {
            IxlezoDataSourceOptions options = (IxlezoDataSourceOptions) opts;
            desc.signedURLs = options.isSignedURLs();
            desc.signedURLPattern = options.getSignedURLPattern();
            desc.offlinePattern = options.getOfflinePattern();
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Incorrect parameter types. Must be IxlezoDataSourceOptions");
        }
        return nativeCreateIxlezoSource(desc);
    }

    private native long nativeCreateIxlezoSource(Object desc);

    /**
     * Parameters passed to the creation of an Ixlezo data source.
     */
    public class IxlezoDataSourceDescription extends WebDataSourceDescription {
        protected IxlezoDataSourceDescription() {
            super();
        }

        boolean signedURLs;
        String signedURLPattern;
        String offlinePattern;
    }
}

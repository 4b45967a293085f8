// Stand-in for Spyglass's QueryTokenReceiver (only an androidx build is served): told of each
// query word typed; answers the names of the lookups it started (may be null).
package com.linkedin.android.spyglass.tokenization.interfaces;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

public interface QueryTokenReceiver {
    List<String> onQueryReceived(QueryToken queryToken);
}

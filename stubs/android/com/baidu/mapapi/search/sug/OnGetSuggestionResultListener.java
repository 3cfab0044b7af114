/* Stand-in for the Baidu search SDK (not served here): receives place suggestions. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}

package app.core.main.search.record;

import app.player.view.FileSearcher;

/**
 * The record-file search results as a list screen takes them: found files or an error, plus a
 * request to refresh the list.
 */
public class RecordFileSearcher {

    public interface OnSearchResultListener extends FileSearcher.FileResultListener {
        void onRefresh();
    }
}

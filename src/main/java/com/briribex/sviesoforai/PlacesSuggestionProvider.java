/*
 * Serves search suggestions to the Android search framework as in-memory cursors built on each
 * query, with no stored data behind them. A static UriMatcher maps each incoming URI to a match
 * code, and both query and getType switch on that code, so any path added must be handled in both.
 * Suggestion rows come from Utils.queryPartialAddress when the search text is non-empty, or as one
 * fixed row otherwise. Writes are not supported.
 */
package com.briribex.sviesoforai;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class PlacesSuggestionProvider extends ContentProvider 
{
    public static final String AUTHORITY = "com.briribex.sviesoforai.PlacesSuggestionProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dictionary");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of words.
     */
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.briribex.sviesoforai";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single word definition.
     */
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.briribex.sviesoforai";

    private static final String LOG_TAG = "Sviesoforai";

    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;

    private static final UriMatcher uriMatcher;
    static 
    {
        // URIs matching no registered path yield NO_MATCH, which falls to the default branch of
        // query and getType and throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "dictionary", SEARCH_WORDS);
        uriMatcher.addURI(AUTHORITY, "dictionary/*", GET_WORD);
        
        // SUGGEST_URI_PATH_QUERY is the path the search framework puts after the authority when
        // asking for suggestions; registering it with and without a trailing segment lets both
        // forms reach SEARCH_SUGGEST.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    }

    /**
     * The columns we'll include in our search suggestions. There are others that could be used
     * to further customize the suggestions, see the docs in {@link SearchManager} for the details
     * on additional columns that are supported.
     */
    private static final String[] SEARCH_SUGGEST_COLUMNS = {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
    };


    
    @Override
    public boolean onCreate()
    {
        // Returning true reports a successful load; nothing needs setting up because every cursor
        // is built on demand.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Log.d(LOG_TAG, "query = " + uri);
        
        MatrixCursor cursor;
        switch (uriMatcher.match(uri))
        {
            case GET_WORD:
            {
                // GET_WORD echoes the last path segment as both the display text and the intent
                // data id, so ".../dictionary/Vilnius" yields the single row {"1", "Vilnius",
                // "Vilnius"}.
                cursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS, 1);
                String[] rows = new String[] {"1", uri.getLastPathSegment(), uri.getLastPathSegment()};
                cursor.addRow(rows);
                break;
            }
            case SEARCH_SUGGEST:
            {
                Log.d(LOG_TAG, "Search suggestions requested.");
                    
                // The capacity of 1 only sizes the initial buffer; MatrixCursor grows as more
                // matching rows are added.
                cursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS, 1);
                
    			// Make sure we have valid search text
    			if (selectionArgs[0] != null && selectionArgs[0].length() > 0)
    			{
		            // Any exception from the address lookup is swallowed, so a failed lookup
		            // returns an empty cursor instead of failing the query.
		            try
		            {
	    	    		// Found search suggestions, creating rows
	    	    		ArrayList<String> matchingWords = Utils.queryPartialAddress(selectionArgs[0]);
            	        // Row ids are 1-based positions in the result list, so three matches get
            	        // ids "1", "2" and "3", each with the word as both text and intent data.
            	        for (int i = 0; i < matchingWords.size(); ++i)
            	        	cursor.addRow(new String[] { String.valueOf(i+1), matchingWords.get(i), matchingWords.get(i) });
        	        }
        	        catch (Exception e)
        	        {
        	        }
	            }
    			else
    			{
                	// Search string is empty, return recent places instead
                    cursor.addRow(new String[] { "1", "Recent", "content_id" });
        		}
                
                break;
            }
            case SEARCH_WORDS:
            	
                cursor = null;
                break;
            
            default:
                // if nothing matched, throw an exception
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) 
    {
        // The same match codes as in query decide the type, so suggestion URIs report the
        // framework's suggestion MIME type and unknown URIs throw, as they do in query.
        switch (uriMatcher.match(uri))
        {
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return DEFINITION_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
        // The provider is read-only: insert, update and delete all throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        throw new UnsupportedOperationException();
    }

}

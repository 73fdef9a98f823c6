/*
 * Describes one query for a generic reader: the table, columns, selection with its arguments, and
 * ordering, plus hooks that filter each cursor row and turn it into an R.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.database.Cursor;

public interface ICursorQuery<R> {

    String getTableName();

    // query item conditions
    String[] getCursorColumns();

    String getQuerySelection();

    String[] getQuerySelectionArg();

    String getOrderBy();

    // filter this item?
    boolean onCursorItemFilter(Cursor cursor);

    // convert item
    R onCursorItemResult(Cursor cursor);
}

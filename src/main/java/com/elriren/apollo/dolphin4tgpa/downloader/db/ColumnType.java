/*
 * Kinds of value that a single-column commit can carry, as passed to commitChange.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

public enum ColumnType {
    INT,
    LONG,
    STRING,
}

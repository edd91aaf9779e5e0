/*
 * Abstract ContentProvider base holding only a per-thread transaction flag, null until set.
 */
package com.SellaTia.Offline;

import android.content.ContentProvider;

/**
 * Base ContentProvider for SQLite-backed providers.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

	private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
	
}

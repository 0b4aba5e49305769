/*
 * Keeps a SQLite log of locations, with each row flagged as terminal or not, and reads back
 * inclusive id ranges of it. All stores in the process share one LogDatabaseHelper through
 * getInstance, which counts references with a SQLiteClosable. close on a store releases one
 * reference; once the counter reports that all references are released, the database is closed and
 * the shared instance is cleared. getStartAndEndIds gives the current id range and getLocations
 * reads the terminal or non-terminal rows inside it, which are the pieces that Snapshot holds
 * together.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Build;
import android.support.v4.util.Pair;

import com.jalteren.sdk.utils.CollectionUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocationLogStore implements Closeable
{
	protected static final Logger log = LoggerFactory.getLogger(LocationLogStore.class);

	/**
	 * Pairs an id range with the historical and terminal locations read for it; both lists are
	 * exposed only through CollectionUtils.asReadOnlyList.
	 */
	static final class Snapshot
	{
		final long startId;
		final long endId;
		final List<Location> historicalLocations;
		final List<Location> terminals;

		Snapshot(final long startId, final long endId,
				final List<Location> historicalLocations, final List<Location> terminals)
		{
			this.startId = startId;
			this.endId = endId;

			this.historicalLocations = CollectionUtils.asReadOnlyList(historicalLocations);
			this.terminals = CollectionUtils.asReadOnlyList(terminals);
		}

		@Override
		public final String toString()
		{
			return (
					"Snapshot => " + "{" +
							"startId = " + this.startId +
							", endId = " + this.endId +
							", historicalLocations = " + this.historicalLocations.size() + " items" +
							", terminals = " + this.terminals.size() + " items" +
							"}"
			);
		}
	}

	static final class LogDatabaseHelper extends SQLiteOpenHelper
	{
		protected static LogDatabaseHelper instance;
		protected static HelperRefCounter refCounter;

		/**
		 * The first call creates the helper and a fresh counter; later calls only add a reference,
		 * so any context passed after the first call is ignored.
		 */
		public static synchronized LogDatabaseHelper getInstance(final Context context)
		{
			if (instance == null)
			{
				instance = new LogDatabaseHelper(context);
				refCounter = new HelperRefCounter();
			}
			else
			{
				refCounter.acquireReference();
			}

			return instance;
		}

		private LogDatabaseHelper(final Context context)
		{
			super(context, "jalteren_sdk_terminals_cache", null, 1);
		}

		@SuppressWarnings("deprecation")
		@Override
		public final synchronized void onCreate(final SQLiteDatabase db)
		{
			// >>> manually commit transactions
			db.beginTransactionNonExclusive();
			try {
				// is_terminal holds 1 or 0, and AUTOINCREMENT keeps _id strictly increasing
				// without reuse, which the id-range queries rely on.
				db.execSQL("CREATE TABLE Log (" +
						"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
						"lat DOUBLE NOT NULL, " +
						"lng DOUBLE NOT NULL, " +
						"ts INTEGER NOT NULL, " +
						"is_terminal BOOLEAN NOT NULL" +
						");");

				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
			// <<< manually commit transactions

		}

		@Override
		public final synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			// Any version change drops the Log table and recreates it, so all logged rows are lost
			// on upgrade or downgrade.
			this.recreateTables(db);
		}

		@Override
		public final synchronized void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			this.recreateTables(db);
		}

		private void recreateTables(final SQLiteDatabase db)
		{
			db.beginTransaction();
			try
			{
				db.execSQL("DROP TABLE IF EXISTS Log");
				// onCreate opens its own transaction here, nested inside this one, so the drop and
				// the create commit together.
				this.onCreate(db);

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}

		/**
		 * Gives the counter a way to reach SQLiteOpenHelper.close, because close below is
		 * overridden to go through the counter.
		 */
		protected final void closeDatabase()
		{
			super.close();
		}

		@Override
		public final synchronized void close()
		{
			// closing goes through the reference counter so the shared instance is reset as well
			if (refCounter != null)
			{
				// With a live counter, close tears down the database and both static fields at
				// once, however many references remain.
				refCounter.onAllReferencesReleased();
			}
			else
			{
				super.close();
			}
		}

		public final synchronized void release()
		{
			// Also locks the class, because getInstance and onAllReferencesReleased change the
			// static fields under that same lock.
			synchronized (LogDatabaseHelper.class)
			{
				if (refCounter != null)
				{
					// When the last reference is dropped, SQLiteClosable calls
					// onAllReferencesReleased, which closes the database and clears both statics
					// so the next getInstance starts over.
					refCounter.releaseReference();
				}
				else
				{
					super.close();
				}
			}
		}

		/**
		 * Holds no resource of its own and serves only for SQLiteClosable's reference count and
		 * its release hook.
		 */
		private static final class HelperRefCounter extends SQLiteClosable
		{
			protected HelperRefCounter()
			{
			}

			@Override
			protected final void onAllReferencesReleased()
			{
				if (instance != null)
				{
					instance.closeDatabase();
					instance = null;
				}

				refCounter = null;
			}
		}
	}

	final LogDatabaseHelper helper;

	LocationLogStore(final Context context)
	{
		this.helper = LogDatabaseHelper.getInstance(context);

		// Enabling write-ahead logging through the helper needs API 16 or later; older devices
		// keep the default journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.helper.setWriteAheadLoggingEnabled(true);
		}
	}

	final void insertLocation(final Location location, final boolean isTerminal)
	{
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransactionNonExclusive();
		try
		{
			// The statement is compiled on each call and closed in the inner finally, even if
			// binding or the insert throws.
			final SQLiteStatement statement = db.compileStatement(
				"INSERT INTO Log('lat', 'lng', 'ts', 'is_terminal') " +
				"VALUES(?, ?, ?, ?)");

			try
			{
				statement.bindDouble(1, location.getLatitude());
				statement.bindDouble(2, location.getLongitude());
				statement.bindLong(3, location.getTime());
				// Bound as 1 or 0, matching the "1" and "0" strings that getLocations filters on.
				statement.bindLong(4, isTerminal ? 1 : 0);

				statement.executeInsert();
			}
			finally
			{
				statement.close();
			}

			// If another thread is waiting, this commits the work so far and starts a new
			// transaction before this one is marked successful.
			db.yieldIfContendedSafely();
			db.setTransactionSuccessful();
		} catch (Exception ignored)
		{
		} finally
		{
			db.endTransaction();
		}
	}

	final Pair<Long, Long> getStartAndEndIds()
	{
		final SQLiteDatabase db = helper.getReadableDatabase();

		// Aggregates over an empty table still return one row holding NULLs, which the isNull
		// check turns into null; with ids 4 to 9 present the result is Pair(4, 9).
		final Cursor cursor = db.rawQuery("SELECT MIN(_id) AS start_id, MAX(_id) AS end_id FROM Log", null);
		if (cursor != null && cursor.getCount() != 0)
		{
			try
			{
				cursor.moveToFirst();

				final int startId_idx = cursor.getColumnIndex("start_id");
				final int endId_idx = cursor.getColumnIndex("end_id");

				if (cursor.isNull(startId_idx) || cursor.isNull(endId_idx))
				{
					return null;
				}

				final long startId = cursor.getLong(startId_idx);
				final long endId = cursor.getLong(endId_idx);

				return Pair.create(startId, endId);
			} finally
			{
				cursor.close();
			}
		}

		// Reached only when the query produced no row; the cursor is closed here because the try
		// block above was skipped.
		if (cursor != null)
		{
			cursor.close();
		}

		return null;
	}

	final List<Location> getLocations(final long startId, final long endId, final boolean isTerminal)
	{
		final SQLiteDatabase db = helper.getReadableDatabase();

		// BETWEEN is inclusive at both ends, so startId 4 and endId 9 covers rows 4 through 9;
		// with no ORDER BY, the list keeps whatever order SQLite returns.
		final Cursor cursor = db.rawQuery(
			"SELECT l.lat, l.lng, l.ts " +
			"FROM Log AS l " +
			"WHERE (l._id BETWEEN ? AND ?) AND l.is_terminal = ?",
			new String[] { String.valueOf(startId), String.valueOf(endId), isTerminal ? "1" : "0" });

		if (cursor != null && cursor.getCount() != 0)
		{
			try
			{
				final int lat_idx = cursor.getColumnIndex("lat");
				final int lng_idx = cursor.getColumnIndex("lng");
				final int ts_idx = cursor.getColumnIndex("ts");

				final List<Location> locations = new ArrayList<Location>(cursor.getCount());

				while (cursor.moveToNext())
				{
					final double lat = cursor.getDouble(lat_idx);
					final double lng = cursor.getDouble(lng_idx);
					final long ts = cursor.getLong(ts_idx);

					// Rebuilt locations carry only latitude, longitude and time, under the
					// provider name "sdk".
					final Location location = new Location("sdk");
					location.setLatitude(lat);
					location.setLongitude(lng);
					location.setTime(ts);

					locations.add(location);
				}

				return locations;
			}
			finally
			{
				cursor.close();
			}
		}

		if (cursor != null)
		{
			cursor.close();
		}

		// When nothing matches, the result is null rather than an empty list, so callers must
		// check for null.
		return null;
	}

	@Override
	public void close()
	{
		// Releases this store's reference to the shared helper; this store is not meant to be used
		// afterwards.
		this.helper.release();
	}
}

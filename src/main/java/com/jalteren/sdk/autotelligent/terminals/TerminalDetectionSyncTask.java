/*
 * Uploads logged locations and then deletes them. sync reads the current id range from
 * LocationLogStore, splits the rows in it into historical locations and terminals, and returns at
 * once when there are no terminals. Otherwise it starts an upload through TripLibraryManager and
 * blocks for up to 45 seconds on a latch that either callback releases. A result deletes exactly
 * the snapshot's id range inside a transaction, so rows logged during the upload remain for the
 * next run. The upload task is cancelled afterwards on every path, and SUCCESS is returned in all
 * cases.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sync task which executes upload of accumulated Terminal Data
 */
public class TerminalDetectionSyncTask implements ISyncTask, Closeable
{
	protected static final Logger LOG = LoggerFactory.getLogger(TerminalDetectionSyncTask.class);

	protected final LocationLogStore store;

	private final TripLibraryManager tripLibraryManager;

	public TerminalDetectionSyncTask(Context context)
	{
		this(new LocationLogStore(context), JalterenCore.getTripLibraryManager());
	}

	/**
	 * @param store     reference to a store instance
	 * @param triplib   reference to a triplib instance
	 */
	private TerminalDetectionSyncTask(LocationLogStore store, TripLibraryManager triplib)
	{
		this.store = store;
		this.tripLibraryManager = triplib;
	}

	@Override
	public void setExtras(Bundle extras)
	{
		// ignore
	}

	@Override
	public ISyncTask.SyncResult sync()
	{
		// take a snapshot of the logged locations within the current id range
		final Pair range = this.store.getStartAndEndIds();
		final LocationLogStore.Snapshot logs;
		if (range == null)
		{
			logs = null;
		}
		else
		{
			long startId = (Long) range.first;
			long endId = (Long) range.second;
			List<Location> historicalLocations = this.store.getLocations(startId, endId, false);
			List<Location> terminals = this.store.getLocations(startId, endId, true);
			logs = new LocationLogStore.Snapshot(startId, endId, historicalLocations, terminals);
		}

		// Without terminals nothing is deleted, so a log holding only historical points stays in
		// the store until a later run finds a terminal in its range.
		if (logs == null || logs.terminals == null || logs.terminals.size() <= 0)
		{
			return SyncResult.SUCCESS;
		}

		// block until we process the result
		final CountDownLatch latch = new CountDownLatch(1);
		final Runnable latchCountDown = new Runnable()
		{
			@Override
			public final void run()
			{
				latch.countDown();
			}
		};

		final TripLibraryManager.TripLibraryUploadLearnedLocationsOptions options =
				new TripLibraryManager.TripLibraryUploadLearnedLocationsOptions(logs.historicalLocations, logs.terminals);
		ICancellable task = this.tripLibraryManager.uploadLearnedLocations(options, new TripLibraryManager.ITripLibraryUploadListener()
		{
			@Override
			public void onResult(JsonRestEntityBase result)
			{
				processResult((JsonRestEntityBase) result);
			}

			// Deletion runs for any result, whatever it holds. For a snapshot of ids 12 to 40,
			// only those rows go even if id 41 was logged meanwhile. On error nothing is deleted,
			// so the same rows are uploaded again on a later run.
			public void processResult(JsonRestEntityBase result)
			{
				// don't care, toss all the logs
				SQLiteDatabase db = store.helper.getWritableDatabase();
				db.beginTransactionNonExclusive();
				try
				{
					SQLiteStatement statement = db.compileStatement("DELETE FROM Log WHERE _id BETWEEN ? AND ?");
					int deleted;
					try
					{
						statement.bindLong(1, logs.startId);
						statement.bindLong(2, logs.endId);
						deleted = statement.executeUpdateDelete();
					}
					finally
					{
						statement.close();
					}
					// yieldIfContendedSafely may commit and restart the transaction to let other
					// threads in; it runs after the delete, so the statement's work is already
					// complete.
					db.yieldIfContendedSafely();
					db.setTransactionSuccessful();

					Object[] args = {logs.startId, logs.endId, deleted};
				}
				catch (Exception ignored)
				{
					LOG.error("Failed to delete uploaded location log rows", ignored);
				}
				finally
				{
					db.endTransaction();
				}

				// release the latch
				latchCountDown.run();
			}

			@Override
			public void onError(com.jalteren.sdk.Error error)
			{
				latchCountDown.run();
			}
		});

		try
		{
			// The boolean from await is ignored, so a timeout and a prompt reply both go on to
			// cancel and return; an interrupt restores the thread's flag instead of throwing.
			latch.await(45000L, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException error)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			task.cancel();
		}

		return SyncResult.SUCCESS;
	}

	@Override
	public long getMeteredSyncTimeoutMs()
	{
		return 0;
	}

	/**
	 * Closing the task closes the LocationLogStore it was built with.
	 */
	@Override
	public void close() {
		this.store.close();
	}
}

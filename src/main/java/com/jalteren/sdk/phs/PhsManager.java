/*
 * Collects location probes into an upload queue for one shared recorder. recordLocation starts the
 * timer, drops incomplete locations and repeats under 10 m, and queues each accepted probe. It
 * also publishes the probe to the data stream when collection is enabled. Ticks shut the recorder
 * down after 30 straight ticks with an empty queue. While a report is awaited, ticks hand the
 * queue to the color reporter, which drains it through drainQueryString.
 */
package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.datastream.items.PhsDataStreamItem;
import com.jalteren.sdk.geolocation.LocationSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records location probes and queues them for upload.
 */
public final class PhsManager implements PhsRecorder, PhsScheduler.TimerCallback {
	private static final Logger LOG = LoggerFactory.getLogger(PhsManager.class);
	/**
	 * Created on the first getInstance call. The field initializers read JalterenCore configuration,
	 * so JalterenCore must be set up before then.
	 */
	private static volatile PhsManager instance;

	// state-related
	private volatile Phs lastPhs;
	/**
	 * Checked on each tick that finds probes; onTimeout and shutdown clear it.
	 */
	private boolean awaitingReport;
	private String reportId;
	private boolean started;
	/**
	 * Counts consecutive ticks with an empty queue, and any tick that finds probes resets it to 0.
	 */
	private volatile int idleTicks;
	
	private final PhsQueue phsQueue = new PhsQueue();

	/**
	 * Keeps only the five newest accepted probes, so a sixth add evicts the oldest.
	 */
	private final PhsQueue recentPhs = new PhsQueue(5);
	private final PhsScheduler timer = new PhsHandlerScheduler(this);
	private final TrafficColorReporter reporter = new ColorReportSender(this);
	private final PhsConfig config = JalterenCore.getConfiguration().getPhsConfig();
	private LocationSettings locationListener;
	private IDataStreamController dataStream;

	private PhsManager() {
		dataStream = JalterenCore.getDataStream();
	}
	
	@Override public final PhsRecorder setLocationListener(final LocationSettings locationListener) {
		this.locationListener = locationListener;
		return this;
	}
	
	public static PhsRecorder getInstance() {
		if (instance == null) {
			synchronized (PhsManager.class) {
				if (instance == null) {
					instance = new PhsManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Repeat calls do nothing while started, so only the first probe after a shutdown sets the
	 * timer again.
	 */
	public synchronized final void start() {
		if (!this.started) {
			this.timer.setIntervals(config.getPriorityUploadInterval(), config.getPriorityDuration());
			this.idleTicks = 0;
			this.started = true;
		}
	}
	
	/**
	 * lastPhs survives shutdown, so after a restart the 10 m filter still compares against the
	 * last probe accepted before it.
	 */
	@Override public synchronized final void shutdown() {
		this.timer.stop();
		this.idleTicks = 0;
		this.started = false;
		this.awaitingReport = false;
		this.phsQueue.clear();
		this.recentPhs.clear();
	}
	
	public synchronized final int getQueueSize() {
		return this.phsQueue.size();
	}
	
	/**
	 * Call this to record a probe
	 * @param location
	 */
	@Override public synchronized final void recordLocation(Location location) {
		if (location == null || !location.hasSpeed() || !location.hasBearing() || !location.hasAccuracy()) return;
		start(); // if not started, start

		Phs phs = new Phs(location, JalterenCore.getConfiguration().getVehicleId());
		
		//filter repeats
		if(lastPhs == null || phs.hasMinDistanceTo(lastPhs))
		{			
			// Only accepted probes replace lastPhs. For three readings 6 m apart in a straight
			// line, the first is kept, the second dropped, and the third queued at 12 m.
			lastPhs = phs; // save as last logged
			phsQueue.addBounded(phs);
			
			recentPhs.addBounded(phs);
			lastPhs.toQueryString(false);
			
			//publish
			if (config.isCollectionEnabled()) {
				dataStream.offer(new PhsDataStreamItem(phs));
			}
		}
		
	}

	@Override public synchronized final void onTick() {
        if(started) {
            if (this.getQueueSize() <= 0) {
                ++idleTicks;
                if(idleTicks >= 30) {
                    // nothing queued for too long
                    shutdown();
                }
            } else {
                idleTicks = 0; // reset the ticks
                if (awaitingReport) {
                    this.reporter.reportWrongTrafficColor(reportId);
                }
            }
        }
	}
	
	@Override public synchronized final void onTimeout() {
		if (this.started) {
			this.awaitingReport = false;
		}
	}

    /**
     * Peeks before polling, so a probe leaves the queue only after it has been appended. Two
     * probes give "p1,p2", and an empty queue gives an empty string.
     */
    @Override public synchronized final String drainQueryString() {
		StringBuilder buff = new StringBuilder();
		Phs poll = null;
		while ((poll = phsQueue.peek()) != null) {
			String s = poll.toQueryString(true);
			buff.append(s).append(',');
			phsQueue.poll();
        }
        if(buff.length() > 0) {
            //remove trailing comma
            buff.deleteCharAt(buff.length() - 1);
        }
        return buff.toString();
    }

}

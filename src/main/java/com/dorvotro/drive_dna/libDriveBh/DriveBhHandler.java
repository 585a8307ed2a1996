/*
 * Keeps one process-wide listener list and passes each driving-behaviour event from the native
 * side to every listener, synchronously on the reporting thread.
 */
package com.dorvotro.drive_dna.libDriveBh;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 驾驶行为事件的分发：原生库通过notifyDriveBhHappened上报事件，每个已注册的监听者都会收到。
 */
public class DriveBhHandler {
	public interface INotifyDriveBhListener {
		void onDriveBhHappened(int driveBhID, GPSData gpsData, SensorData sensorData);
	}

	// 监听者在其它线程中增删
	private static final CopyOnWriteArrayList<INotifyDriveBhListener> mListeners = new CopyOnWriteArrayList<INotifyDriveBhListener>();

	public static void addNotifyDriveBhListener(INotifyDriveBhListener listener) {
		// A listener that is already registered is not added again, so it never receives one event
		// twice.
		mListeners.addIfAbsent(listener);
	}

	public static void removeNotifyDriveBhListener(INotifyDriveBhListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * 由原生库调用
	 */
	static void notifyDriveBhHappened(int driveBhID, GPSData gpsData, SensorData sensorData) {
		// Walks a snapshot of the list, so listeners added or removed during delivery take effect
		// from the next event; a listener that throws stops delivery to the rest.
		for (INotifyDriveBhListener listener : mListeners) {
			listener.onDriveBhHappened(driveBhID, gpsData, sensorData);
		}
	}
}

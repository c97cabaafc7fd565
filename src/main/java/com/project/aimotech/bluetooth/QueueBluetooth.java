/*
 * Opens an RFCOMM socket to one device and serves it with two daemon threads. connect starts a
 * reader thread that connects, starts the writer thread, then reads until the stream ends or
 * fails. Frames go through a blocking queue that the writer drains in order, and every listener
 * call is posted to the main looper. mClosed is the switch shared by disconnect, connection loss
 * and both threads: whichever sets it first closes the streams and socket and reports
 * onDisconnected. The static sCurrent lets the static send reach the newest connection until that
 * connection closes.
 */
package com.project.aimotech.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One RFCOMM (serial port profile) connection to a printer. Data handed to send is written in
 * order by a writer thread; received chunks and connection events reach the main thread.
 */
public class QueueBluetooth {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The connection opened last: the static send writes to it. */
    private static volatile QueueBluetooth sCurrent;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unbounded, so send never blocks; frames wait here until the writer thread takes them.
     */
    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
    /**
     * getAndSet on this flag lets only the first of disconnect and connectionLost close and
     * report.
     */
    private final AtomicBoolean mClosed = new AtomicBoolean(false);

    private BluetoothKit.ConnectStateListener mListener;
    private DataListener mDataListener;
    /**
     * Volatile because the reader thread sets the socket and streams while the writer and
     * closeQuietly read them on other threads.
     */
    private volatile BluetoothSocket mSocket;
    private volatile InputStream mInput;
    private volatile OutputStream mOutput;
    private Thread mWriter;

    public void connect(String mac, BluetoothKit.ConnectStateListener listener, DataListener dataListener) {
        mListener = listener;
        mDataListener = dataListener;
        // Reset so the same object can connect again after a disconnect; frames queued before are
        // dropped.
        mClosed.set(false);
        mQueue.clear();
        // Set before the socket is open, so frames passed to the static send meanwhile are queued
        // and written once the writer starts.
        sCurrent = this;
        Thread reader = new Thread(() -> run(mac), "QueueBluetooth-" + mac);
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects, then reads until the connection ends. */
    private void run(String mac) {
        BluetoothDevice device;
        try {
            BluetoothAdapter adapter = BluetoothKit.getAdapter();
            if (adapter != null) {
                // Discovery is stopped first because a running discovery slows the connect.
                adapter.cancelDiscovery();
            }
            device = BluetoothKit.getDevice(mac);
            if (device == null) {
                // getDevice gives null only when there is no adapter.
                throw new IOException("no Bluetooth adapter");
            }
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks this reader thread until the connection is made or fails.
            mSocket.connect();
            mInput = mSocket.getInputStream();
            mOutput = mSocket.getOutputStream();
        } catch (IOException | SecurityException e) {
            // Closes whatever was opened; this failure is reported as onConnectionFailed, not
            // onDisconnected.
            closeQuietly();
            mMainHandler.post(() -> mListener.onConnectionFailed());
            return;
        }
        // Shares the lock with disconnect. If disconnect ran first, mClosed is set and the socket
        // just opened is closed. Otherwise the writer starts and onConnected is posted before
        // disconnect can run.
        synchronized (this) {
            if (mClosed.get()) {
                closeQuietly();
                return;
            }
            String name = device.getName();
            mWriter = new Thread(this::write, "QueueBluetooth-writer-" + mac);
            mWriter.setDaemon(true);
            mWriter.start();
            mMainHandler.post(() -> mListener.onConnected(name, mac));
        }

        byte[] buffer = new byte[1024];
        try {
            int length;
            while ((length = mInput.read(buffer)) != -1) {
                // Copied because the next read reuses the buffer while the posted callback may
                // still be pending.
                byte[] chunk = Arrays.copyOf(buffer, length);
                mMainHandler.post(() -> mDataListener.onReceive(chunk));
            }
        } catch (IOException ignored) {
        }
        // After a disconnect, mClosed is already set and this returns without a second report.
        connectionLost();
    }

    private void write() {
        try {
            // The loop also ends when closeQuietly interrupts the blocked take.
            while (!mClosed.get()) {
                byte[] frame = mQueue.take();
                mOutput.write(frame);
                mOutput.flush();
            }
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            // A write failure ends the connection; the reader's read error that follows then finds
            // mClosed set.
            connectionLost();
        }
    }

    /** Queues the parts as one frame; null parts are skipped. */
    public void send(byte[]... parts) {
        // Example: send(header, null, body) queues header followed by body as one array; if every
        // part is null or empty, nothing is queued.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) {
                frame.write(part, 0, part.length);
            }
        }
        if (frame.size() > 0) {
            mQueue.offer(frame.toByteArray());
        }
    }

    /** Sends the frames amount times over the current connection. */
    public static void send(int amount, byte[][] frames) {
        // Read once since another thread may clear sCurrent; with no connection the frames are
        // dropped.
        QueueBluetooth current = sCurrent;
        if (current == null) {
            return;
        }
        // Each pass joins all frames into one queued frame: amount 3 with frames {a, b} queues a+b
        // three times; amount 0 or less queues nothing.
        for (int i = 0; i < amount; i++) {
            current.send(frames);
        }
    }

    /** Drops everything not yet written. */
    public void clear() {
        mQueue.clear();
    }

    public synchronized void disconnect() {
        // A second call, or a call after the connection was lost, returns without reporting again.
        if (mClosed.getAndSet(true)) {
            return;
        }
        closeQuietly();
        mMainHandler.post(() -> mListener.onDisconnected());
    }

    /**
     * Same steps as disconnect, called from the reader or writer thread.
     */
    private void connectionLost() {
        if (mClosed.getAndSet(true)) {
            return;
        }
        closeQuietly();
        mMainHandler.post(() -> mListener.onDisconnected());
    }

    private void closeQuietly() {
        if (mWriter != null) {
            // Interrupting wakes a writer blocked in take so it exits.
            mWriter.interrupt();
        }
        mQueue.clear();
        close(mOutput);
        close(mInput);
        close(mSocket);
        // Cleared only when no newer connection has replaced this one.
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public interface DataListener {
        void onReceive(byte[] data);
    }
}

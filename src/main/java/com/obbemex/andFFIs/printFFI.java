/*
 * Connects to a paired Bluetooth printer over a serial-port RFCOMM socket, sends text to it and
 * logs the lines it sends back. Calls must come in order: findBT picks the paired device, openBT
 * connects and starts a reader thread, print writes, and closeBT stops the reader and closes the
 * socket. The device, socket, streams and read buffer are instance fields shared by these calls
 * and the reader thread. Each public method reports by returning "SUCCESS" or an error string
 * instead of throwing.
 */
package com.obbemex.andFFIs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class printFFI {
	
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Doubles as the open flag: null means closed, and both openBT and closeBT test it.
     */
    BluetoothSocket mSocket = null;

    /**
     * Set only by findBT; openBT fails until a matching device has been found.
     */
    BluetoothDevice mDevice;

    OutputStream mOutStream;

    InputStream mInStream;

    Thread workerThread = null;

    /**
     * Replaced on each beginListenForData and grown by the reader thread.
     */
    byte[] readBuffer;

    /**
     * Number of bytes of the current unfinished line held in readBuffer.
     */
    int readBufferPosition;

    /**
     * Volatile because it is written by closeBT and beginListenForData, and read in the worker loop.
     */
    volatile boolean stopWorker;

    public printFFI() {
    }
	
    //procedures to initialize printer
    public String findBT() {
    	System.out.println("*********ENTERED PRINT FFI**************");
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                return "Device does not support bluetooth";
            }

            if (!mBluetoothAdapter.isEnabled()) {
                return "Bluetooth is not enabled, enable bluetooth to continue";
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();

            boolean found = false;

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Exact, case-sensitive name match, and the first match wins. A device with a
                    // null name does not match.
                    if ("Star Micronics".equals(device.getName())) {
                        mDevice = device;
                        found = true;
                        break;
                    }
                }
            }

            // A failed search leaves any device from an earlier successful call in mDevice.
            if (!found)
                return "Unable to locate Star Micronics printer, please pair the printer with your device.";

        } catch (Exception e) {
            return "EXCEPTION: " + e.getMessage();
        }

        return "SUCCESS";
    }

    //procedures to open bluetooth connection to printer
    public String openBT() {
        try {
            // A second openBT while connected returns "BT is already open" and starts no second
            // reader.
            if (mSocket == null) {
                // Discovery slows an RFCOMM connection, so it is cancelled first; this throws
                // NullPointerException if findBT never ran.
                mBluetoothAdapter.cancelDiscovery();

                System.out.println("********* #1 **************");
                
                //standard SerialPortService ID
                UUID uuid = UUID
                        .fromString("00001101-0000-1000-8000-00805f9b34fb");
                mSocket = mDevice.createRfcommSocketToServiceRecord(uuid);
                System.out.println("********* #2 **************");
                // Blocks the calling thread until the connection succeeds or fails.
                mSocket.connect();

                System.out.println("********* #3 **************");

                mOutStream = mSocket.getOutputStream();
                mInStream = mSocket.getInputStream();

                System.out.println("********* #4 **************");
                
                beginListenForData();
            } else {
            	return "BT is already open";
            }
        } catch (NullPointerException e) {
            System.out.println("********* #5 **************");
        	return "EXCEPTION: " + e.getMessage();

        } catch (Exception e) {
            System.out.println("********* #6 **************");
            // A failed connect leaves no socket behind, so the next openBT tries again.
            closeBT();
        	return "EXCEPTION: " + e.getMessage();
        }

        return "SUCCESS";
    }

    //procedures to close connection
    public String closeBT() {
        try {
            if (mSocket != null) {
                // Set before closing so the reader loop exits on its next check.
                stopWorker = true;
                mSocket.close();
                // The streams still point at the closed socket, so print after closeBT fails with
                // an IOException reported as "EXCEPTION: ...".
                mSocket = null;
            }
        } catch (Exception e) {
            return "EXCEPTION: " + e.getMessage();
        }

        return "SUCCESS";
    }

    //send text to print
    public String print(String text) {
        try {
            // Encoded with the platform default charset, and the bytes are sent unchanged.
            byte[] printBytes = text.getBytes();
            mOutStream.write(printBytes);
            // Holds the caller for one second after each write, so back-to-back prints are spaced
            // at least a second apart.
            Thread.sleep(1000);
        } catch (NullPointerException e) {
            return "EXCEPTION: " + e.getMessage();

        } catch (Exception e) {
            return "EXCEPTION: " + e.getMessage();
        }

        return "SUCCESS";
    }

    //receive data
    void beginListenForData() {
        try {
            // Created on the thread that calls openBT, so that thread needs a Looper. Without one
            // the constructor throws, the catch below logs it and no reader starts, while openBT
            // still returns "SUCCESS".
            final Handler handler = new Handler();
            final byte delimiter = 10; // This is the ASCII code for a newline
            // character

            stopWorker = false;
            readBufferPosition = 0;
            // Starts at 1024 bytes and doubles when a line is longer.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()
                            && !stopWorker) {
                        try {
                            // Polls available() in a loop without sleeping, so the thread keeps
                            // spinning while the printer sends nothing.
                            int bytesAvailable = mInStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                // Reads all available bytes in one call; the loop below assumes
                                // all of them arrived.
                                mInStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Example: the bytes 'O', 'K', 10 give the string "OK"; the
                                    // newline is dropped, but a carriage return before it would be
                                    // kept.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length);
                                        final String data = new String(
                                                encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        // Only a log line runs on the handler's thread; the data
                                        // goes nowhere else.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                System.out.println("*********"+data+"**************");
                                            }
                                        });
                                    } else {
                                        if (readBufferPosition == readBuffer.length) {
                                            // Doubles when full, so the 1025th byte of a line
                                            // grows the buffer to 2048 and a long line is never
                                            // cut.
                                            readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
                                        }
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // Any read error ends this worker, until openBT starts a new one; the
                            // shared flag is left to closeBT and the next worker.
                            break;
                        }
                    }
                }
            });

            workerThread.start();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
}

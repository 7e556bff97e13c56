/*
 * Receives log lines over a loopback TCP socket and copies each one to a timestamped text file, to
 * the Android log and to an optional callback. startRemoteLog registers the file path, then starts
 * a thread that listens on the loopback address, accepts a single connection, and reads lines
 * until the peer sends "0", closes its stream, or running is cleared. stopRemoteLog runs on
 * another thread and reaches the listener through the shared server field.
 */
package com.pellalio.vcs.util;

import android.util.Log;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.log.VCSRedirectItemModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RemoteLog {
    /**
     * Bound only on the loopback interface, so only processes on the same device can connect.
     */
    private static final int PORT = 32008;
    /**
     * Set by the listener thread once a peer connects, and closed by that same thread when reading
     * ends.
     */
    BufferedWriter bufferedWriter;
    private ServerSocket server = null;
    /**
     * volatile because stopRemoteLog writes it from a different thread than the one running the
     * read loop.
     */
    private volatile boolean running = true;

    public interface SDKLogCallback {
        void onLog(String str);
    }

    /**
     * Closing the server socket makes a blocked accept throw, which ends the thread. Clearing
     * running stops the read loop after its current line.
     */
    public void stopRemoteLog() {
        this.running = false;
        if (this.server != null) {
            try {
                this.server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.server = null;
        }
    }

    /**
     * The file is named dir/yyyyMMdd-HHmmss_roomSdkNo_accountId.txt. The path is registered with MMKVUtil
     * before the listener starts, so it is recorded even if binding fails. A null dir does
     * nothing.
     */
    public void startRemoteLog(final int roomSdkNo, final String dir, final SDKLogCallback callback) {
        if (dir != null) {
            // Set again so that a helper stopped earlier can read on its next start.
            this.running = true;
            // The yyyyMMdd-HHmmss stamp comes from the device clock, and the account id is read
            // from VcsServer at the moment of the call.
            final String path = dir + File.separator + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINESE).format(new Date()) + "_" + roomSdkNo + "_" + VcsServer.getInstance().getAccountId() + ".txt";
            VCSRedirectItemModel model = new VCSRedirectItemModel();
            model.setFile(path);
            MMKVUtil.getInstance().addRedirect(model);
            new Thread("black_window_thread") {
                @Override
                public void run() {
                    try {
                        // Backlog of 50 on the loopback address; if the port is already in use
                        // this throws, and the catch below ends the thread.
                        RemoteLog.this.server = new ServerSocket(RemoteLog.PORT, 50, InetAddress.getLoopbackAddress());
                        if (!RemoteLog.this.server.isClosed()) {
                            // Blocks until one client connects; only that one connection is
                            // served, after which the thread ends.
                            Socket accept = RemoteLog.this.server.accept();
                            if (accept != null) {
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(accept.getInputStream(), StandardCharsets.UTF_8));
                                try {
                                // FileWriter without append mode, so the file is created or
                                // emptied, and only once a peer has connected.
                                RemoteLog.this.bufferedWriter = new BufferedWriter(new FileWriter(path));
                                // running is checked only between lines, so a stop while readLine
                                // is blocked takes effect only after the next line arrives or the
                                // peer closes.
                                while (RemoteLog.this.running) {
                                    String readLine = bufferedReader.readLine();
                                    if (readLine != null) {
                                        // "0" ends the session
                                        if (readLine.equals("0")) {
                                            break;
                                        }
                                        SDKLogCallback logCallback = callback;
                                        if (logCallback != null) {
                                            logCallback.onLog(readLine);
                                        }
                                        if (RemoteLog.this.bufferedWriter != null) {
                                            // The file gets each line trimmed and ended with a
                                            // newline, while the callback and the Android log get
                                            // it untrimmed.
                                            RemoteLog.this.bufferedWriter.write(readLine.trim() + "\n");
                                        }
                                        Log.i("RemoteLog", readLine);
                                    } else {
                                        break;
                                    }
                                }
                                } finally {
                                    // The nested finally blocks close the writer even if flush
                                    // throws, and the socket even if closing the writer throws.
                                    try {
                                        if (RemoteLog.this.bufferedWriter != null) {
                                            try {
                                                RemoteLog.this.bufferedWriter.flush();
                                            } finally {
                                                RemoteLog.this.bufferedWriter.close();
                                            }
                                        }
                                    } finally {
                                        accept.close();
                                        bufferedReader.close();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, from binding through reading and writing, is only printed;
                        // the callback is not told.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}

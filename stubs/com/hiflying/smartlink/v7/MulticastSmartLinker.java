// Stand-in for the HiFlying SmartLink SDK (Wi-Fi provisioning of a device; not served). It sends the Wi-Fi
// credentials as one UDP datagram "ssid\npassword" to the device address of the system properties
// smartlink.host and smartlink.port (default this machine, port 48899) and waits for the device's answer, its
// MAC address as text: then it reports the device (with the address it answered from) and completion; after the
// timeout period (milliseconds) without an answer it reports a time-out. stop() ends the wait.
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MulticastSmartLinker {

    private static MulticastSmartLinker sInstance;

    private int mTimeoutPeriod;
    private boolean mMixSmartLink3;
    private OnSmartLinkListener mListener;
    private DatagramSocket mSocket;

    public static synchronized MulticastSmartLinker getInstance() {
        if (sInstance == null) {
            sInstance = new MulticastSmartLinker();
        }
        return sInstance;
    }

    public void setTimeoutPeriod(int timeoutPeriod) {
        mTimeoutPeriod = timeoutPeriod;
    }

    public void setMixSmartLink3(boolean mixSmartLink3) {
        mMixSmartLink3 = mixSmartLink3;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    public synchronized void start(Context context, String ssid, String password) throws Exception {
        final DatagramSocket socket = new DatagramSocket();
        mSocket = socket;
        socket.setSoTimeout(mTimeoutPeriod);
        byte[] credentials = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(credentials, credentials.length,
                InetAddress.getByName(System.getProperty("smartlink.host", "localhost")),
                Integer.getInteger("smartlink.port", 48899)));
        final OnSmartLinkListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                    String mac = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
                    listener.onLinked(new SmartLinkedModule(mac, answer.getAddress().getHostAddress()));
                    listener.onCompleted();
                } catch (SocketTimeoutException e) {
                    listener.onTimeOut();
                } catch (Exception e) {
                    // stopped
                }
            }
        }, "SmartLink").start();
    }

    public synchronized void stop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}

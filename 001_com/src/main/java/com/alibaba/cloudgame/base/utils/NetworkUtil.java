/*
 * Static helpers that report connectivity: a coarse access-type label, a connected yes/no, and a
 * timed reachability probe through an SSL socket. The first two check ACCESS_NETWORK_STATE first
 * and catch exceptions, turning failures into "Unknown" or false rather than throwing.
 * checkAccessAble returns whether the connect succeeded, together with the elapsed milliseconds
 * and any exception caught.
 */
package com.alibaba.cloudgame.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class NetworkUtil {
    /**
     * Returns "Wi-Fi", or "2G" to "5G" by mobile subtype. It returns "Unknown" for a null context,
     * a missing permission, no active network or an unconnected one, other network types, unlisted
     * subtypes and any exception. For example, a connected mobile network with subtype LTE yields
     * "4G".
     */
    public static String getNetworkAccessType(Context context) {
        if (context == null) {
            return "Unknown";
        }
        try {
            if (!hasNetworkStatePermission(context)) {
                return "Unknown";
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return "Unknown";
            }
            if (activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "Wi-Fi";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = activeNetworkInfo.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "3G";

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        // IWLAN is grouped with LTE, so it also reports "4G".
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return "4G";

                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "5G";
                        default:
                            return "Unknown";
                    }
                } else {
                    return "Unknown";
                }
            } else {
                return "Unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("NetworkUtil", e.getMessage());
            return "Unknown";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) {
                return false;
            }

            // Wi-Fi and mobile are probed in separate try blocks, so an exception in one still
            // lets the other decide.
            boolean haswifiConnect = false;
            boolean hasMobileConnect = false;

            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = null;
                if (connectivityManager != null) {
                    if (hasNetworkStatePermission(context)) {
                        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    }
                    if (wifiInfo != null)
                        haswifiConnect = wifiInfo.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = null;
                if (connManager != null) {
                    if (hasNetworkStatePermission(context)) {
                        mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    }
                    if (mobile != null)
                        hasMobileConnect = mobile.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only TYPE_WIFI and TYPE_MOBILE are checked, so a connection over any other transport
            // yields false.
            if (haswifiConnect || hasMobileConnect)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the permission check itself throws, this returns true. Callers then go on to query
     * connectivity, and their own catch blocks handle any failure.
     */
    private static boolean hasNetworkStatePermission(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class, so concurrent probes run one after another and each timing covers
     * only its own connect. The timeout is in milliseconds, and 0 means no limit, per
     * Socket.connect. connect opens the TCP connection without writing data, so the probe times
     * connection setup.
     */
    public static synchronized Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String host, int port, int timeout) {
        long t1 = System.currentTimeMillis();
        Socket sslSocket = null;
        boolean flag = false;
        Exception exp = null;
        try {
            // unconnected socket, so that the connect below applies the timeout
            sslSocket = SSLSocketFactory.getDefault()
                    .createSocket();
            sslSocket.connect(new InetSocketAddress(host, port), timeout);
            // A failed connect throws instead of reaching this line, which leaves flag false and
            // stores the exception.
            flag = sslSocket.isConnected();
            sslSocket.close();
        } catch (Exception e) {
            exp = e;
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            // Covers every path. Socket.close on an already closed socket has no effect.
            if (sslSocket != null) {
                try {
                    sslSocket.close();
                } catch (IOException e) {
                }
            }
        }
        long t2 = System.currentTimeMillis();
        // The first value is the connect flag. The second pairs the cost in milliseconds with the
        // caught exception or null, for example (true, (42, null)) on a quick success.
        Pair<Boolean, Pair<Long, Exception>> result = new Pair<>(flag, new Pair<>(t2 - t1, exp));
        LogUtil.e("NetworkUtil", "checkAccessAble cost  = [" + (t2 - t1) + "]");
        return result;
    }
}

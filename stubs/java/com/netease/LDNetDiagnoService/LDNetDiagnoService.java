/*
 * Stand-in for the NetEase LDNetDiagnoService network-diagnosis library, which no registry
 * serves (its ping and traceroute are partly native). This small working replacement diagnoses
 * one domain: it looks the domain up, opens TCP connections to each of its addresses, and
 * reports each step, then the whole log, to its listener on the main thread. It has no ping or
 * traceroute: setIfUseJNICTrace is kept for the callers and changes nothing.
 * The connections go to port 80, or to the port of the system property "ldnet.port".
 */
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class LDNetDiagnoService extends AsyncTask<String, String, String> {
    private static final int CONNECT_TIMES = 3;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Context mContext;
    private final String mAppCode;
    private final String mAppName;
    private final String mAppVersion;
    private final String mUID;
    private final String mDeviceID;
    private final String mDomain;
    private final String mCarrierName;
    private final String mISOCountryCode;
    private final String mMobileCountryCode;
    private final String mMobileNetCode;
    private final LDNetDiagnoListener mListener;
    private final StringBuilder mLog = new StringBuilder();
    private String mLocalIp = "";
    private String mGateWay = "";

    public LDNetDiagnoService(Context context, String theAppCode, String theAppName, String theAppVersion,
                              String theUID, String theDeviceID, String theDomain, String theCarrierName,
                              String theISOCountryCode, String theMobileCountryCode, String theMobileNetCode,
                              LDNetDiagnoListener theListener) {
        mContext = context;
        mAppCode = theAppCode;
        mAppName = theAppName;
        mAppVersion = theAppVersion;
        mUID = theUID;
        mDeviceID = theDeviceID;
        mDomain = theDomain;
        mCarrierName = theCarrierName;
        mISOCountryCode = theISOCountryCode;
        mMobileCountryCode = theMobileCountryCode;
        mMobileNetCode = theMobileNetCode;
        mListener = theListener;
    }

    /** The traceroute switch of the library; this stand-in has no traceroute. */
    public void setIfUseJNICTrace(boolean use) {
    }

    public String getlocalIp() {
        return mLocalIp;
    }

    public String getgateWay() {
        return mGateWay;
    }

    @Override
    protected String doInBackground(String... params) {
        record("开始诊断 " + mDomain);
        record("应用: " + mAppName + " " + mAppVersion + " (" + mAppCode + ")");
        record("用户: " + mUID + "  设备: " + mDeviceID);
        record("运营商: " + mCarrierName + " " + mISOCountryCode + " " + mMobileCountryCode + " " + mMobileNetCode);
        mLocalIp = findLocalIp();
        mGateWay = findGateWay();
        record("本地 IP: " + mLocalIp + "  网关: " + mGateWay);

        InetAddress[] addresses;
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(mDomain);
        } catch (UnknownHostException e) {
            record("DNS 解析失败: " + e.getMessage());
            record("诊断结束 " + mDomain);
            return mLog.toString();
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            ips.append(ips.length() > 0 ? ", " : "").append(address.getHostAddress());
        }
        record("DNS 解析 (" + (System.currentTimeMillis() - start) + "ms): " + ips);

        int port = Integer.getInteger("ldnet.port", 80);
        for (InetAddress address : addresses) {
            for (int i = 1; i <= CONNECT_TIMES; i++) {
                String target = address.getHostAddress() + ":" + port + " 第 " + i + " 次";
                Socket socket = new Socket();
                start = System.currentTimeMillis();
                try {
                    socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                    record("TCP 连接 " + target + ": " + (System.currentTimeMillis() - start) + "ms");
                } catch (IOException e) {
                    record("TCP 连接 " + target + " 失败: " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        record("诊断结束 " + mDomain);
        return mLog.toString();
    }

    private void record(String line) {
        mLog.append(line).append("\n");
        publishProgress(line + "\n");
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (mListener != null) {
            mListener.OnNetDiagnoUpdated(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String log) {
        if (mListener != null) {
            mListener.OnNetDiagnoFinished(log);
        }
    }

    private static String findLocalIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The Wi-Fi gateway, or "" off Wi-Fi. */
    private String findGateWay() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifi != null ? wifi.getDhcpInfo() : null;
        if (info == null || info.gateway == 0) {
            return "";
        }
        int g = info.gateway;
        return (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
    }
}

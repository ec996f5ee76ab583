/*
 * Reports the device's network state by querying Android's connectivity, Wi-Fi and telephony
 * services and the java.net interface list. Instance methods use the Context given to the
 * constructor. Static methods take a Context or use the application instance. The transport checks
 * branch on API level: before M they read the active NetworkInfo type, and from M on they read the
 * active Network's capabilities. getNetConfig builds a NetworkConfig in two passes. It first fills
 * addresses and the MAC from the interfaces that match the label returned by getNetworkType, then
 * fills the DNS servers. The only shared instance state is the ConnectivityManager that
 * hasConnectedNetwork caches.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class NetworkUtil {

    /**
     * These codes belong to this class and are returned by getNetworkTypeCode; they are not the
     * ConnectivityManager constants, although the names match.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ETHERNET = 2;


    /**
     * Receives the one-off snapshot built by notifyNetworkState.
     */
    public interface NetworkStateListener {
        void onStateChanged(boolean mobileConnected, boolean wifiConnected, String apn);
    }


    private Context context;

    /**
     * Filled lazily and used only by hasConnectedNetwork; the other methods fetch their own
     * manager on each call.
     */
    private ConnectivityManager connectivityManager;


    public NetworkUtil(Context context) {
        this.context = context;
    }


    /**
     * Reads the preferred-APN row from the telephony content provider. Every row is visited, so
     * the last row with an "apn" column wins. Returns "" for a null cursor, no rows, a missing
     * column, or any Throwable, which is logged. The cursor, possibly null, is always passed to
     * AppUtil.closeCursor.
     */
    public String getApn() {
        Cursor apnCursor = null;
        String apnName = "";
        try {
            apnCursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
            while (apnCursor != null && apnCursor.moveToNext()) {
                int columnIndex = apnCursor.getColumnIndex("apn");
                if (columnIndex > -1) {
                    apnName = apnCursor.getString(columnIndex);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(apnCursor);
        }
        return apnName;
    }

    /**
     * Before M this requires a connected active network of Ethernet type. From M on it only checks
     * that the active network has an Ethernet transport, with no separate connected check. A
     * missing service, network or capabilities object gives false.
     */
    public boolean isEthernetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_ETHERNET;
                }
            } else {
                Network activeNework = connectivityManager.getActiveNetwork();
                if (activeNework != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNework);
                    if (networkCapabilities != null) {
                        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same two-branch test as isEthernetConnected, but for the mobile type before M and the
     * cellular transport from M on.
     */
    public boolean isMobileConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            } else {
                Network activeNework = connectivityManager.getActiveNetwork();
                if (activeNework != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNework);
                    if (networkCapabilities != null) {
                        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both checks return false when their system query throws, so any failure reads as
     * unavailable.
     */
    public boolean isMobileDataAvailable() {
        return isMobileDataEnabled(context) && isSimReady(context);
    }

    /**
     * Reads the active NetworkInfo on every API level. An active network that is not connected
     * gives TYPE_NONE, and so does any type other than Wi-Fi, mobile or Ethernet (for example
     * VPN).
     */
    public static int getNetworkTypeCode(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_ETHERNET;
            }
        }
        return TYPE_NONE;
    }

    /**
     * Unlike the other checks, this scans every network known to the manager, so any connected one
     * counts, not only the active one.
     */
    public boolean hasConnectedNetwork() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the snapshot each time and calls the listener on the caller's thread. getApn runs a
     * content-provider query first.
     */
    public void notifyNetworkState(NetworkStateListener listener) {
        listener.onStateChanged(isMobileConnected(), isWifiConnected(), getApn());
    }

    /**
     * Same two-branch test as isEthernetConnected, but for the Wi-Fi type before M and the Wi-Fi
     * transport from M on.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
                }
            } else {
                Network activeNework = connectivityManager.getActiveNetwork();
                if (activeNework != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNework);
                    if (networkCapabilities != null) {
                        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps RSSI in dBm to a level from 0 to 4. Example: -45 gives 4, -50 gives 4, -65 gives 3, -80
     * gives 2, -90 gives 1. A value of -100 or below, or 0 or above, gives 0, and so does no Wi-Fi
     * connection.
     */
    public int getWifiSignalLevel() {
        if (isWifiConnected()) {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            int singnal = wifiInfo.getRssi();
            if (singnal >= -50 && singnal < 0) {
                return 4;
            } else if (singnal >= -70 && singnal < -50) {
                return 3;
            } else if (singnal >= -80 && singnal < -70) {
                return 2;
            } else if (singnal > -100 && singnal < -80) {
                return 1;
            }
        }
        return 0;
    }




    /**
     * Returns {ip, mac}, with "" in any slot that is not filled. A null context, missing manager
     * or no active network returns both slots empty. Network types other than Wi-Fi and mobile
     * leave both slots empty, and any Throwable is logged and returns whatever was set so far.
     */
    public static String[] getIpAndMac(Context context) {
        String[] infoArr = new String[]{"", ""};

        if (context == null) {
            return infoArr;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return infoArr;
            }
            NetworkInfo networkINfo = cm.getActiveNetworkInfo();
            if (networkINfo == null) {
                return infoArr;
            }

            if (networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {//wifi网络
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
                infoArr[0] = ip;
                String mac = wifiInfo.getMacAddress();
                infoArr[1] = mac;

            } else if (networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {//移动网络
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The break leaves only the address loop, so the scan goes on to later
                        // interfaces. The result comes from the last interface that has a
                        // non-loopback IPv4 address.
                        if (!inetAddress.isLoopbackAddress() && IpAddressUtil.isIpv4Address(inetAddress.getHostAddress())) {
                            infoArr[0] = inetAddress.getHostAddress();
                            infoArr[1] = DeviceUtils.getMacAddress(networkInterface);
                            break;
                        }
                    }
                }
            }


        } catch (Throwable e) {
            Log.error(e);
        }

        return infoArr;
    }

    /**
     * Interfaces are filled before DNS; fillDnsServers only writes dns1 and dns2, so the order
     * does not change the address fields.
     */
    public static NetworkConfig getNetConfig(){
        NetworkConfig networkConfig=new NetworkConfig();
        fillInterfaces(networkConfig);
        fillDnsServers(networkConfig);
        return networkConfig;
    }
    // Drops the "%scope" suffix of an IPv6 address
    private static String stripScope(String address){
        // Example: "fe80::1%wlan0" gives "fe80::1". Null or empty input gives "". "%" splits to an
        // empty array, and "%x" splits to a leading empty string, so both give "".
        if(!TextUtils.isEmpty(address)){
            String[] tmp= address.split("%");
            if(tmp!=null&&tmp.length>0){
                return tmp[0];
            }else {
                return "";
            }
        }else {
            return "";
        }
    }
    private static String prefixToNetmask(int prefixLength) {
        // Shifts ones in from the top to make a mask of prefixLength leading 1 bits. Example: 24
        // gives 0xFFFFFF00.
        int filledBits = 0xFFFFFFFF << (32 - prefixLength);
        int[] bytes = new int[4];
        for (int i = 0; i < bytes.length; i++) {
            bytes[bytes.length - 1 - i] = (filledBits >> i * 8) & 0xFF;
        }
        String netmask = "" + bytes[0];
        for (int i = 1; i < bytes.length; i++) {
            netmask += "." + bytes[i];
        }
        return netmask;
    }

    public static String getLocalIp() {
        String ip = "127.0.0.1";

        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (!ia.isLoopbackAddress()&&!(ia instanceof Inet6Address)) {
                        ip = ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Logs every interface as "iF<index>:<description>", one per line. Addresses and the MAC come
     * only from interfaces whose name prefix matches the active network label: "wlan" for WIFI,
     * "rmnet" or "ccmni" for 2G to 5G. Other labels, such as ETHERNET or a raw subtype name, fill
     * nothing. When several interfaces match, the later one overwrites the earlier.
     */
    private static void fillInterfaces(NetworkConfig config) {
        try {
            String networkType = getNetworkType();
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            StringBuffer sb = new StringBuffer();
            int i=0;
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface intf = netInterfaces.nextElement();
                if(i>0){sb.append("\n");}
                sb.append("iF" + i + ":" + intf.toString());
                if (networkType.equals("WIFI") && intf.getName().startsWith("wlan")) {
                    fillAddresses(intf, config);
                    config.macAddress=DeviceUtils.getMacAddress(intf);
                } else if ((networkType.equals("2G") || networkType.equals("3G") || networkType.equals("4G")|| networkType.equals("5G")) && (intf.getName().startsWith("rmnet")
                 || intf.getName().startsWith("ccmni"))) {
                    fillAddresses(intf, config);
                    config.macAddress=DeviceUtils.getMacAddress(intf);
                }
                i++;
            }
            Log.debug(sb.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when there is no active network. Otherwise it returns "WIFI", "ETHERNET", a
     * mobile generation label, or the raw type name. For mobile the subtype name is the starting
     * value, so an unlisted subtype keeps its own name, unless that name is TD-SCDMA, WCDMA or
     * CDMA2000, which map to "3G". Example: LTE gives "4G"; an unlisted subtype named "WCDMA"
     * gives "3G".
     */
    public static String getNetworkType() {
        String type = "";
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null) {
            if (ConnectivityManager.TYPE_WIFI == ni.getType()) {
                type = "WIFI";
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = ni.getSubtypeName();

                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR://5G
                        type="5G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = "3G";
                        break;
                    default:
                        if ("TD-SCDMA".equalsIgnoreCase(type) || "WCDMA".equalsIgnoreCase(type)
                                || "CDMA2000".equalsIgnoreCase(type)) {
                            type = "3G";
                        }
                        break;
                }
            } else if (ConnectivityManager.TYPE_ETHERNET == ni.getType()) {
                type = "ETHERNET";
            } else {
                type = ni.getTypeName();
            }
        }
        return type;
    }




    /**
     * Returns early unless the name starts with "wlan", "rmnet", "ccmni" or "tun". Each address overwrites
     * the config fields, so the last IPv6 and last IPv4 address win.
     */
    private static void fillAddresses(NetworkInterface intf, NetworkConfig config) {
        // Any exception while reading the addresses is printed, and the fields already written
        // stay in place.
        try {
            if (!intf.getName().startsWith("wlan") && !intf.getName().startsWith("rmnet")&&!intf.getName().startsWith("ccmni")&&!intf.getName().startsWith("tun")) {
                return;
            }

            Iterator<InterfaceAddress> iterAddresses = intf.getInterfaceAddresses().iterator();
            while (iterAddresses.hasNext()) {
                InterfaceAddress interfaceAddress = iterAddresses.next();
                InetAddress ia = interfaceAddress.getAddress();

                InetAddress ba = interfaceAddress.getBroadcast();
                if (ia.isLoopbackAddress()) {
                    continue;
                }
                String ip=ia.getHostAddress();
                if(TextUtils.isEmpty(ia.getHostAddress())){
                    continue;
                }
                // The gateway field receives the broadcast address. java.net reports no broadcast
                // for IPv6, so an IPv6 entry leaves the gateway as "", and whichever address comes
                // last decides the value.
                String bCast=ba==null?"":ba.getHostAddress();
                if(ia instanceof Inet6Address){
                    ip=stripScope(ia.getHostAddress());
                    bCast=stripScope(bCast);
                    if(intf.getName().startsWith("wlan")||intf.getName().startsWith("rmnet")||intf.getName().startsWith("ccmni")||intf.getName().startsWith("tun")){
                        config.ipv6Address=ip;
                        // The prefix length is stored as text, e.g. 64 becomes "64".
                        int maskLength=interfaceAddress.getNetworkPrefixLength();
                        config.ipv6PrefixLength=maskLength+"";
                        config.gateway=bCast;
                    }
                }else if(ia instanceof Inet4Address){
                    String eMask = prefixToNetmask(interfaceAddress.getNetworkPrefixLength());
                    if(intf.getName().startsWith("wlan")||intf.getName().startsWith("rmnet")||intf.getName().startsWith("ccmni")||intf.getName().startsWith("tun")){
                        config.netmask=eMask;
                        config.ipv4Address=ia.getHostAddress();
                        config.gateway=bCast;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Registers a new NetworkChangeReceiver for Wi-Fi state, Wi-Fi network state and connectivity
     * broadcasts, on Lollipop and later only. The receiver instance is not returned.
     */
    public static void registerNetworkReceiver(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkChangeReceiver(), filter);
        }

    }

    /**
     * getActiveNetwork exists only from M on, so on older releases net stays null and the DNS
     * fields are left untouched. The first server goes to dns1 and the second to dns2; any further
     * servers are ignored. A single server leaves dns2 as it was.
     */
    private static void fillDnsServers(NetworkConfig config){
        try {
            ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                Network net = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    net = connMgr.getActiveNetwork();
                }

                if (net != null) {
                    LinkProperties prop = connMgr.getLinkProperties(net);
                    if (prop != null) {
                        List<InetAddress> dnsList = prop.getDnsServers();
                        if(dnsList!=null){
                            for (int i = 0; i < dnsList.size(); i++) {
                                if (i == 0) {
                                    config.dns1=dnsList.get(i).getHostAddress();
                                }
                                if (i == 1) {
                                    config.dns2=dnsList.get(i).getHostAddress();
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void fillFromGetprop(NetworkConfig config){
        try {
            Runtime runtime=Runtime.getRuntime();
            Process process=runtime.exec("getprop");
            InputStreamReader isr=new InputStreamReader(process.getInputStream());
            BufferedReader br=new BufferedReader(isr);
            String line="";
            while ((line=br.readLine())!=null){
                if(line.startsWith("[net.dns1]")){
                    config.dns1=line.replace("[net.dns1]: [","").replace("]","");
                }
                if(line.startsWith("[net.dns2]")){
                    config.dns2=line.replace("[net.dns2]: [","").replace("]","");
                }
                if(isWifiEnabled()){
                    if(line.startsWith("[dhcp.wlan0.gateway]")){
                        config.gateway=line.replace("[dhcp.wlan0.gateway]: [","").replace("]","");
                    }
                    if(line.startsWith("[dhcp.wlan0.mask]")){
                        config.netmask=line.replace("[dhcp.wlan0.mask]: [","").replace("]","");
                    }
                }else{
                    if(line.startsWith("[net.rmnet0.gw]")){
                        config.gateway=line.replace("[net.rmnet0.gw]: [","").replace("]","");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected.
     */
    public static boolean isWifiEnabled(){
        WifiManager wifiManager=(WifiManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }


    /**
     * Returns {ssid, level, mac} only when DeviceUtils.isWifiConnected returns "0"; otherwise it
     * returns three empty strings. It also returns three empty strings when the manager or the
     * connection info is null. The level divides the RSSI into
     * AnalyticsConstants.SIGNAL_LEVEL_COUNT buckets, so it ranges from 0 to that count minus 1.
     */
    public static String[] getWifiInfo(Context context){
        String ssid;
        String rssi;
        String mac;
        if("0".equals(DeviceUtils.isWifiConnected(context))){
            WifiManager wm=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wm==null){
                return new String[]{"","",""};
            }
            WifiInfo wifiInfo=wm.getConnectionInfo();
            if(wifiInfo==null){
                return new String[]{"","",""};
            }
            ssid=wifiInfo.getSSID();
            rssi=Integer.toString(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), com.ralreno.analytics.AnalyticsConstants.SIGNAL_LEVEL_COUNT));
            mac=wifiInfo.getMacAddress();
        }else{
            return new String[]{"","",""};
        }
        return new String[]{ssid,rssi,mac};
    }







    /**
     * True only while there is no ringing or active call.
     */
    public boolean isCallIdle() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    //判断sim卡是否可用
    private static boolean isSimReady(Context context) {
        // Only an absent or unknown SIM counts as not ready. Any other state, such as PIN
        // required, returns true. A Throwable is logged and returns false.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    //判断数据是否开启
    private static boolean isMobileDataEnabled(Context context) {
        // Calls the non-public getMobileDataEnabled method through reflection. Any exception,
        // including a missing method, is printed and returns false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a fresh instance per call; true when the active network uses a mobile, Wi-Fi or
     * Ethernet transport.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkUtil networkUtil = new NetworkUtil(context);

        return networkUtil.isMobileConnected() || networkUtil.isWifiConnected() || networkUtil.isEthernetConnected();
    }

    /**
     * Returns every resolved address as text, in the resolver's order. Returns null when the host
     * cannot be resolved.
     */
    public static String[] resolveHost(String host) {
        try {
            String[] addrs = null;
            InetAddress[] ias = InetAddress.getAllByName(host);
            if (ias != null && ias.length > 0) {
                addrs = new String[ias.length];
                for (int i = 0; i < ias.length; i++) {
                    addrs[i] = ias[i].getHostAddress();
                }
            }
            return addrs;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }
}

package at.chaos.wellnesmanagement.utility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts of this device.
 */
public class NetworkUtility {
    public static final String TAG = NetworkUtility.class.getSimpleName();

    /**
     * The first IPv4 address of this device that is not a loopback address, or "-" when there is
     * none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e, "getIpAddress", TAG);
        }
        return "-";
    }
}

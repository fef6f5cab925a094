/*
 * OkHttp Dns implementation that resolves through the system resolver and keeps only the IPv4
 * addresses, in the resolver's order.
 */
package se.valnovia.golf.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class Ipv4Dns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // An UnknownHostException from the system lookup passes straight to the caller. A host
        // with only IPv6 addresses gives an empty list rather than an exception.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> ipv4addresses = new ArrayList<>();

        for(InetAddress address : addresses){
            if(address instanceof Inet4Address){
            ipv4addresses.add(address);
            }
        }

        return ipv4addresses;
    }
}

/*
 * Resolves a host name to one IPv4 address string by checking an in-memory cache first, then an
 * HTTPDNS server over HTTP, then the system resolver. Cached answers are keyed by the current
 * network identity joined with the domain, so switching networks looks up a different set of
 * entries. Each entry expires after its TTL and is filtered for expiry, private ranges, loopback
 * and malformed or repeated-octet addresses before use. HTTPDNS requests for one domain are
 * serialised by a per-domain lock, so a thread that had to wait re-reads the cache before going to
 * the network. Cache reads and writes share one monitor object.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.dns;

import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadNetworkPolicy;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class DefaultDnsManager implements IDnsManager {

    private static final String TAG = "TKD_DOWN::DefaultDNS";
    /**
     * 2 * 60 * 1000 = 120000 ms; used for system-resolver answers and as the constructor default
     * for every entry, HTTPDNS ones included.
     */
    private static final long DEFAULT_DNS_TTL = 2 * 60 * 1000L; // 缺省的ttl为2分钟
    /**
     * Maps network identity + domain to the entries seen for that pair; created lazily by the
     * first cache update and only touched while holding mLocker.
     */
    private HashMap<String, HashSet<DnsData>> mIPAddressCache = null;
    /**
     * Guards mIPAddressCache and the sets inside it, including the removals done during cache
     * reads.
     */
    private final Object mLocker = new Object();
    /**
     * Shared source for choosing among equally good addresses, so repeated lookups spread across
     * the returned IPs.
     */
    private Random mRandomGen = new Random();
    /**
     * One lock per domain, created on demand by getLockForDomain and kept for the lifetime of this
     * manager.
     */
    private final HashMap<String, ReentrantLock> mTencentDNSLocks = new HashMap<String, ReentrantLock>();
    private static final String IP_V4_PATTERN_STR = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    private static final Pattern IPV4_PATTERN = Pattern.compile(IP_V4_PATTERN_STR, Pattern.CASE_INSENSITIVE);
    private static final String DNS_SERVER_PUBLIC = "http://119.29.29.29/d?dn=";   // Tencent DNS
    /**
     * The setting that points the HTTPDNS query elsewhere (such as a server on this machine): the
     * query URL, to which the domain is appended; DNS_SERVER_PUBLIC when it is unset.
     */
    public static final String DNS_SERVER_PROPERTY = "tkd.httpdns.server";

    private static final String DNS_TYPE_NULL = "NULL";    // NULL 类型
    private static final String DNS_TYPE_TENCENT = "TENCENT";   // Tencent DNS
    private static final String DNS_TYPE_SYS = "SYS";       // OS DNS

    /**
     * Supplies the network identity string that forms the cache-key prefix and detects network
     * changes during a lookup.
     */
    private final IDownloadNetworkPolicy mNetworkPolicy;

    public DefaultDnsManager(IDownloadNetworkPolicy networkPolicy) {
        mNetworkPolicy = networkPolicy;
    }

    /**
     * Returns only the address text of the chosen entry, or null when the cache and both resolvers
     * produce nothing usable.
     */
    @Override
    public String queryDns(String domain) {
        DnsData dnsData = getIPAddressSync(domain);
        return dnsData != null ? dnsData.mIP : null;
    }

    /**
     * 将域名映射成IP。首先，尝试从cache中获取IP，如果cache不存在，则通过多种途径获取IP
     *
     * @param domain
     * @return
     */
    private DnsData getIPAddressSync(String domain) {
        // An empty or null domain never reaches the cache or the network.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        DLogger.d(TAG, "getIPAddressSync, from cache, domain=" + domain);

        // 尝试从cache中获取域名对应的IP信息
        DnsData dnsData = getIPAddressFromCache(domain);
        // A cache hit is already expiry- and validity-filtered by getIPAddressFromCache, so it is
        // returned without further checks.
        if (dnsData != null) {
            DLogger.d(TAG, "getIPAddressSync, from cache SUCC, value=" + dnsData);
        } else {
            DLogger.d(TAG, "getIPAddressSync, from cache fail, now get from tencent dns, domain=" + domain);

            // 从Tencent的Httpdns获取数据，注意，该函数属于同步函数
            dnsData = syncGetIPAddessFromTencentDNS(domain);
            if (dnsData != null) {
                DLogger.d(TAG, "getIPAddressSync, from tencent dns SUCC, value=" + dnsData);
            } else {
                // 连Tencent的ip都无法访问到的情况下，通过系统Dns（运营商Dns）去请求ip数据
                DLogger.d(TAG, "getIPAddressSync, from tencent dns fail, now get from sys dns, domain=" + domain);
                // The system resolver is tried only after HTTPDNS returned nothing valid; its
                // result is not cached by getIPAddressFromSystemDNS itself.
                dnsData = getIPAddressFromSystemDNS(domain);
                // Only the single randomly picked system address is cached here, not every address
                // the resolver returned.
                if (isValidateDnsData(dnsData)) {
                    DLogger.d(TAG, "getIPAddressSync, from sys dns SUCC, value=" + dnsData);

                    // 将通过系统dns访问到的ips添加到缓存中
                    updateIPAddressCache(domain, dnsData);
                } else {
                    // Reached when all three sources fail, so callers see null rather than an
                    // expired or private entry.
                    DLogger.d(TAG, "getIPAddressSync, from sys dns fail, all fail, domain=" + domain);
                    // 不能用的dnsData设置成null
                    dnsData = null;
                }
            }
        }

        return dnsData;
    }

    /**
     * 该函数通过Tencent的http服务从ip列表中选择一个ip返回
     *
     * @param domain
     * @return
     */
    private DnsData syncGetIPAddessFromTencentDNS(String domain) {
        // lock对应域名的临界区域
        ReentrantLock domainLock = getLockForDomain(domain);

        // 是否立即获取到lock
        boolean alreadyLocked = domainLock.tryLock();

        // tryLock tells apart the first thread for a domain from threads that queue behind it; the
        // latter block here until the holder finishes.
        if (!alreadyLocked) {
            DLogger.d(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " is already Locked, wait");
            domainLock.lock();// 同步等待lock
        }
        try {
            DLogger.d(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " acuqired, begin get ips");
            DnsData dnsData = null;

            // 如果等待后才获取到lock，则说明其他线程请求完dns后，又释放lock了，那么可以直接从cache中获取，这样就可以避免再去网络请求dns
            if (!alreadyLocked) {
                // A waiting thread usually finds the entries just stored by the previous holder,
                // avoiding a second HTTP request for the same domain.
                dnsData = getIPAddressFromCache(domain);
                if (!isValidateDnsData(dnsData)) {
                    DLogger.d(TAG, "syncGetIPAddessFromTencentDNS, from cache faile, domain=" + domain);
                    dnsData = null;
                }
            }

            // 如果缓存无效，则从网络获取数据
            if (dnsData == null) {
                DLogger.d(TAG, "syncGetIPAddessFromTencentDNS, dnsData cache not valid, begin real get");

                // 从Tencent DNS获取ip列表
                ArrayList<DnsData> data = getIPAddressFromTencentDnsServer(domain);
                // An empty list means the request failed, the network changed mid-request, or no
                // part of the reply was a usable address.
                if (data.size() > 0) {
                    // 随机选择一个ip
                    dnsData = data.get(mRandomGen.nextInt(data.size()));

                    // Expiry, private and loopback checks apply here; if the random pick fails
                    // them the result is null and nothing is cached.
                    if (isValidateDnsData(dnsData)) {
                        DLogger.d(TAG, "syncGetIPAddessFromTencentDNS, begin update current cache, value=" + dnsData);

                        // 直接将data更新到ip列表中
                        updateIPAddressCache(domain, data);
                    } else {
                        dnsData = null;
                    }
                }
            }
            return dnsData;
        } finally {
            // Released in finally so an exception in the lookup cannot leave other threads for
            // this domain blocked forever.
            domainLock.unlock();// 释放锁
        }
    }

    /**
     * Synchronized on this instance so two threads asking for the same new domain end up sharing
     * one lock object.
     */
    private synchronized ReentrantLock getLockForDomain(String domain) {
        ReentrantLock lock = mTencentDNSLocks.get(domain);
        if (lock == null) {
            lock = new ReentrantLock();
            mTencentDNSLocks.put(domain, lock);
        }
        return lock;
    }

    /**
     * 从internal cache获取域名对应的ip信息
     *
     * @param domain
     * @return
     */
    DnsData getIPAddressFromCache(String domain) {
        // The network identity is read outside mLocker; the key is just identity + domain
        // concatenated.
        String currentNetInfo = getCurrentNetInfo();
        String cacheKey = currentNetInfo + domain;
        DnsData result = null;

        // The whole read runs under mLocker because it also removes stale entries from the shared
        // set.
        synchronized (mLocker) {
            if (mIPAddressCache == null) {
                DLogger.d(TAG, "getIPAddressFromCache : mIPAddressCache = null, return");
                return result;
            }

            DLogger.d(TAG, "getIPAddressFromCache BEGINS check dns: cacheKey = " + cacheKey);

            // 如果根据cacheKey在ip缓存中找不到相关项，则返回
            HashSet<DnsData> dnsDatas = mIPAddressCache.get(cacheKey);
            String ips = "current cacheKey=" + cacheKey + ": ";

            // No entry for this network and domain means a miss, which sends the caller on to
            // HTTPDNS.
            if (dnsDatas == null) {
                return result;
            }

            // Invalid or expired entries are pruned in place while iterating, so the cache shrinks
            // as it is read; a set emptied this way stays in the map.
            Iterator<DnsData> iter = dnsDatas.iterator();
            while (iter.hasNext()) {
                DnsData item = iter.next();

                // 检查ip值的合法性
                if (!isValidateDnsData(item)) {// 过期了的ip就删除
                    DLogger.d(TAG, "getIPAddressFromCache, " + item + ", is out of date, remove it");
                    iter.remove();
                    continue;
                }

                ips += item.mIP + ": " + item.mFailTimes + "; ";
            }
            DLogger.d(TAG, "getIPAddressFromCache, " + ips);

            // 从ip列表中选择失败次数最少的一个返回
            Object[] values = dnsDatas.toArray();

            int valuesCount = values != null ? values.length : 0;
            // If every entry was pruned the array is empty and null is returned as a miss.
            if (valuesCount > 0) {
                result = findLeastFailed(values);
                DLogger.d(TAG, "getIPAddressFromCache, OK " + " key=" + cacheKey + ", value=" + result);
                return result;
            }
        }
        return result;
    }

    /**
     * Picks the entry with the lowest mFailTimes, choosing at random among ties; for fail counts
     * [2, 0, 0] the minimum is 0 and one of the last two is returned with equal odds.
     */
    private DnsData findLeastFailed(Object[] values) {
        if (values == null || values.length == 0) {
            return null;
        }

        DnsData leastFailed = (DnsData) values[0];

        // First pass finds the minimum fail count; the first-seen entry wins until a strictly
        // lower count appears.
        for (int i = 0; i < values.length; i++) {
            if (((DnsData) values[i]).mFailTimes < leastFailed.mFailTimes) {
                leastFailed = (DnsData) values[i];
            }
        }

        List<DnsData> sameFailTimesList = new ArrayList<DnsData>();

        // Second pass gathers every entry sharing that minimum, including leastFailed itself.
        for (int i = 0; i < values.length; i++) {
            if (((DnsData) values[i]).mFailTimes == leastFailed.mFailTimes) {
                sameFailTimesList.add((DnsData) values[i]);
            }
        }

        int sameFailTimesCount = sameFailTimesList.size();
        // With one candidate no random draw is needed.
        if (sameFailTimesCount <= 1) {
            return leastFailed;
        }

        leastFailed = sameFailTimesList.get(mRandomGen.nextInt(sameFailTimesCount));
        return leastFailed;
    }

    /**
     * 更新internal cache
     *
     * @param domain
     * @param dnsData
     */
    void updateIPAddressCache(String domain, DnsData dnsData) {
        // Wraps one entry so single results take the same keying and validation path as HTTPDNS
        // lists.
        ArrayList<DnsData> tmpList = new ArrayList<DnsData>();
        tmpList.add(dnsData);
        updateIPAddressCache(domain, tmpList);
    }

    /**
     * 更新cache
     *
     * @param domain
     * @param dnsDatas
     */
    private void updateIPAddressCache(String domain, ArrayList<DnsData> dnsDatas) {
        // Null or empty input and an empty domain leave the cache untouched.
        if (dnsDatas == null || dnsDatas.isEmpty() || TextUtils.isEmpty(domain)) {
            DLogger.d(TAG, "updateIPAddressCache: data is null or empty, ignore");
            return;
        }

        // The key uses the network identity stored on the first entry that has one, not the
        // identity at the time of this call.
        String currentNetInfo = "";
        for (int i = 0; i < dnsDatas.size(); ++i) {
            DnsData item = dnsDatas.get(i);
            if (null != item && !TextUtils.isEmpty(item.mNetworkInfo)) {
                currentNetInfo = item.mNetworkInfo;
                break;
            }

        }

        //直接忽略该IP,网络可能出现问题
        if (TextUtils.isEmpty(currentNetInfo)) {
            DLogger.d(TAG, "updateIPAddressCache: no available network info, ignore");
            return;
        }


        // Without a network identity there is no key to store under, so such data is dropped.
        String cacheKey = currentNetInfo + domain;
        DLogger.d(TAG, "updateIPAddressCache: cacheKey = " + cacheKey);

        // Creating the map, creating a set and adding to it all happen in one critical section so
        // concurrent updates cannot lose sets.
        synchronized (mLocker) {
            if (mIPAddressCache == null) {
                mIPAddressCache = new HashMap<String, HashSet<DnsData>>();
            }

            // Entries accumulate per key across updates; equality is by IP and domain, so an
            // address already present is not replaced and keeps its earlier refresh time.
            HashSet<DnsData> ips = mIPAddressCache.get(cacheKey);
            if (ips == null) {
                ips = new HashSet<DnsData>();

                // 更新cache的hashtable
                mIPAddressCache.put(cacheKey, ips);
            }
            try {
                for (int i = 0; i < dnsDatas.size(); ++i) {
                    DnsData item = dnsDatas.get(i);
                    // Only valid entries are stored, and each as a copy, so later changes to the
                    // caller's objects do not reach the cache.
                    if (isValidateDnsData(item)) {
                        DnsData clone = item.clone();
                        ips.add(clone);
                        DLogger.d(TAG, "updateIPAddressCache, " + "key=" + cacheKey + ", data=" + clone + ", curr ip size=" + ips.size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 从系统的Dns获取ip列表，并返回其中随机的一个
     *
     * @param domain
     * @return
     */
    DnsData getIPAddressFromSystemDNS(String domain) {
        // Collects usable IPv4 results; any failure below leaves it empty and the method returns
        // null.
        ArrayList<DnsData> dnsDatas = new ArrayList<DnsData>();

        try {
            String currentNetInfo = getCurrentNetInfo();

            DLogger.d(TAG, "getIPAddressFromSystemDNS, domain=" + domain);

            // 从系统的Dns获取ips，所以有可能会失败，如果失败则返回null
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            // getAllByName signals lookup failure by throwing, which the catch below absorbs.
            if (addresses == null) {
                return null;
            }

            // The network identity is compared before and after the blocking lookup; a change
            // means the answers belong to the old network and are discarded.
            if (!DownloadUtils.isStringEqual(currentNetInfo, getCurrentNetInfo())) {
                DLogger.d(TAG, "network has changed, before = " + currentNetInfo + ", ignore these ips");
                return null;
            }

            for (int i = 0; i < addresses.length; ++i) {// 将ips填充进list中
                InetAddress addr = addresses[i];
                // A null element aborts the whole lookup instead of skipping that element.
                if (addr == null) {
                    return null;
                }

                // IPv6 addresses are logged and skipped; only IPv4 results become entries.
                if (addr instanceof Inet6Address) {
                    DLogger.d(TAG, "updateIPAddressCache, is ipv6, value=" + addr.getHostAddress());
                } else {
                    String ip = addr.getHostAddress();
                    if (!isValidateIP(ip)) {
                        continue;
                    }

                    DnsData data = new DnsData();
                    data.mDomain = domain;
                    data.mIP = ip;
                    data.mRefreshTime = System.currentTimeMillis();
                    data.mType = DNS_TYPE_SYS;
                    // System answers get the fixed 120000 ms TTL, so they expire two minutes after
                    // mRefreshTime.
                    data.mTTL = DEFAULT_DNS_TTL;
                    data.mNetworkInfo = currentNetInfo;

                    DLogger.d(TAG, "updateIPAddressCache, is ipv4, value=" + data);

                    dnsDatas.add(data);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 在获取到ip列表后，随机抽取一个返回
        if (!dnsDatas.isEmpty()) {
            // A uniform random pick over the IPv4 results spreads load; with three addresses each
            // has a one-in-three chance.
            int randIndex = mRandomGen.nextInt(dnsDatas.size());
            DLogger.d(TAG, "getIPAddressFromSystemDNS, finally return ip = " + dnsDatas.get(randIndex).mIP + ", domain=" + domain);
            return dnsDatas.get(randIndex);
        }
        return null;
    }

    /**
     * 从Tencent DnsServer获取ip列表
     *
     * @param domain
     * @return
     */
    private ArrayList<DnsData> getIPAddressFromTencentDnsServer(String domain) {
        ArrayList<DnsData> dnsDatas = new ArrayList<DnsData>();

        DLogger.d(TAG, "getIPAddressFromTencentDnsServer, domain=" + domain);
        // 根据tencent dns server的格式封装域名
        String url = System.getProperty(DNS_SERVER_PROPERTY, DNS_SERVER_PUBLIC) + domain;
        String html = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // Identity is captured before the request so a network switch during the HTTP round
            // trip can be detected.
            String currentNetInfo = getCurrentNetInfo();
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestProperty("User-Agent", "Tencent QQBrowser X5");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Connect and read are each capped at 5000 ms, bounding how long a thread holds the
            // per-domain lock.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // Redirects are not followed and caching is off, so only a direct fresh reply from the
            // configured server is parsed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.connect();
            inputStream = connection.getInputStream();
            byte[] byteResponse = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            int nBytesRead = 0;
            // Reads the whole body in 4096-byte chunks until end of stream.
            while ((nBytesRead = inputStream.read(byteResponse, 0, 4096)) != -1) {
                byteArrayOutputStream.write(byteResponse, 0, nBytesRead);
            }
            // The body is decoded as UTF-8 before being split into addresses.
            html = new String(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.size(), "UTF-8");

            // Returns the still-empty list when the network changed, so the caller treats it as a
            // failure and falls back.
            if (!DownloadUtils.isStringEqual(currentNetInfo, getCurrentNetInfo())) {
                DLogger.d(TAG, "network has changed, before = " + currentNetInfo + ", ignore these ips");
                return dnsDatas;
            }

            // dns服务返回的ip列表以;分隔
            String[] ips = html.split(";");

            // 将每个IP作为一个返回值生成DnsData放入dnsDatas list中
            for (int i = 0; i < ips.length; ++i) {
                // Each ';'-separated piece is kept only if it is a well-formed IPv4 address
                // without four equal octets; a reply "a;b" yields at most two entries.
                if (!isValidateIP(ips[i])) {
                    continue;
                }

                DnsData data = new DnsData();
                data.mDomain = domain;
                data.mIP = ips[i];
                // All entries from one reply share nearly the same refresh time and the default
                // TTL from the constructor.
                data.mRefreshTime = System.currentTimeMillis();
                data.mType = DNS_TYPE_TENCENT;
                data.mNetworkInfo = currentNetInfo;
                dnsDatas.add(data);

                DLogger.d(TAG, "getIPAddressFromTencentDnsServer, ok, domain=" + domain + ", value=" + data);
            }
        } catch (Throwable t) {
            // Any failure, including timeouts or a non-success status raising from getInputStream,
            // leaves the list as filled so far, normally empty.
            DLogger.d(TAG, "getIPAddressFromTencentDnsServer, Failed error = " + t.getMessage());
            t.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Streams and the connection are already closed in finally, so only the parsed list is
        // handed back.
        return dnsDatas;
    }

    /**
     * An entry is usable only if it exists, has not expired and holds a public, non-loopback,
     * well-formed IPv4 address.
     */
    boolean isValidateDnsData(DnsData data) {
        if (data == null) {// data不为null
            return false;
        }

        if (data.isExpired()) {// 且未过期
            return false;
        }
        // Private ranges and loopback are excluded here but not in isValidateIP, so such answers
        // are parsed but never cached or returned.
        return isValidateIP(data.mIP) && !isPrivateAddress(data.mIP) && !isLoopbackAddress(data.mIP);
    }

    private boolean isValidateIP(String ip) {
        return isValidateIPv4Address(ip) && !isWeirdIP(ip);
    }

    /**
     * 对于ip类型:1.1.1.1, 2.2.2.2 之类, 那么为了减少之后的请求时间这样的ip直接过滤
     */
    private boolean isWeirdIP(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return true;
        }

        final String splitor = "\\.";
        String[] parts = ip.split(splitor);

        if (parts == null || parts.length != 4) {
            return true;
        }

        // Compares each octet with the previous one; the first differing pair returns false, so
        // only four identical octets reach the final true.
        for (int i = 0, lastIndex = 0; i < parts.length; lastIndex = i++) {
            if (!DownloadUtils.isStringEqual(parts[i], parts[lastIndex])) {
                return false;
            }
        }

        return true;
    }

    /**
     * 该方法判断是否为私有地址
     */
    private boolean isPrivateAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        final String splitor = "\\.";
        String[] parts = ip.split(splitor);

        if (parts == null || parts.length != 4) {
            return false;
        }

        // Any non-numeric part makes the address count as not private.
        int[] ipIntValue = new int[]{0, 0, 0, 0};
        for (int i = 0; i < 4; ++i) {
            try {
                ipIntValue[i] = Integer.valueOf(parts[i]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // 1. 10.0.0.0~10.255.255.255
        if (ipIntValue[0] == 10) {
            return true;
        }

        // 2. 172.16.0.0~172.31.255.255
        if (ipIntValue[0] == 172) {
            if (16 <= ipIntValue[1] && ipIntValue[1] <= 31) {
                return true;
            }
        }

        // 3. 192.168.0.0~192.168.255.255
        if (ipIntValue[0] == 192) {
            if (ipIntValue[1] == 168) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否是回环地址
     */
    private boolean isLoopbackAddress(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        if (ip.contains("127.0.0.1")) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否是IPV4合法地址
     */
    private boolean isValidateIPv4Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        try {
            // matches() requires the whole string to fit the pattern, so trailing text such as a
            // port fails.
            return IPV4_PATTERN.matcher(ip).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Inner class so the defaults can use the outer constants; one resolved address with its age,
     * source, network identity and failure count.
     */
    public class DnsData {
        String mDomain;    // 域名名字
        String mIP;        // 域名的IP地址
        long mRefreshTime; // 刷新时间
        long mTTL;         // Time to live（存活时间）
        String mType;
        String mNetworkInfo;
        int mFailTimes;

        DnsData() {
            // Defaults give every new entry a 120000 ms lifetime, an unknown source type, an empty
            // network identity and zero failures.
            mTTL = DEFAULT_DNS_TTL;
            mType = DNS_TYPE_NULL;
            mNetworkInfo = "";
            mFailTimes = 0;
        }

        boolean isExpired() {    // 过期判定
            // Expires once now reaches mRefreshTime + mTTL; refreshed at time T with the default
            // TTL it is expired from T + 120000 ms onward.
            return System.currentTimeMillis() >= mRefreshTime + mTTL;
        }

        @Override
        public String toString() {
            return "[domain=" + this.mDomain + ", ip=" + this.mIP + ", TTL=" + this.mTTL + ", expired=" + this.isExpired() + ", type=" + mType + ", netInfo=" + mNetworkInfo + ", failTimes=" + this.mFailTimes + "]";
        }

        @Override
        public DnsData clone() {
            // Copies every field except mFailTimes, which starts at zero from the constructor.
            DnsData data = new DnsData();
            data.mDomain = this.mDomain;
            data.mIP = this.mIP;
            data.mRefreshTime = this.mRefreshTime;
            data.mTTL = this.mTTL;
            data.mType = this.mType;
            data.mNetworkInfo = this.mNetworkInfo;
            return data;
        }

        @Override
        public boolean equals(Object obj) {
            // Identity is IP plus domain only, so one cache set holds each address once regardless
            // of type, TTL or refresh time.
            if (obj instanceof DnsData) {
                DnsData data = (DnsData) obj;
                return DownloadUtils.isStringEqual(this.mIP, data.mIP) && DownloadUtils.isStringEqual(this.mDomain, data.mDomain);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Matches equals: null and empty strings both hash to 0, so equal entries always share
            // a hash.
            return (TextUtils.isEmpty(this.mIP) ? 0 : this.mIP.hashCode()) ^ (TextUtils.isEmpty(this.mDomain) ? 0 : this.mDomain.hashCode());
        }
    }

    /**
     * Same identity string is used for cache keys and for the before/after network-change checks.
     */
    private String getCurrentNetInfo() {
        return mNetworkPolicy.getNetworkIdentify();
    }
}

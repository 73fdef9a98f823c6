/*
 * Contract for resolving a host name to one IP string.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.dns;

import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;

@NotProguard
public interface IDnsManager {

    String queryDns(String host);

}

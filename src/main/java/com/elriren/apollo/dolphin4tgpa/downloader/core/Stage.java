/*
 * Integer codes 0, 1 and 2 for a download's stage: normal, HTTP DNS or retry URL.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

interface Stage {
    int STAGE_NORMAL = 0;
    int STAGE_HTTP_DNS = 1;
    int STAGE_RETRY_URL = 2;
}

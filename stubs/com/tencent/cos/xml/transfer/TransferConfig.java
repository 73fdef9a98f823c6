/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): how the transfer manager splits its
 * work; this stand-in sends each file whole, so there is nothing to set.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}

/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): a request's result.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
}

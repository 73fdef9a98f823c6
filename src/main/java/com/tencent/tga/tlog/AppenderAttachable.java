/*
 * Contract for objects holding Appender instances: add one, enumerate all, test membership, or
 * clear them.
 */
package com.tencent.tga.tlog;

import com.tencent.tga.tlog.appender.Appender;

import java.util.Enumeration;

public interface AppenderAttachable {

    void addAppender(Appender appender);

    Enumeration<Appender> getAllAppenders();

    boolean isAttached(Appender appender);

    void removeAllAppenders();
}

/*
 * Stand-in for the Douyin open SDK's ticket store. The SDK asks the host's ticket service
 * (OpenHostTicketService) for a client or access code; Douyin's ticket server, which would turn
 * that code into a ticket, is not here, so an access code itself is kept as the ticket, per client
 * key and Douyin user, for the life of the process.
 */
package com.bytedance.sdk.open.aweme.openticket.impl;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DouYinTicketApiImpl implements DouYinTicketApi {
    private static final Map<String, AccessTicketData> sAccessTickets = new ConcurrentHashMap<>();

    private final OpenHostTicketService hostTicketService;

    public DouYinTicketApiImpl(OpenHostTicketService hostTicketService) {
        this.hostTicketService = hostTicketService;
    }

    private static String key(String clientKey, String openId) {
        return clientKey + "/" + openId;
    }

    /** The access ticket stored for this Douyin user, as the profile API reads it. */
    public static AccessTicketData find(String clientKey, String openId) {
        return sAccessTickets.get(key(clientKey, openId));
    }

    @Override
    public AccessTicketData getAccessTicket(String clientKey, String openId) {
        return find(clientKey, openId);
    }

    @Override
    public void removeAccessTicket(String clientKey, String openId) {
        sAccessTickets.remove(key(clientKey, openId));
    }

    @Override
    public void tryUpdateAccessTicket(final String clientKey, final String openId, final OpenCallback<AccessTicketData> callback) {
        hostTicketService.requestAccessCode(clientKey, openId, new OpenCallback<String>() {
            @Override
            public void onSuccess(String accessCode) {
                AccessTicketData data = new AccessTicketData(openId, accessCode);
                sAccessTickets.put(key(clientKey, openId), data);
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    /** No API of this stand-in reads the app's own ticket, so the client code is only handed on. */
    @Override
    public void tryUpdateClientTicket(String clientKey, OpenCallback<String> callback) {
        hostTicketService.requestClientCode(clientKey, callback);
    }
}

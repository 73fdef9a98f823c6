package com.tencent.igame.priority.sdk.common.task;

/**
 * Base of the SDK's code tables (IGamePriorityRetFlag, IGamePriorityType). The SDK-internal codes
 * are used as plain numbers: 17 cache valid, 18 too frequent, 32/33 retries used up, 34 network
 * error, 35 no address, 36 JSON error, 37 decrypt error, 48 no context, 49 no listener, 50 no
 * Wi-Fi / empty IP list, 51 no candidate IP, 53 merchant info error, 64 cancelled, 153 unknown.
 */
public class ErrorCodes {
}

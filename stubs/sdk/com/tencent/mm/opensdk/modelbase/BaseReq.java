package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK's BaseReq: the common part of a request the app sends to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}

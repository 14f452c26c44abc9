package com.share.util;

import com.util.MObjectNetWorkUtil.OnDataLoadEndListener;

/**
 * Hands the listener only the reply to the newest request made through next(); a reply to an earlier
 * one, which a later request (or drop()) replaced, is dropped.
 */
public class LatestRequest {

    private final OnDataLoadEndListener mListener;
    private int request = 0;

    public LatestRequest(OnDataLoadEndListener listener) {
        mListener = listener;
    }

    public OnDataLoadEndListener next() {
        final int r = ++request;
        return new OnDataLoadEndListener() {
            @Override
            public void onEnd(Object object) {
                if (r == request) {
                    mListener.onEnd(object);
                }
            }
        };
    }

    public void drop() {
        request++;
    }
}

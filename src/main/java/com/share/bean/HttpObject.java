/*
 * Generic serializable wrapper that pairs a payload of type T with an int state and a tip text. It
 * has accessors only. Serialization succeeds only when the actual payload object is itself
 * serializable.
 */
package com.share.bean;

import java.io.Serializable;

public class HttpObject<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mState;
    private String mTip;
    /**
     * Null until setmObj is called, and T is not limited to Serializable types.
     */
    private T mObj;

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public String getmTip() {
        return mTip;
    }

    public void setmTip(String mTip) {
        this.mTip = mTip;
    }

    public T getmObj() {
        return mObj;
    }

    public void setmObj(T mObj) {
        this.mObj = mObj;
    }
}

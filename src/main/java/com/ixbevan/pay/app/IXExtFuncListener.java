package com.ixbevan.pay.app;

/** Handed to extFunc; no function number of this channel answers through it. */
public interface IXExtFuncListener {
}

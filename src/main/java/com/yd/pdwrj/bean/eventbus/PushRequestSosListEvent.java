package com.yd.pdwrj.bean.eventbus;

/**
 * An SOS or safe message arrived, so an SOS list should reload.
 */
public class PushRequestSosListEvent {
}

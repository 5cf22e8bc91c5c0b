package com.renvitec.digital.disqusapi;

import android.os.Handler;
import android.os.Message;

/**
 * DEBUG is a constant false here. sendError only prints the stack trace.
 */
public class DebugHandler extends Handler
{
    private static DebugHandler self;

    public static final boolean DEBUG = false;

    /**
     * Private, so that instances are only created inside this class.
     */
    private DebugHandler()
    {
        // Every instance replaces the static reference, so the newest one wins.
        self = this;
    }

    private static void init()
    {
        self = new DebugHandler();
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Nothing to do.
    }

    public static void sendError(Exception e)
    {
        e.printStackTrace();
    }
}

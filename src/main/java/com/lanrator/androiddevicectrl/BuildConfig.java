package com.lanrator.androiddevicectrl;

/** Auto-generated: DO NOT EDIT */

public final class BuildConfig
{
    public final static boolean DEBUG = false;
}

package com.quarotro.reboot;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.pelmetro.li;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

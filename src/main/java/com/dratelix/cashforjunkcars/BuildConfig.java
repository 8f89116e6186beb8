package com.dratelix.cashforjunkcars;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

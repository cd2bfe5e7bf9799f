package net.zentara.hanoipuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

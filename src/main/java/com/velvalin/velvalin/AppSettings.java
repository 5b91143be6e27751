/*
 * Process-wide static settings that activities read and flip directly; nothing here stores them or
 * guards against concurrent access.
 */
package com.velvalin.velvalin;

public class AppSettings
{
    public static String query;
    public static String resultLimit;
    public static boolean adsEnabled;
    public static boolean torNavigation;
    public static boolean offlineBrowsing;
    public static boolean extendedMode;
    public static boolean connectionOk;
    public static boolean browserEnabled;
    public static boolean tor2webEnabled;
}

/*
 * Formats seconds as zero-padded minutes and seconds, so 125 gives 02:05.
 */
package dev.telsaro;

import java.util.Locale;

public final class RunTime {
    private RunTime() {}
    public static String format(int seconds) { return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60); }
}

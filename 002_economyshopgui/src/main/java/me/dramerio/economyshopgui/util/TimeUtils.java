package me.dramerio.economyshopgui.util;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

    private static final Pattern CLOCK = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})");
    private static final Pattern UNITS = Pattern.compile("(\\d+)([dhms])");

    /**
     * A duration in milliseconds, written as "HH:mm:ss" (e.g. "01:30:00") or in units (e.g.
     * "5d 12h 30m 10s").
     */
    public static long getTime(String time) throws ParseException {
        String s = time.trim();
        Matcher clock = CLOCK.matcher(s);
        if (clock.matches())
            return ((Long.parseLong(clock.group(1)) * 60 + Long.parseLong(clock.group(2))) * 60 + Long.parseLong(clock.group(3))) * 1000L;
        String rest = s.replace(" ", "");
        Matcher units = UNITS.matcher(rest);
        long ms = 0;
        int end = 0;
        while (units.find() && units.start() == end) {
            long n = Long.parseLong(units.group(1));
            ms += n * (units.group(2).equals("d") ? 86_400_000L : units.group(2).equals("h") ? 3_600_000L : units.group(2).equals("m") ? 60_000L : 1000L);
            end = units.end();
        }
        if (end == 0 || end != rest.length()) throw new ParseException("Invalid time '" + time + "'", end);
        return ms;
    }

    /**
     * A duration written in days, hours, minutes and seconds, e.g. "1h 5m 3s"; "0s" when it is
     * over.
     */
    public static String getReadableTime(long ms) {
        long s = Math.max(0, ms / 1000);
        StringBuilder time = new StringBuilder();
        if (s >= 86400) time.append(s / 86400).append("d ");
        if (s >= 3600) time.append(s / 3600 % 24).append("h ");
        if (s >= 60) time.append(s / 60 % 60).append("m ");
        return time.append(s % 60).append('s').toString();
    }
}

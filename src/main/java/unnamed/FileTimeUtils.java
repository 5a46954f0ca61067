/*
 * Converts between Windows FILETIME tick counts and Date or FileTime values. Each conversion
 * shifts by the fixed 1601-to-1970 offset and scales by the tick constants set in the static
 * block.
 */
package unnamed;

import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Conversions between Windows FILETIME ticks (100 ns units since 1601-01-01) and Java time types.
 * -116444736000000000L is the 1601 to 1970 offset in 100 ns units, negated.
 */
public abstract class FileTimeUtils {
   public static final int NONE_FLAG;
   public static final long UNITS_PER_SECOND;
   public static final long UNITS_PER_MILLISECOND;

   static {
      NONE_FLAG = 0;
      Instant epoch = Instant.EPOCH;
      MediaUtils.epochFileTime();
      // 10^9 ns / 100 gives 10,000,000 ticks per second, and the next line likewise gives 10,000
      // per millisecond.
      UNITS_PER_SECOND = TimeUnit.SECONDS.toNanos(1L) / 100L;
      UNITS_PER_MILLISECOND = TimeUnit.MILLISECONDS.toNanos(1L) / 100L;
   }

   public static Date fileTimeToDate(FileTime fileTime) {
      if (fileTime != null) {
         return new Date(fileTime.toMillis());
      }
      return null;
   }

   /**
    * Example: the Unix epoch, 0 ms, gives 0 - (-116444736000000000) = 116444736000000000 ticks. A
    * null date throws NullPointerException.
    */
   public static long dateToTicks(Date date) {
      long millis = date.getTime();
      long ticks = millis * FileTimeUtils.UNITS_PER_MILLISECOND;
      return Math.subtractExact(ticks, -116444736000000000L);
   }

   public static Date ticksToDate(long ticks) {
      long unixTicks = Math.addExact(ticks, -116444736000000000L);
      // floorDiv rounds toward negative infinity, so pre-1970 ticks land on the earlier
      // millisecond, and sub-millisecond ticks are dropped.
      long millis = Math.floorDiv(unixTicks, FileTimeUtils.UNITS_PER_MILLISECOND);
      return new Date(millis);
   }

   public static long fileTimeToTicks(FileTime fileTime) {
      Instant instant = fileTime.toInstant();
      long second = instant.getEpochSecond();
      long nanos = instant.getNano();
      // Nanoseconds below one 100 ns tick are truncated.
      long ticks = second * FileTimeUtils.UNITS_PER_SECOND + nanos / 100L;
      return Math.subtractExact(ticks, -116444736000000000L);
   }

   public static FileTime ticksToFileTime(long ticks) {
      long unixTicks = Math.addExact(ticks, -116444736000000000L);
      long epochSecond = Math.floorDiv(unixTicks, FileTimeUtils.UNITS_PER_SECOND);
      // floorMod keeps the nanosecond part non-negative, so unixTicks -1 gives second -1 and
      // 999,999,900 ns.
      long nanos = Math.floorMod(unixTicks, FileTimeUtils.UNITS_PER_SECOND) * 100L;
      return FileTime.from(Instant.ofEpochSecond(epochSecond, nanos));
   }
}

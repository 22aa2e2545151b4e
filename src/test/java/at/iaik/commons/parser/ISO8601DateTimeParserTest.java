/*
 * Checks ISO8601DateTimeParser by formatting one fixed instant, 2004-04-12 13:20:05.123, for each
 * Type in several zones and parsing the text back. fieldsOf and expected compute what a parsed
 * value must equal. Only the fields a type carries are kept, and the rest fall back to the epoch
 * date in the source zone. Further tests cover values without a zone, truncated fractions, years
 * before Christ and rejected input.
 */
package at.iaik.commons.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.iaik.commons.parser.ISO8601DateTimeParser.Type;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ISO8601DateTimeParserTest {

  /** The calendar fields each type carries; the others fall back to 1970-01-01 00:00:00.000. */
  private static int[] fieldsOf(Type type) {
    final int y = Calendar.YEAR, mo = Calendar.MONTH, d = Calendar.DAY_OF_MONTH;
    final int[] time = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
    switch (type) {
    case dateTime: return new int[] { y, mo, d, time[0], time[1], time[2], time[3] };
    case time: return time;
    case date: return new int[] { y, mo, d };
    case gYearMonth: return new int[] { y, mo };
    case gMonthDay: return new int[] { mo, d };
    case gDay: return new int[] { d };
    case gMonth: return new int[] { mo };
    // gYear, and any type not listed above, keeps only the year.
    default: return new int[] { y };
    }
  }

  /**
   * Starts from 1970-01-01 00:00:00.000 in the source's zone and copies in the carried fields. For
   * time in GMT-08:00 this gives 1970-01-01 13:20:05.123-08:00, which is 21:20:05.123 UTC.
   */
  private static Date expected(Calendar source, Type type) {
    Calendar cal = new GregorianCalendar(source.getTimeZone());
    // clear drops the current time, so unset fields, milliseconds included, are zero rather than
    // the time of the run.
    cal.clear();
    cal.set(1970, 0, 1);
    for (int field : fieldsOf(type)) {
      cal.set(field, source.get(field));
    }
    return cal.getTime();
  }

  private static Calendar calendar(String zone) {
    Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(zone));
    cal.clear();
    cal.set(2004, Calendar.APRIL, 12, 13, 20, 5);
    cal.set(Calendar.MILLISECOND, 123);
    return cal;
  }

  @Test
  void formatsEachTypeAndParsesItBackWithZuluAndOffsets() throws ParseException {
    assertEquals("2004-04-12T13:20:05.123Z", ISO8601DateTimeParser.toDateTime(calendar("GMT")));
    assertEquals("13:20:05.123-08:00", ISO8601DateTimeParser.toTime(calendar("GMT-08:00")));
    // gMonthDay is written without leading dashes, as "04-12", followed by the zone offset.
    assertEquals("04-12+05:30", ISO8601DateTimeParser.toGMonthDay(calendar("GMT+05:30")));
    for (String zone : new String[] { "GMT", "GMT+05:30", "GMT-08:00" }) {
      Calendar cal = calendar(zone);
      for (Type type : Type.values()) {
        String text = ISO8601DateTimeParser.toType(cal, type);
        assertEquals(expected(cal, type), ISO8601DateTimeParser.parse(text, type), type + " " + text);
      }
    }
  }

  @Test
  void valueWithoutZoneIsUtcOrLocalAsAsked() throws ParseException {
    Calendar cal = calendar("GMT");
    // The raw offset is the default zone's standard offset without daylight saving, e.g. 3600000
    // ms for GMT+01:00.
    int local = TimeZone.getDefault().getRawOffset();
    for (Type type : Type.values()) {
      // The third argument asks for text without a zone designator.
      String text = ISO8601DateTimeParser.toType(cal, type, true);
      Date utc = expected(cal, type);
      // Read as UTC, the zoneless text gives the same instant as the GMT calendar. Read as local
      // time it lies earlier by the local offset: in GMT+01:00, 13:20 local is 12:20 UTC, 3600000
      // ms less.
      assertEquals(utc, ISO8601DateTimeParser.parse(text, true, type), text);
      assertEquals(utc.getTime() - local, ISO8601DateTimeParser.parse(text, false, type).getTime(), text);
    }
  }

  @Test
  void fractionIsTruncatedAndYearsBeforeChristRoundTrip() throws ParseException {
    // Digits beyond milliseconds are cut, not rounded, so .123456 gives 123 ms after the epoch.
    assertEquals(123, ISO8601DateTimeParser.parseTime("00:00:00.123456Z").getTime());
    Calendar bc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    bc.clear();
    // Year 2 BC is written as -0001 because ISO year 0000 is 1 BC.
    bc.set(Calendar.ERA, GregorianCalendar.BC);
    bc.set(Calendar.YEAR, 2);
    assertEquals("-0001Z", ISO8601DateTimeParser.toGYear(bc));
    assertEquals(bc.getTime(), ISO8601DateTimeParser.parseGYear("-0001Z"));
  }

  @Test
  void malformedValuesThrowParseException() {
    // Each value breaks one rule in turn: empty text, lower-case t, hour 24, trailing space,
    // one-digit month, day 32, one-digit hour, offset +15:00, unknown zone letter, empty fraction,
    // month 13, five-digit year, leading dashes, day 00 and one-digit month.
    String[][] cases = { { "dateTime", "" }, { "dateTime", "2004-04-12t13:20:00Z" },
        { "dateTime", "2004-04-12T24:00:00Z" }, { "dateTime", "2004-04-12T13:20:00Z " },
        { "date", "2004-4-12" }, { "date", "2004-04-32" }, { "time", "1:20:00" },
        { "time", "13:20:00+15:00" }, { "time", "13:20:00X" }, { "time", "13:20:00." },
        { "gYearMonth", "2004-13" }, { "gYear", "20041" }, { "gMonthDay", "--04-12" },
        { "gDay", "00" }, { "gMonth", "4" } };
    for (String[] c : cases) {
      assertThrows(ParseException.class, () -> ISO8601DateTimeParser.parse(c[1], Type.valueOf(c[0])), c[1]);
    }
    ParseException none = assertThrows(ParseException.class,
        () -> ISO8601DateTimeParser.parse("noon", Type.dateTime, Type.date, Type.time));
    assertEquals(-1, none.getErrorOffset());
  }

}

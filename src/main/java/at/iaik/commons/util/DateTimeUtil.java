package at.iaik.commons.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import at.iaik.commons.parser.ISO8601DateTimeParser;
import at.iaik.commons.parser.ISO8601DateTimeParser.Type;

/**
 * Formats and parses dates as XML Schema (ISO 8601) text.
 */
public final class DateTimeUtil {

  /**
   * Hidden Constructor.
   */
  private DateTimeUtil() {
    // NOTHING TO DO
  }

  /**
   * @return the date as an xsd:dateTime in the local time zone, e.g. "2004-04-12T13:20:00+02:00".
   */
  public static String formatXMLDateTimeString(Date date) {
    // Uses the JVM's default time zone, so the same instant gives different text on hosts in other
    // zones.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return ISO8601DateTimeParser.toDateTime(cal);
  }

  /**
   * @return the date as an xsd:dateTime in UTC, e.g. "2004-04-12T11:20:00Z".
   */
  public static String formatUTCDateTimeString(Date date) {
    // Same instant as the local form: 13:20+02:00 local is 11:20Z.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal.setTime(date);
    return ISO8601DateTimeParser.toDateTime(cal);
  }

  /**
   * Parses an xsd:dateTime; one without a time zone is taken in the local time zone.
   */
  public static Date parseXMLDateTimeString(String dateTime) throws ParseException {
    // A value without a zone is read in the host's zone, so it can give different instants on
    // different hosts.
    return parseXMLDateTimeString(dateTime, false);
  }

  /**
   * Parses an xsd:dateTime.
   *
   * @param noTimeZoneMeansUTC if true, a value without a time zone is taken in UTC, else in the local
   *          time zone.
   */
  public static Date parseXMLDateTimeString(String dateTime, boolean noTimeZoneMeansUTC) throws ParseException {
    return ISO8601DateTimeParser.parseDateTime(dateTime, noTimeZoneMeansUTC);
  }

  /**
   * Parses an xsd:dateTime or an xsd:date.
   *
   * @return the date, or <code>null</code> if the value is neither.
   */
  public static Date parseDate(String value) {
    try {
      return ISO8601DateTimeParser.parse(value, Type.dateTime, Type.date);
    } catch (ParseException e) {
      // The reason for the failure is dropped; null only tells that the value is neither form.
      return null;
    }
  }

}

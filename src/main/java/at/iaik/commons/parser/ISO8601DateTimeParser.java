package at.iaik.commons.parser;

import iaik.utils.InternalErrorException;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * A parser class to parse Dates following the ISO 8601 Standard.
 */
public class ISO8601DateTimeParser {
	/**
	 * Defaults fill the fields a partial type lacks, so every parsed value lands on a fixed anchor
	 * of 1970-01-01 00:00:00.000 in GMT.
	 */
	private static final int DEFAULT_YEAR = 1970;
	/**
	 * Calendar months are zero-based, so 0 is January.
	 */
	private static final int DEFAULT_MONTH = 0;
	private static final int DEFAULT_DAY = 1;
	private static final int DEFAULT_HOUR = 0;
	private static final int DEFAULT_MINUTE = 0;
	private static final int DEFAULT_SECOND = 0;
	private static final int DEFAULT_MILLISECOND = 0;

	/**
	 * Enumeration with the different types.
	 */
	public enum Type {
		/**
		 * A date and a time.
		 */
		dateTime,
		/**
		 * A time.
		 */
		time,
		/**
		 * A date.
		 */
		date,
		/**
		 * A year and a numeric month.
		 */
		gYearMonth,
		/**
		 * A day and a numeric month.
		 */
		gMonthDay,
		/**
		 * A day.
		 */
		gDay,
		/**
		 * A month.
		 */
		gMonth,
		/**
		 * A year.
		 */
		gYear
	}

	/**
	 * Reads exactly digits characters at curPos as a decimal int. It throws ParseException if the
	 * string is too short or any of them is not a digit, so Integer.parseInt never sees a sign or
	 * letter.
	 */
	private static int parseInt(String str, int curPos, int digits,
			String errorText) throws ParseException {
		ensureDigits(str, curPos, digits, errorText);
		return Integer.parseInt(str.substring(curPos, curPos + digits));
	}

	/**
	 * Calendar reports BC years counting upward from 1. Subtracting one gives the signed year, so
	 * 2 BC prints as "-0001". This is the inverse of the parsers, where the lenient
	 * GregorianCalendar takes year -1 as 2 BC.
	 */
	private static String toYear(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		String sign = "";
		if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
			year--;
			sign = "-";
		}
		// Pads to at least four digits (45 becomes "0045"). Years with more digits are printed
		// unshortened.
		String paddedYear = StringUtils.leftPad(String.valueOf(year), 4, '0');
		return sign + paddedYear;
	}

	private static String toMonth(Calendar cal) {
		return StringUtils.leftPad(String.valueOf(cal.get(Calendar.MONTH) + 1),
				2, '0');
	}

	private static String toDay(Calendar cal) {
		return StringUtils.leftPad(
				String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2, '0');
	}

	private static String toHour(Calendar cal) {
		return StringUtils.leftPad(
				String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2, '0');
	}

	private static String toMinute(Calendar cal) {
		return StringUtils.leftPad(String.valueOf(cal.get(Calendar.MINUTE)), 2,
				'0');
	}

	private static String toSecond(Calendar cal) {
		return StringUtils.leftPad(String.valueOf(cal.get(Calendar.SECOND)), 2,
				'0');
	}

	/**
	 * A whole second yields no fraction at all. Otherwise exactly three digits follow the dot, so
	 * 5 ms becomes ".005" and 500 ms becomes ".500".
	 */
	private static String toMillisecondWithFraction(Calendar cal) {
		int millis = cal.get(Calendar.MILLISECOND);
		return millis == 0 ? "" : "."
				+ StringUtils.leftPad(String.valueOf(millis), 3, '0');
	}

	/**
	 * The offset includes DST_OFFSET, so it reflects the zone in effect at the calendar's instant,
	 * not the raw zone offset. A zero total yields "Z", or an empty string when omitZuluTime is
	 * set.
	 */
	private static String toTimeZone(Calendar cal, boolean omitZuluTime) {
		StringWriter out = new StringWriter();
		int tzOffsetMilliseconds = cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET);
		if (tzOffsetMilliseconds != 0) {
			// Integer division truncates toward zero, so for a negative offset both hours and
			// minutes come out negative. For example, -19800000 ms gives -330 min, then -5 h and
			// -330 + 300 = -30 min. The negative branch below flips both signs to print "-05:30".
			int tzOffsetMinutes = tzOffsetMilliseconds / 60000;
			int tzOffsetHours = tzOffsetMinutes / 60;
			// Sub-minute parts of the offset are dropped by the division above.
			tzOffsetMinutes -= tzOffsetHours * 60;

			if (tzOffsetMilliseconds > 0) {
				out.write("+");
				out.write(to2DigitString(tzOffsetHours));
				out.write(":");
				out.write(to2DigitString(tzOffsetMinutes));
			} else {
				out.write("-");
				out.write(to2DigitString(-tzOffsetHours));
				out.write(":");
				out.write(to2DigitString(-tzOffsetMinutes));
			}
		} else if (!omitZuluTime) {
			out.write("Z");
		}
		return out.toString();
	}

	/**
	 * Counts the run of consecutive digits starting at curPos. It returns 0 if curPos is at or
	 * past the end, or if that character is not a digit.
	 */
	private static int countDigits(String str, int curPos) {
		int count = 0;
		for (int i = curPos; i < str.length()
				&& Character.isDigit(str.charAt(i)); i++) {
			count += 1;
		}

		return count;
	}

	/**
	 * Inclusive range check. curPos is the start of the field being checked, and it becomes the
	 * ParseException error offset.
	 */
	private static void ensureValue(int value, int min, int max, int curPos,
			String errorText) throws ParseException {
		if (value >= min && value <= max) {
			return;
		}
		throw new ParseException(errorText, curPos);
	}

	/**
	 * Only checks that count characters remain from curPos. Their content is not examined.
	 */
	private static void ensureChars(String str, int curPos, int count,
			String errorText) throws ParseException {
		if ((curPos + count) > str.length()) {
			throw new ParseException(errorText, curPos);
		}
	}

	private static void ensureChar(String str, int curPos, char c,
			String errorText) throws ParseException {
		ensureChars(str, curPos, 1, errorText);
		if (str.charAt(curPos) == c) {
			return;
		}
		throw new ParseException(errorText, curPos);
	}

	/**
	 * Any failure reports curPos, the start of the run, not the offending character.
	 */
	private static void ensureDigits(String str, int curPos, int count,
			String errorText) throws ParseException {
		ensureChars(str, curPos, count, errorText);
		for (int i = curPos; i < (curPos + count); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				throw new ParseException(errorText, curPos);
			}
		}
	}

	/**
	 * Pads only single digits. Callers pass values from 0 to 99, so the result is always two
	 * characters.
	 */
	private static String to2DigitString(int number) {
		if (number < 10) {
			return "0" + number;
		}
		return "" + number;
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>dateTime</code> field.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @return a String representing the ISO 8601 <code>dateTime</code> field.
	 * 
	 * @see #toDateTime(Calendar, boolean) for details about the format.
	 */
	public static String toDateTime(Calendar cal) {
		return toDateTime(cal, false);
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 field defined by <code>type</code>.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @param type
	 *            the type of the ISO 8601 field.
	 * @return a String representing the ISO 8601 <code>type</code> field.
	 * 
	 * @see #toType(Calendar, Type, boolean) for details about the format.
	 */
	public static String toType(Calendar cal, Type type) {
		return toType(cal, type, false);
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 field defined by <code>type</code>.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @param type
	 *            the type of the ISO 8601 field.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>type</code> field.
	 */
	public static String toType(Calendar cal, Type type, boolean omitZuluTime) {
		// Dispatches on type. Every current Type constant has a case, so the default branch is
		// only reached if a constant is added without a case here.
		String result = null;

		switch (type) {
		case date:
			result = toDate(cal, omitZuluTime);
			break;
		case dateTime:
			result = toDateTime(cal, omitZuluTime);
			break;
		case time:
			result = toTime(cal, omitZuluTime);
			break;
		case gDay:
			result = toGDay(cal, omitZuluTime);
			break;
		case gMonth:
			result = toGMonth(cal, omitZuluTime);
			break;
		case gMonthDay:
			result = toGMonthDay(cal, omitZuluTime);
			break;
		case gYear:
			result = toGYear(cal, omitZuluTime);
			break;
		case gYearMonth:
			result = toGYearMonth(cal, omitZuluTime);
			break;
		default:
			throw new InternalErrorException("ISO 8601 format " + type
					+ " not supported.");
		}

		return result;
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>dateTime</code> field.
	 * 
	 * The format looks like {@code "2004-04-12T13:20:00-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>dateTime</code> field.
	 */
	public static String toDateTime(Calendar cal, boolean omitZuluTime) {
		// Layout is year-month-day 'T' hour:minute:second, then an optional ".mmm", then the zone.
		// Each field is read in the calendar's own time zone.
		StringBuffer buffer = new StringBuffer();
		buffer.append(toYear(cal)).append("-").append(toMonth(cal)).append("-")
				.append(toDay(cal));
		buffer.append("T").append(toHour(cal)).append(":")
				.append(toMinute(cal)).append(":").append(toSecond(cal))
				.append(toMillisecondWithFraction(cal))
				.append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the time, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>time</code> field.
	 * 
	 * The format looks like {@code "13:20:00-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the time.
	 * @return a String representing the ISO 8601 <code>time</code> field.
	 */
	public static String toTime(Calendar cal) {
		return toTime(cal, false);

	}

	/**
	 * Converts the time, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>time</code> field.
	 * 
	 * The format looks like {@code "13:20:00-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the time.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>time</code> field.
	 */
	public static String toTime(Calendar cal, boolean omitZuluTime) {
		// Same time layout as toDateTime without the date part. The zone suffix still comes from
		// the calendar's offset at its full date.
		StringBuffer buffer = new StringBuffer();
		buffer.append(toHour(cal)).append(":").append(toMinute(cal))
				.append(":").append(toSecond(cal))
				.append(toMillisecondWithFraction(cal))
				.append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the month and day, contained in the Calendar <code>cal</code>
	 * to a ISO 8601 <code>gMonthDay</code> field.
	 * 
	 * The format looks like {@code "07-28-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the month and day.
	 * @return a String representing the ISO 8601 <code>gMonthDay</code> field.
	 */
	public static String toGMonthDay(Calendar cal) {
		return toGMonthDay(cal, false);
	}

	/**
	 * Converts the month and day, contained in the Calendar <code>cal</code>
	 * to a ISO 8601 <code>gMonthDay</code> field.
	 * 
	 * The format looks like {@code "07-28-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the month and day.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>gMonthDay</code> field.
	 */
	public static String toGMonthDay(Calendar cal, boolean omitZuluTime) {
		// No leading "--" is written. The output is month "-" day followed by the zone, which
		// matches what parseGMonthDay reads back.
		StringBuffer buffer = new StringBuffer();
		buffer.append(toMonth(cal)).append("-").append(toDay(cal))
				.append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the Year and month, contained in the Calendar <code>cal</code>
	 * to a ISO 8601 <code>gYearMonth</code> field.
	 * 
	 * The format looks like {@code "2004-07"}.
	 * 
	 * @param cal
	 *            the Calendar containing the year and month.
	 * @return a String representing the ISO 8601 <code>gYearMonth</code> field.
	 */
	public static String toGYearMonth(Calendar cal) {
		return toGYearMonth(cal, false);
	}

	/**
	 * Converts the Year and month, contained in the Calendar <code>cal</code>
	 * to a ISO 8601 <code>gYearMonth</code> field.
	 * 
	 * The format looks like {@code "2004-07"}.
	 * 
	 * @param cal
	 *            the Calendar containing the year and month.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>gYearMonth</code> field.
	 */
	public static String toGYearMonth(Calendar cal, boolean omitZuluTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toYear(cal)).append("-").append(toMonth(cal))
				.append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>date</code> field.
	 * 
	 * The format looks like {@code "2004-04-12-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @return a String representing the ISO 8601 <code>date</code> field.
	 */
	public static String toDate(Calendar cal) {
		return toDate(cal, false);
	}

	/**
	 * Converts the date, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>date</code> field.
	 * 
	 * The format looks like {@code "2004-04-12-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the date and time.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>date</code> field.
	 */
	public static String toDate(Calendar cal, boolean omitZuluTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toYear(cal)).append("-").append(toMonth(cal)).append("-")
				.append(toDay(cal)).append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the day of month, contained in the Calendar <code>cal</code> to
	 * a ISO 8601 <code>gDay</code> field.
	 * 
	 * The format looks like {@code "28-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the day.
	 * @return a String representing the ISO 8601 <code>gDay</code> field.
	 */
	public static String toGDay(Calendar cal) {
		return toGDay(cal, false);
	}

	/**
	 * Converts the day of month, contained in the Calendar <code>cal</code> to
	 * a ISO 8601 <code>gDay</code> field.
	 * 
	 * The format looks like {@code "28-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the day.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>gDay</code> field.
	 */
	public static String toGDay(Calendar cal, boolean omitZuluTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toDay(cal)).append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the year, contained in the Calendar <code>cal</code> to a ISO
	 * 8601 <code>gYear</code> field.
	 * 
	 * The format looks like {@code "2004-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the year.
	 * @return a String representing the ISO 8601 <code>gYear</code> field.
	 */
	public static String toGYear(Calendar cal) {
		return toGYear(cal, false);
	}

	/**
	 * Converts the year, contained in the Calendar <code>cal</code> to a ISO
	 * 8601 <code>gYear</code> field.
	 * 
	 * The format looks like {@code "2004-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the year.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>gYear</code> field.
	 */
	public static String toGYear(Calendar cal, boolean omitZuluTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toYear(cal)).append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Converts the month, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>gMonth</code> field.
	 * 
	 * The format looks like {@code "07-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the month.
	 * @return a String representing the ISO 8601 <code>gMonth</code> field.
	 */
	public static String toGMonth(Calendar cal) {
		return toGMonth(cal, false);
	}

	/**
	 * Converts the month, contained in the Calendar <code>cal</code> to a
	 * ISO 8601 <code>gMonth</code> field.
	 * 
	 * The format looks like {@code "07-05:00"}.
	 * 
	 * @param cal
	 *            the Calendar containing the month.
	 * @param omitZuluTime
	 *            if <code>true</code> the "Z" postfix is omitted for UTC
	 *            Time. Otherwise UTC/Greenwich Time will be printed with a
	 *            "Z" postfix.
	 * @return a String representing the ISO 8601 <code>gMonth</code> field.
	 */
	public static String toGMonth(Calendar cal, boolean omitZuluTime) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(toMonth(cal)).append(toTimeZone(cal, omitZuluTime));
		return buffer.toString();
	}

	/**
	 * Parses an ISO 8601 <code>time</code> field and returns a Date with
	 * the full millisecond accuracy.
	 * 
	 * The format looks like {@code "13:20:00Z"} or {@code "13:20:00-05:00"}.
	 * 
	 * @param time
	 *            a String representing the ISO 8601 <code>time</code> field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseTime(String time) throws ParseException {
		return parseTime(time, false);
	}

	/**
	 * Parses an ISO 8601 <code>time</code> field and returns a Date with
	 * the full millisecond accuracy.
	 * 
	 * The format looks like {@code "13:20:00Z"} or {@code "13:20:00-05:00"}.
	 * 
	 * @param time
	 *            a String representing the ISO 8601 <code>time</code> field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>time</code> String. Otherwise it will be interpreted
	 *            at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseTime(String time, boolean noTimeZoneMeansUTC)
			throws ParseException {
		// The message embeds the input string, so it is rebuilt on every call, including calls
		// that end up succeeding.
		final String ERROR_TEXT = "Error parsing type time. \"" + time
				+ "\" does not meet the form "
				+ "\"hh ':' mm ':' ss ('.' s+)? (zzzzzz)?\".";

		int hour;
		int minute;
		int second;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		// Each field is fixed-width. Single-digit forms such as "1:20:00" fail here instead of
		// being read loosely.
		hour = parseInt(time, curPos, 2, ERROR_TEXT);
		ensureValue(hour, 0, 23, curPos, ERROR_TEXT);
		curPos += 2;
		ensureChar(time, curPos, ':', ERROR_TEXT);
		curPos += 1;
		minute = parseInt(time, curPos, 2, ERROR_TEXT);
		ensureValue(minute, 0, 59, curPos, ERROR_TEXT);
		curPos += 2;
		ensureChar(time, curPos, ':', ERROR_TEXT);
		curPos += 1;
		second = parseInt(time, curPos, 2, ERROR_TEXT);
		ensureValue(second, 0, 59, curPos, ERROR_TEXT);
		curPos += 2;
		// Parse milliseconds (.s+)?
		if (time.length() > curPos && time.charAt(curPos) == '.') {
			curPos += 1;
			ensureDigits(time, curPos, 1, ERROR_TEXT);
			// Digits are turned into a decimal fraction of a second, so ".5" is 0.5 and ".123456"
			// is 0.123456. The cast to long below truncates this to whole milliseconds, so
			// ".123456" gives 123 ms.
			String fractStr = "0.";
			fractStr = fractStr
					+ time.substring(curPos, curPos + countDigits(time, curPos));
			fraction = Double.parseDouble(fractStr);
			// countDigits is recomputed here. It yields the same run length used for the substring
			// above, so curPos lands just past the last fraction digit.
			curPos += countDigits(time, curPos);
		}

		// A character that is not 'Z', '+' or '-' leaves curPos unchanged here, and the length
		// check below rejects the input.
		if (time.length() > curPos) {
			char c = time.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(time, curPos, 2, ERROR_TEXT);
				// Zone hours are limited to 0..14 and minutes to 0..59, so the largest offset is
				// 899 minutes. 899 * 60 * 1000 still fits in an int.
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(time, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(time, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			// Only a string that ends right after the time, or after the fraction, counts as
			// having no zone. 'Z' or an explicit offset always wins over noTimeZoneMeansUTC.
			localTime = !noTimeZoneMeansUTC;
		}

		// Rejects any trailing input. This includes a stray character after the seconds and
		// anything after a complete zone.
		if (time.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		try {
			// The fields are first read as if in GMT. The parsed zone offset is then applied by
			// plain millisecond arithmetic, so the result does not depend on the JVM's default
			// zone unless localTime is set.
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// The time is anchored on 1970-01-01, so the returned Date is the epoch day plus the
			// time of day, shifted by the zone.
			calendar.set(DEFAULT_YEAR, DEFAULT_MONTH, DEFAULT_DAY, hour,
					minute, second);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);
			long timeMillis = calendar.getTime().getTime();
			// Adds the fractional second, truncated toward zero to whole milliseconds.
			timeMillis += (long) (fraction * 1000.0);
			// Subtracts the signed offset to get UTC. For "13:20:00-05:00", tzSign is -1 and the
			// offset is 300 min, so 18000000 ms is added, giving 18:20 UTC.
			timeMillis -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);
			if (localTime) {
				// Without a zone the value is shifted by the default zone's raw offset only.
				// Daylight saving time is not taken into account here.
				timeMillis -= TimeZone.getDefault().getRawOffset();
			}
			return new Date(timeMillis);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>gYearMonth</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-07Z"} or {@code "2004-07-05:00"}.
	 * 
	 * @param gYearMonth
	 *            a String representing the ISO 8601 <code>gYearMonth</code>
	 *            field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGYearMonth(String gYearMonth) throws ParseException {
		return parseGYearMonth(gYearMonth, false);
	}

	/**
	 * Parses an ISO 8601 <code>gYearMonth</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-07Z"} or {@code "2004-07-05:00"}.
	 * 
	 * @param gYearMonth
	 *            a String representing the ISO 8601 <code>gYearMonth</code>
	 *            field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>gYearMonth</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGYearMonth(String gYearMonth,
			boolean noTimeZoneMeansUTC) throws ParseException {
		// The error form lists only a leading '-', but '+' is accepted as well.
		final String ERROR_TEXT = "Error parsing type gYearMonth. \""
				+ gYearMonth + "\" does not meet the form "
				+ "\"'-'? yyyy '-' mm (zzzzzz)?\".";

		int year;
		int month;
		int yearSign = 1;
		// fraction stays 0 for this type, so the addition below has no effect.
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		ensureChars(gYearMonth, curPos, 1, ERROR_TEXT);
		char c = gYearMonth.charAt(curPos);
		// An optional sign before the year is consumed. It is applied only after the whole string
		// has been validated.
		if (c == '+' || c == '-') {
			yearSign = c == '+' ? 1 : -1;
			curPos += 1;
		}

		// The year is exactly four digits. A fifth digit is neither 'Z' nor a sign, so the
		// trailing-input check rejects it.
		year = parseInt(gYearMonth, curPos, 4, ERROR_TEXT);
		curPos += 4;

		ensureChar(gYearMonth, curPos, '-', ERROR_TEXT);
		curPos += 1;

		month = parseInt(gYearMonth, curPos, 2, ERROR_TEXT);
		ensureValue(month, 1, 12, curPos, ERROR_TEXT);
		curPos += 2;

		// Here a '-' after the month starts a zone offset. "2004-07-05:00" is therefore July 2004
		// at offset -05:00, not a day.
		if (gYearMonth.length() > curPos) {
			c = gYearMonth.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(gYearMonth, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(gYearMonth, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(gYearMonth, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (gYearMonth.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		// A negative year is handed to the lenient GregorianCalendar, which counts year 0 as 1 BC
		// and -1 as 2 BC.
		year *= yearSign;

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// month is 1..12 in the text and is shifted to Calendar's zero-based months.
			calendar.set(year, month - 1, DEFAULT_DAY, DEFAULT_HOUR,
					DEFAULT_MINUTE, DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>dateTime</code> field and returns a Date with
	 * the full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-04-12T13:20:00Z"} or
	 * {@code "2004-04-12T13:20:00-05:00"}.
	 * 
	 * @param dateTime
	 *            a String representing the ISO 8601 <code>dateTime</code>
	 *            field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseDateTime(String dateTime) throws ParseException {
		return parseDateTime(dateTime, false);
	}

	/**
	 * Parses an ISO 8601 <code>dateTime</code> field and returns a Date with
	 * the full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-04-12T13:20:00Z"} or
	 * {@code "2004-04-12T13:20:00-05:00"}.
	 * 
	 * @param dateTime
	 *            a String representing the ISO 8601 <code>dateTime</code>
	 *            field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>dateTime</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseDateTime(String dateTime, boolean noTimeZoneMeansUTC)
			throws ParseException {
		final String ERROR_TEXT = "Error parsing type dateTime. \""
				+ dateTime
				+ "\" does not meet the form "
				+ "\"'-'? yyyy '-' mm '-' dd 'T' "
				+ "hh ':' mm ':' ss ('.' s+)? (zzzzzz)?\".";

		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		int yearSign = 1;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		// At least one character is required. An empty string fails here instead of at charAt.
		ensureChars(dateTime, curPos, 1, ERROR_TEXT);
		char c = dateTime.charAt(curPos);
		if (c == '+' || c == '-') {
			yearSign = c == '+' ? 1 : -1;
			curPos += 1;
		}

		year = parseInt(dateTime, curPos, 4, ERROR_TEXT);
		curPos += 4;

		ensureChar(dateTime, curPos, '-', ERROR_TEXT);
		curPos += 1;

		month = parseInt(dateTime, curPos, 2, ERROR_TEXT);
		ensureValue(month, 1, 12, curPos, ERROR_TEXT);
		curPos += 2;

		ensureChar(dateTime, curPos, '-', ERROR_TEXT);
		curPos += 1;

		day = parseInt(dateTime, curPos, 2, ERROR_TEXT);
		// Only 1..31 is checked, not the month length. The default lenient GregorianCalendar rolls
		// values such as 02-31 forward into March instead of throwing.
		ensureValue(day, 1, 31, curPos, ERROR_TEXT);
		curPos += 2;

		// Only an upper-case 'T' separates date and time.
		ensureChar(dateTime, curPos, 'T', ERROR_TEXT);
		curPos += 1;

		hour = parseInt(dateTime, curPos, 2, ERROR_TEXT);
		ensureValue(hour, 0, 23, curPos, ERROR_TEXT);
		curPos += 2;
		ensureChar(dateTime, curPos, ':', ERROR_TEXT);
		curPos += 1;
		minute = parseInt(dateTime, curPos, 2, ERROR_TEXT);
		ensureValue(minute, 0, 59, curPos, ERROR_TEXT);
		curPos += 2;
		ensureChar(dateTime, curPos, ':', ERROR_TEXT);
		curPos += 1;
		second = parseInt(dateTime, curPos, 2, ERROR_TEXT);
		ensureValue(second, 0, 59, curPos, ERROR_TEXT);
		curPos += 2;

		// Parse milliseconds (.s+)?
		if (dateTime.length() > curPos && dateTime.charAt(curPos) == '.') {
			curPos += 1;
			ensureDigits(dateTime, curPos, 1, ERROR_TEXT);
			String fractStr = "0.";
			fractStr = fractStr
					+ dateTime.substring(curPos,
							curPos + countDigits(dateTime, curPos));
			fraction = Double.parseDouble(fractStr);
			curPos += countDigits(dateTime, curPos);
		}

		if (dateTime.length() > curPos) {
			c = dateTime.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(dateTime, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(dateTime, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(dateTime, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (dateTime.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		year *= yearSign;

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// All fields are set in GMT. The zone correction and the fraction are added afterwards
			// as milliseconds.
			calendar.set(year, month - 1, day, hour, minute, second);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				// Uses the default zone's raw offset. Daylight saving time for the parsed date is
				// not taken into account.
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>date</code> field and returns a Date with the
	 * full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-04-12-05:00"}.
	 * 
	 * @param date
	 *            a String representing the ISO 8601 <code>date</code> field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseDate(String date) throws ParseException {
		return parseDate(date, false);
	}

	/**
	 * Parses the <code>dtString</code> to find a matching ISO 8601 field. The
	 * first matching type will be chosen; a missing time zone is interpreted
	 * as the current local time zone. The types are checked in the order of
	 * the {@code types} parameter.
	 * 
	 * @param dtString
	 *            the field to be parsed.
	 * @param types
	 *            specifies the possible formats to be checked.
	 * @return the {@code Date} object matching the format specifier of the
	 *         first found field which does also match the given
	 *         {@code dtString}.
	 * @throws ParseException
	 *             if none of the provided iso8601 types fit to the given
	 *             {@code dtString}.
	 */
	public static Date parse(String dtString, Type... types)
			throws ParseException {
		return parse(dtString, false, types);
	}

	/**
	 * Parses the <code>dtString</code> to find a matching ISO 8601 field. The
	 * first matching type will be chosen. The types are checked in the order
	 * of the {@code types} parameter.
	 * 
	 * @param dtString
	 *            the field to be parsed.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>dtString</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * 
	 * @param types
	 *            specifies the possible formats to be checked.
	 * @return the {@code Date} object matching the format specifier of the
	 *         first found field which does also match the given
	 *         {@code dtString}.
	 * @throws ParseException
	 *             if none of the provided iso8601 types fit to the given
	 *             {@code dtString}.
	 */
	public static Date parse(String dtString, boolean noTimeZoneMeansUTC,
			Type... types) throws ParseException {
		// Types are tried in the given order, and the first one that parses wins. An ambiguous
		// string therefore takes the meaning of whichever type is listed first.
		Date result = null;
		for (Type type : types) {
			try {
				switch (type) {
				case date:
					result = parseDate(dtString, noTimeZoneMeansUTC);
					break;
				case dateTime:
					result = parseDateTime(dtString, noTimeZoneMeansUTC);
					break;
				case time:
					result = parseTime(dtString, noTimeZoneMeansUTC);
					break;
				case gDay:
					result = parseGDay(dtString, noTimeZoneMeansUTC);
					break;
				case gMonth:
					result = parseGMonth(dtString, noTimeZoneMeansUTC);
					break;
				case gMonthDay:
					result = parseGMonthDay(dtString, noTimeZoneMeansUTC);
					break;
				case gYear:
					result = parseGYear(dtString, noTimeZoneMeansUTC);
					break;
				case gYearMonth:
					result = parseGYearMonth(dtString, noTimeZoneMeansUTC);
					break;
				default:
					// InternalErrorException is not a ParseException, so it escapes the loop and
					// stops the search instead of moving on to the next type.
					throw new InternalErrorException("ISO 8601 format " + type
							+ " not supported.");
				}
				// Returns on the first success. A failed type leaves result unused, because each
				// attempt either returns or throws.
				return result;
			} catch (ParseException e) {
				// try the next type
			}
		}

		// Reached when every type fails, or when types is empty. The error offset is -1 because no
		// single position applies across all attempts.
		throw new ParseException("None of the provided ISO 8601 formats "
				+ Arrays.toString(types) + " fits to \"" + dtString + "\".",
				-1);
	}

	/**
	 * Parses an ISO 8601 <code>date</code> field and returns a Date with the
	 * full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004-04-12-05:00"}.
	 * 
	 * @param date
	 *            a String representing the ISO 8601 <code>date</code> field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>date</code> String. Otherwise it will be interpreted
	 *            at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseDate(String date, boolean noTimeZoneMeansUTC)
			throws ParseException {
		final String ERROR_TEXT = "Error parsing type date. \"" + date
				+ "\" does not meet the form "
				+ "\"'-'? yyyy '-' mm '-' dd (zzzzzz)?\".";

		int year;
		int month;
		int day;
		int yearSign = 1;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		ensureChars(date, curPos, 1, ERROR_TEXT);
		char c = date.charAt(curPos);
		if (c == '+' || c == '-') {
			yearSign = c == '+' ? 1 : -1;
			curPos += 1;
		}

		year = parseInt(date, curPos, 4, ERROR_TEXT);
		curPos += 4;

		ensureChar(date, curPos, '-', ERROR_TEXT);
		curPos += 1;

		month = parseInt(date, curPos, 2, ERROR_TEXT);
		ensureValue(month, 1, 12, curPos, ERROR_TEXT);
		curPos += 2;

		ensureChar(date, curPos, '-', ERROR_TEXT);
		curPos += 1;

		day = parseInt(date, curPos, 2, ERROR_TEXT);
		ensureValue(day, 1, 31, curPos, ERROR_TEXT);
		curPos += 2;

		// As in parseGYearMonth, a '-' after the day begins a zone offset. For "2004-04-12-05:00"
		// that is 12 April 2004 at -05:00.
		if (date.length() > curPos) {
			c = date.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(date, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(date, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(date, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (date.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		year *= yearSign;

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// The date is taken as midnight in GMT, and then moved by the parsed or default
			// offset.
			calendar.set(year, month - 1, day, DEFAULT_HOUR, DEFAULT_MINUTE,
					DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>gMonthDay</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "07-28Z"} or {@code "07-28-05:00"}.
	 * 
	 * @param gMonthDay
	 *            a String representing the ISO 8601 <code>gMonthDay</code>
	 *            field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGMonthDay(String gMonthDay) throws ParseException {
		return parseGMonthDay(gMonthDay, false);
	}

	/**
	 * Parses an ISO 8601 <code>gMonthDay</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "07-28Z"} or {@code "07-28-05:00"}.
	 * 
	 * @param gMonthDay
	 *            a String representing the ISO 8601 <code>gMonthDay</code>
	 *            field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>gMonthDay</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGMonthDay(String gMonthDay, boolean noTimeZoneMeansUTC)
			throws ParseException {
		// No leading "--" is expected. The string must start directly with the two-digit month.
		final String ERROR_TEXT = "Error parsing type gMonthDay. \""
				+ gMonthDay + "\" does not meet the form "
				+ "\"mm '-' dd (zzzzzz)?\".";

		int month;
		int day;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		month = parseInt(gMonthDay, curPos, 2, ERROR_TEXT);
		ensureValue(month, 1, 12, curPos, ERROR_TEXT);
		curPos += 2;

		ensureChar(gMonthDay, curPos, '-', ERROR_TEXT);
		curPos += 1;

		day = parseInt(gMonthDay, curPos, 2, ERROR_TEXT);
		ensureValue(day, 1, 31, curPos, ERROR_TEXT);
		curPos += 2;

		if (gMonthDay.length() > curPos) {
			char c = gMonthDay.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(gMonthDay, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(gMonthDay, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(gMonthDay, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (gMonthDay.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// Anchored on 1970, which is not a leap year. The lenient calendar turns "02-29" into
			// 1 March.
			calendar.set(DEFAULT_YEAR, month - 1, day, DEFAULT_HOUR,
					DEFAULT_MINUTE, DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>gDay</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "28Z"} or {@code "28-05:00"}.
	 * 
	 * @param gDay
	 *            a String representing the ISO 8601 <code>gDay</code>
	 *            field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGDay(String gDay) throws ParseException {
		return parseGDay(gDay, false);
	}

	/**
	 * Parses an ISO 8601 <code>gDay</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "28Z"} or {@code "28-05:00"}.
	 * 
	 * @param gDay
	 *            a String representing the ISO 8601 <code>gDay</code>
	 *            field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>gDay</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGDay(String gDay, boolean noTimeZoneMeansUTC)
			throws ParseException {
		// The day must start the string. No leading dashes are expected.
		final String ERROR_TEXT = "Error parsing type gDay. \"" + gDay
				+ "\" does not meet the form " + "\"dd (zzzzzz)?\".";

		int day;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		day = parseInt(gDay, curPos, 2, ERROR_TEXT);
		ensureValue(day, 1, 31, curPos, ERROR_TEXT);
		curPos += 2;

		if (gDay.length() > curPos) {
			char c = gDay.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(gDay, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(gDay, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(gDay, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (gDay.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// Anchored on January 1970, which has 31 days, so every day from 1 to 31 maps to that
			// month.
			calendar.set(DEFAULT_YEAR, DEFAULT_MONTH, day, DEFAULT_HOUR,
					DEFAULT_MINUTE, DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>gMonth</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "07Z"} or {@code "07-05:00"}.
	 * 
	 * @param gMonth
	 *            a String representing the ISO 8601 <code>gMonth</code> field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGMonth(String gMonth) throws ParseException {
		return parseGMonth(gMonth, false);
	}

	/**
	 * Parses an ISO 8601 <code>gMonth</code> field and returns a Date
	 * with full millisecond accuracy.
	 * 
	 * The format looks like {@code "07Z"} or {@code "07-05:00"}.
	 * 
	 * @param gMonth
	 *            a String representing the ISO 8601 <code>gMonth</code> field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>gMonth</code> String. Otherwise it will be
	 *            interpreted at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGMonth(String gMonth, boolean noTimeZoneMeansUTC)
			throws ParseException {
		final String ERROR_TEXT = "Error parsing type gMonth. \"" + gMonth
				+ "\" does not meet the form " + "\"mm (zzzzzz)?\".";

		int month;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		// A two-digit month must start the string. Anything after it except a zone is rejected.
		month = parseInt(gMonth, curPos, 2, ERROR_TEXT);
		ensureValue(month, 1, 12, curPos, ERROR_TEXT);
		curPos += 2;

		if (gMonth.length() > curPos) {
			char c = gMonth.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(gMonth, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(gMonth, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(gMonth, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (gMonth.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// Anchored on the first day of the month in 1970 at midnight GMT, before the zone
			// shift.
			calendar.set(DEFAULT_YEAR, month - 1, DEFAULT_DAY, DEFAULT_HOUR,
					DEFAULT_MINUTE, DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

	/**
	 * Parses an ISO 8601 <code>gYear</code> field and returns a Date with the
	 * full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004Z"} or {@code "2004-05:00"}.
	 * 
	 * @param gYear
	 *            a String representing the ISO 8601 <code>gYear</code> field.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGYear(String gYear) throws ParseException {
		return parseGYear(gYear, false);
	}

	/**
	 * Parses an ISO 8601 <code>gYear</code> field and returns a Date with the
	 * full millisecond accuracy.
	 * 
	 * The format looks like {@code "2004Z"} or {@code "2004-05:00"}.
	 * 
	 * @param gYear
	 *            a String representing the ISO 8601 <code>gYear</code> field.
	 * @param noTimeZoneMeansUTC
	 *            if <code>true</code> the time will be interpreted as
	 *            Greenwich time(UTC) if no time zone is present at the
	 *            <code>gYear</code> String. Otherwise it will be interpreted
	 *            at the current local time zone.
	 * @return the parsed date.
	 * @throws ParseException
	 *             if the date is not properly formatted.
	 */
	public static Date parseGYear(String gYear, boolean noTimeZoneMeansUTC)
			throws ParseException {
		final String ERROR_TEXT = "Error parsing type gYear. \"" + gYear
				+ "\" does not meet the form "
				+ "\"'-'? yyyy (zzzzzz)?\".";

		int year;
		int yearSign = 1;
		double fraction = 0;
		int tzSign = 1;
		int tzHour = 0, tzMinute = 0;

		int curPos = 0;
		boolean localTime = false;

		ensureChars(gYear, curPos, 1, ERROR_TEXT);
		char c = gYear.charAt(curPos);
		if (c == '+' || c == '-') {
			yearSign = c == '+' ? 1 : -1;
			curPos += 1;
		}

		// The year is exactly four digits. The year is not range-checked beyond that, so 0000 is
		// accepted and becomes 1 BC in the lenient calendar.
		year = parseInt(gYear, curPos, 4, ERROR_TEXT);
		curPos += 4;

		if (gYear.length() > curPos) {
			c = gYear.charAt(curPos);
			if (c == 'Z') {
				// parse universal time
				curPos += 1;
			} else if (c == '+' || c == '-') {
				// parse time zone
				tzSign = c == '+' ? 1 : -1;
				curPos += 1;
				tzHour = parseInt(gYear, curPos, 2, ERROR_TEXT);
				ensureValue(tzHour, 0, 14, curPos, ERROR_TEXT);
				curPos += 2;
				ensureChar(gYear, curPos, ':', ERROR_TEXT);
				curPos += 1;
				tzMinute = parseInt(gYear, curPos, 2, ERROR_TEXT);
				ensureValue(tzMinute, 0, 59, curPos, ERROR_TEXT);
				curPos += 2;
			}
		} else {
			localTime = !noTimeZoneMeansUTC;
		}

		if (gYear.length() != curPos) {
			throw new ParseException(ERROR_TEXT, curPos);
		}

		year *= yearSign;

		try {
			GregorianCalendar calendar = new GregorianCalendar(
					TimeZone.getTimeZone("GMT"));
			// Anchored on 1 January of the parsed year at midnight GMT, before the zone shift.
			calendar.set(year, DEFAULT_MONTH, DEFAULT_DAY, DEFAULT_HOUR,
					DEFAULT_MINUTE, DEFAULT_SECOND);
			calendar.set(Calendar.MILLISECOND, DEFAULT_MILLISECOND);

			long time = calendar.getTime().getTime();
			time += (long) (fraction * 1000.0);
			time -= (long) (tzSign * (tzHour * 60 + tzMinute) * 60 * 1000);

			if (localTime) {
				time -= TimeZone.getDefault().getRawOffset();
			}

			return new Date(time);
		} catch (IllegalArgumentException e) {
			throw new ParseException(ERROR_TEXT, curPos);
		}
	}

}

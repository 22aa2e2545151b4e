package at.iaik.commons.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Provides functionality for text manipulation.
 */
public final class TextUtil {
	private TextUtil() {
		super();
	}

	// /////////////////////////////////////////////////////////////////////////
	// M I S C E L L A N E O U S //////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Retuns a string using the toString() method of the passed objects which are
	 * quoted with double quotes and separated by ", ".
	 * </p>
	 * Example: q(1, 2, 3) -> "1", "2", "3"
	 *
	 * @param objectsToQuote the objects to use their toString() method for quoting
	 *                       them.
	 * @return string containing all the quoted object's strings
	 */
	public static <T> String q(T... objectsToQuote) {
		// Items are joined with ", " and each is wrapped in double quotes, e.g. q(1, 2) gives "1",
		// "2".
		return MiscUtil.toString(", ", "\"", objectsToQuote);
	}

	// /////////////////////////////////////////////////////////////////////////
	// T E X T M A N I P U L A T I O N ////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Removes control characters and consecutive whitespaces and trims the string.
	 * </p>
	 *
	 * @param text the string to be tidied up.
	 * @return the normalized text.
	 */
	public static String normalizeText(String text) {
		if (text == null) {
			return null;
		}

		// Control characters are removed, not replaced, so "a\nb" becomes "ab"; after that, runs
		// of two or more spaces collapse to one.
		return text.replaceAll("[\\t\\n\\x0B\\f\\r]", "").replaceAll("( ){2,}", " ").trim();
	}

	/**
	 * <p>
	 * Normalizes a string (@see normalizeText) and replaces all escaped newlines
	 * ("\\n") with newline characters.
	 * </p>
	 *
	 * @param text the text to prepare.
	 * @return resulting string.
	 */
	public static String prepareMessageText(String text) {
		if (text == null) {
			return null;
		}

		// Newlines are removed before the literal backslash-n sequences are expanded, so only
		// those "\\n" sequences produce line breaks in the result.
		return normalizeText(text).replaceAll("\\\\n", "\n").trim();
	}

	/**
	 * <p>
	 * Substitutes system and environment properties referred to in the given
	 * value with the actual value of that property.
	 * </p>
	 *
	 * @param value the value to caluate the replacements for.
	 * @return the replaced string.
	 */
	public static String substituteSystemOrEnvironmentProperties(String value) {
		return MiscUtil.substituteSysProps(value);
	}

	/**
	 * Pads a string with blanks to match a length considering the number of
	 * characters to put on the left. <br>
	 * e.g. <br>
	 * alignTextCenter(&quot;Test&quot;, 10) -> &quot; Test &quot;<br>
	 *
	 * @param toAlign the String to align
	 * @param length  the length of the resulting String
	 * @return the resulting aligned String, which equals toAlign if
	 *         toAlign.length() >= length
	 */
	public static String alignTextCenter(String toAlign, int length) {
		// A null toAlign throws NullPointerException; text already as long as length or longer is
		// returned as it is.
		if (toAlign.length() >= length) {
			return toAlign;
		}

		int remaining = length - toAlign.length();
		// An odd padding puts the extra blank on the right, e.g. "Test" at length 9 gives 2 blanks
		// on the left and 3 on the right.
		int left = remaining / 2;
		int right = remaining - left;
		StringBuffer buffer = new StringBuffer(fillString(' ', left));
		buffer.append(toAlign);
		buffer.append(fillString(' ', right));

		return buffer.toString();
	}

	/**
	 * Pads a string with blanks on the right to match a length. <br>
	 * e.g. <br>
	 * alignTextLeft(&quot;Test&quot;, 10) -> &quot;Test &quot;<br>
	 *
	 * @param toAlign the String to align
	 * @param length  the length of the resulting String
	 * @return the resulting aligned String, which equals toAlign if
	 *         toAlign.length() >= length
	 */
	public static String alignTextLeft(String toAlign, int length) {
		return StringUtils.rightPad(toAlign, length);
	}

	/**
	 * Pads a string with blanks on the left to match a length. <br>
	 * e.g. <br>
	 * alignTextRight(&quot;Test&quot;, 10) -> &quot; Test&quot;<br>
	 *
	 * @param toAlign the String to align
	 * @param length  the length of the resulting String
	 * @return the resulting aligned String, which equals toAlign if
	 *         toAlign.length() >= length
	 */

	public static String alignTextRight(String toAlign, int length) {
		return StringUtils.leftPad(toAlign, length);
	}

	/**
	 * Returns a new string whose length is <code>length</code> consisting of the
	 * character <code>fill</code>. <br>
	 * e.g. <br>
	 * fillString('x', 3) -> &quot;xxx&quot;<br>
	 *
	 * @param fill the character to use to fill the string
	 * @param length  the length of the resulting string
	 * @return the string of <code>length</code> characters
	 */
	public static String fillString(char fill, int length) {
		// A negative length throws NegativeArraySizeException; zero gives an empty string.
		char[] ca = new char[length];
		Arrays.fill(ca, fill);

		return new String(ca);
	}

	/**
	 * Creates a random string of <code>length</code> characters from the given
	 * <code>poolOfCharacters</code>.
	 *
	 * @param poolOfCharacters the pool to choose the characters from. If empty, a
	 *                         default pool of letters and digits is used.
	 * @param length           the length of the resulting string. Must be >= 1.
	 * @return new string.
	 * @throws IllegalArgumentException if the length is less than 1.
	 */
	public static String generateRandomString(String poolOfCharacters, int length) {
		// The default pool holds all 62 letters and digits; a pool passed by the caller replaces it.
		String DEFAULT_POOL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		if (length < 1) {
			throw new IllegalArgumentException("Length must be greate than 0.");
		}

		if (MiscUtil.isEmpty(poolOfCharacters)) {
			poolOfCharacters = DEFAULT_POOL;
		}

		StringBuffer buffer = new StringBuffer();
		// SecureRandom makes the output unpredictable; nextInt(cpLength) picks each position
		// independently and uniformly from the pool, and a repeated character makes that character
		// more likely.
		Random random = new SecureRandom();

		int cpLength = poolOfCharacters.length();
		for (int i = 0; i < length; i++) {
			buffer.append(poolOfCharacters.charAt(random.nextInt(cpLength)));
		}

		return buffer.toString();
	}

	/**
	 * @see #generateRandomString(String, int)
	 */
	public static String generateRandomString(int length) {
		return generateRandomString(null, length);
	}

	/**
	 * <p>
	 * Replaces German and other accented special characters with their plain
	 * variant, e.g. ä -> ae
	 * </p>
	 *
	 * @param text the string to process.
	 * @return the returned string
	 */
	public static String replaceSpecialCharacters(String text) {
		// replaceAll treats each search character as a regex; these are all literal letters, so
		// plain replacement results. Umlauts become two letters, so the result can be longer than
		// the input, e.g. "Öl" becomes "Oel".
		if (MiscUtil.isEmpty(text))
			return text;

		text = text.replaceAll("Á", "A");
		text = text.replaceAll("á", "a");
		text = text.replaceAll("À", "A");
		text = text.replaceAll("à", "a");
		text = text.replaceAll("Ä", "Ae");
		text = text.replaceAll("ä", "ae");
		text = text.replaceAll("É", "E");
		text = text.replaceAll("é", "e");
		text = text.replaceAll("È", "E");
		text = text.replaceAll("è", "e");
		text = text.replaceAll("Ó", "O");
		text = text.replaceAll("ó", "o");
		text = text.replaceAll("Ò", "O");
		text = text.replaceAll("ò", "o");
		text = text.replaceAll("Ö", "Oe");
		text = text.replaceAll("ö", "oe");
		text = text.replaceAll("ß", "ss");
		text = text.replaceAll("Ú", "U");
		text = text.replaceAll("ú", "u");
		text = text.replaceAll("Ù", "U");
		text = text.replaceAll("ù", "u");
		text = text.replaceAll("Ü", "Ue");
		text = text.replaceAll("ü", "ue");
		text = text.replaceAll("â", "a");
		text = text.replaceAll("ê", "e");
		text = text.replaceAll("û", "u");
		text = text.replaceAll("ô", "o");
		text = text.replaceAll("î", "i");
		text = text.replaceAll("Â", "A");
		text = text.replaceAll("Ê", "E");
		text = text.replaceAll("Î", "I");
		text = text.replaceAll("Ô", "O");
		text = text.replaceAll("Û", "U");
		text = text.replaceAll("í", "i");
		text = text.replaceAll("ì", "i");
		text = text.replaceAll("Í", "I");
		text = text.replaceAll("Ì", "I");
		text = text.replaceAll("ø", "o");
		text = text.replaceAll("å", "a");
		text = text.replaceAll("õ", "o");
		text = text.replaceAll("Þ", "p");
		text = text.replaceAll("ø", "o");
		text = text.replaceAll("ñ", "n");
		text = text.replaceAll("ç", "c");
		text = text.replaceAll("ã", "a");

		return text;
	}

	// /////////////////////////////////////////////////////////////////////////
	// F O R M A T T I N G ////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Format a natural person's name, usually for displaying purposes, i.e. for
	 * front-end and not back-end-processing. The birthdate is included, if it is
	 * provided.<br>
	 * Result: [academicTitle] [firstName] [lastName]
	 * ([DateOfBirth with ISO_DATE_FORMAT])
	 * </p>
	 * <p>
	 * If all name arguments are empty, only the date will be returned.
	 * </p>
	 * <br>
	 * <p>
	 * For example:<br>
	 * formatName(null, "Herbert", null, null) -> Herbert<br>
	 * formatName("univ. lect.", "Herbert", null, null) -> univ. lect. Herbert<br>
	 * No Args -> empty string<br>
	 * </p>
	 *
	 * @param academicTitle the academic title of the person.
	 * @param firstName     the forename.
	 * @param lastName      the surname.
	 * @param dateOfBirth   the date of birth.
	 * @return formatted string as described above.
	 */
	public static String formatName(String academicTitle, String firstName, String lastName, Date dateOfBirth) {
		return formatName(academicTitle, firstName, lastName, dateOfBirth, null);
	}

	/**
	 * <p>
	 * Format a natural person's name, usually for displaying purposes, i.e. for
	 * front-end and not back-end-processing. The birthdate is included, if it is
	 * provided.
	 * </p>
	 * <p>
	 * Result: [academicTitle] [firstName] [lastName]
	 * ([DateOfBirth in dateFormat])
	 * </p>
	 * <p>
	 * If all name arguments are empty, only the date will be returned.
	 * </p>
	 * <br>
	 * <p>
	 * For example:<br>
	 * formatName(null, "Herbert", null, null, null) -> Herbert<br>
	 * formatName("univ. lect.", "Herbert", null, null, null) -> univ. lect. Herbert<br>
	 * No Args -> empty string<br>
	 * </p>
	 *
	 * @param academicTitle the academic title of the person.
	 * @param firstName     the forename.
	 * @param lastName      the surname.
	 * @param dateOfBirth   the date of birth.
	 * @param dateFormat    the date format to use. If null, ISO_DATE_FORMAT is
	 *                      used.
	 * @return formatted string as described above.
	 */
	public static String formatName(String academicTitle, String firstName, String lastName, Date dateOfBirth,
									FastDateFormat dateFormat) {
		// Parts are joined by single blanks and empty parts are skipped. The date is wrapped in
		// parentheses only when a name part exists, e.g. "Anna (1970-01-02)"; with no name part
		// the date stands alone.
		StringBuffer buffer = new StringBuffer();

		if (MiscUtil.isNotEmpty(academicTitle)) {
			buffer.append(academicTitle);
		}

		if (MiscUtil.isNotEmpty(firstName)) {
			if (buffer.length() > 0) {
				buffer.append(" ");
			}
			buffer.append(firstName);
		}

		if (MiscUtil.isNotEmpty(lastName)) {
			if (buffer.length() > 0) {
				buffer.append(" ");
			}
			buffer.append(lastName);
		}

		if (dateOfBirth != null) {
			if (buffer.length() > 0) {
				buffer.append(" (");
			}

			buffer.append(dateFormat != null ? dateFormat.format(dateOfBirth)
					: DateFormatUtils.ISO_DATE_FORMAT.format(dateOfBirth));

			if (MiscUtil.isAnyNotEmpty(academicTitle, firstName, lastName)) {
				buffer.append(")");
			}
		}

		return buffer.toString();
	}

	/**
	 * @see #formatName(String, String, String, Date)
	 */
	public static String formatName(String academicTitle, String firstName, String lastName) {
		return formatName(academicTitle, firstName, lastName, null);
	}

	/**
	 * Formats a corporate bodies name for business processing, i.e. for printing
	 * and displaying in front-ends, no further processing is allowed!
	 *
	 * @param name           the full name of a corporate bidy. If emtpy or null,
	 *                       only the name identifier is returned.
	 * @param nameIdentifier the identifier appended in parentheses, if not empty.
	 * @return resuling string, e.g. "Federal Ministry of Education, Science and
	 *         Culture (5540868403)".
	 */
	public static String formatCorporateBody(String name, String nameIdentifier) {
		return formatCorporateBody(name, nameIdentifier, null);
	}

	/**
	 * Format a corporation's name. The identifier is only added to the name, if
	 * either no nameQualifier is provided or the nameQualifier equals
	 * "urn:publicid:gv.at:baseid+XFN".
	 *
	 * @param name           the full name of a corporate bidy. If emtpy or null,
	 *                       only the name identifier is returned.
	 * @param nameIdentifier the identifier appended in parentheses.
	 * @param nameQualifier  the qualifier of the name identifier.
	 * @return resuling string, e.g. "Federal Ministry of Education, Science and
	 *         Culture (5540868403)".
	 */
	public static String formatCorporateBody(String name, String nameIdentifier, String nameQualifier) {
		// The identifier is shown only when the qualifier is empty or the XFN base id. It is in
		// parentheses after a name, and stands alone when the name is empty; both empty give "".
		StringBuffer buffer = new StringBuffer();

		if (MiscUtil.isNotEmpty(name)) {
			buffer.append(name);
		}

		if ((MiscUtil.isEmpty(nameQualifier) || "urn:publicid:gv.at:baseid+XFN".equals(nameQualifier))
				&& MiscUtil.isNotEmpty(nameIdentifier)) {
			if (buffer.length() > 0) {
				buffer.append(" (").append(nameIdentifier).append(")");
			} else {
				buffer.append(nameIdentifier);
			}
		}

		return buffer.toString();
	}
}

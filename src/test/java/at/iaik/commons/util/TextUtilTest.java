/*
 * Pins TextUtil's formatting helpers to fixed input and output pairs: people's names with an
 * optional birth date, corporate bodies, padding and centring, replacing accented letters,
 * normalising whitespace, quoting, and random strings.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.jupiter.api.Test;

class TextUtilTest {

  @Test
  void formatNameAsItsJavadocShows() {
    assertEquals("Herbert", TextUtil.formatName(null, "Herbert", null, null));
    assertEquals("univ. lect. Herbert", TextUtil.formatName("univ. lect.", "Herbert", null, null));
    assertEquals("", TextUtil.formatName(null, null, null, null));
    Date birth = new GregorianCalendar(1970, Calendar.JANUARY, 2).getTime();
    assertEquals("Dr. Anna Muster (1970-01-02)", TextUtil.formatName("Dr.", "Anna", "Muster", birth));
    // Empty strings count like null here, so with only the birth date left the date stands alone,
    // without parentheses.
    assertEquals("1970-01-02", TextUtil.formatName("", null, "", birth));
    // The overload that takes a FastDateFormat replaces the default yyyy-MM-dd pattern.
    assertEquals("Muster (02.01.1970)",
        TextUtil.formatName(null, null, "Muster", birth, FastDateFormat.getInstance("dd.MM.yyyy")));
  }

  @Test
  void formatCorporateBodyAsItsJavadocShows() {
    String ministry = "Federal Ministry of Education, Science and Culture";
    assertEquals(ministry + " (5540868403)", TextUtil.formatCorporateBody(ministry, "5540868403"));
    assertEquals("5540868403", TextUtil.formatCorporateBody(null, "5540868403"));
    // With an identification type ending in +XFN the number is shown; with any other type given,
    // only the name remains.
    assertEquals(ministry + " (5540868403)",
        TextUtil.formatCorporateBody(ministry, "5540868403", "urn:publicid:gv.at:baseid+XFN"));
    assertEquals(ministry, TextUtil.formatCorporateBody(ministry, "5540868403", "urn:publicid:gv.at:other"));
    assertEquals("", TextUtil.formatCorporateBody("", null));
  }

  @Test
  void alignsText() {
    assertEquals("   Test   ", TextUtil.alignTextCenter("Test", 10));
    // Width 9 leaves 5 spaces; the odd one goes to the right, giving 2 before and 3 after.
    assertEquals("  Test   ", TextUtil.alignTextCenter("Test", 9));
    // Text longer than the width is returned unchanged, not cut.
    assertEquals("Testing", TextUtil.alignTextCenter("Testing", 4));
    assertEquals("Test  ", TextUtil.alignTextLeft("Test", 6));
    assertEquals("  Test", TextUtil.alignTextRight("Test", 6));
    assertEquals("xxx", TextUtil.fillString('x', 3));
  }

  @Test
  void replacesSpecialCharacters() {
    // Umlauts become two letters (Ö to Oe, ü to ue) and ß becomes ss, while other accents just
    // lose their mark (à to a, ç to c).
    assertEquals("Oel fuer Muessiggaenger a la carte, Creme brulee",
        TextUtil.replaceSpecialCharacters("Öl für Müßiggänger à la carte, Crème brûlée"));
    assertEquals("AeOeUe Nino facade", TextUtil.replaceSpecialCharacters("ÄÖÜ Niño façade"));
  }

  @Test
  void normalizesAndPreparesMessageText() {
    // Tabs and line breaks are deleted rather than turned into spaces (a\tb becomes ab), runs of
    // spaces shrink to one, and both ends are trimmed.
    assertEquals("ab c d", TextUtil.normalizeText("  a\tb  c\r\n   d "));
    // The two-character sequence backslash n becomes a real newline, while the real trailing
    // newline is removed.
    assertEquals("Dear Sir,\nyour file", TextUtil.prepareMessageText(" Dear  Sir,\\nyour  file\n"));
    assertEquals(null, TextUtil.normalizeText(null));
  }

  @Test
  void quotesObjects() {
    assertEquals("\"1\", \"2\", \"3\"", TextUtil.q(1, 2, 3));
  }

  @Test
  void randomStringsDrawFromAllLettersAndDigits() {
    String random = TextUtil.generateRandomString(3000);
    assertEquals(3000, random.length());
    assertTrue(random.matches("[a-zA-Z0-9]+"));
    // If 'Y' is one of 62 symbols, the chance of missing it in 3000 draws is about (61/62)^3000 ≈
    // 6e-22.
    assertTrue(random.indexOf('Y') >= 0, "the default pool must hold 'Y'");
    assertTrue(TextUtil.generateRandomString("ab", 50).matches("[ab]{50}"));
    // A length of zero is rejected.
    assertThrows(IllegalArgumentException.class, () -> TextUtil.generateRandomString(0));
  }

}

/*
 * Tests TextParser, which reads ${name} placeholders from a pattern and returns, as Properties,
 * the text each one matches in an input. The literal text between placeholders serves as the
 * separator. Matching ignores case by default. The four-argument constructor sets other delimiters
 * and case sensitivity. Malformed patterns are rejected when the parser is constructed.
 */
package at.iaik.commons.parser.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.parser.ParserException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class TextParserTest {

  private static final String PATTERN = "Email: ${email}, Name: ${name}.";

  @Test
  void extractsWithDefaultPrefixAndSuffixIgnoringCase() throws ParserException {
    // The literal text matches despite differing case, while the values keep the input's case.
    Properties p = new TextParser(PATTERN).parse("EMAIL: a@b.c, NAME: Bob.");
    assertEquals("a@b.c", p.getProperty("email"));
    assertEquals("Bob", p.getProperty("name"));
    assertEquals(2, p.size());
    // the first suffix ends a value; the last identifier without suffix takes the rest
    assertEquals("x", TextParser.parse("${a},", "x,y,").getProperty("a"));
    assertEquals("42 and more", TextParser.parse("id=${id}", "id=42 and more").getProperty("id"));
  }

  @Test
  void caseSensitiveMatchingWhenIgnoreCaseIsOff() throws ParserException {
    TextParser parser = new TextParser(PATTERN, "${", "}", false);
    // With case sensitivity on, "EMAIL" fails the literal prefix, so nothing is extracted.
    assertTrue(parser.parse("EMAIL: a@b.c, NAME: Bob.").isEmpty());
    // prefix fits, but the suffix differs in case: the value stays unset
    assertTrue(parser.parse("Email: a@b.c, NAME: Bob.").isEmpty());
    Properties p = parser.parse("Email: a@b.c, Name: Bob.");
    assertEquals("a@b.c", p.getProperty("email"));
    assertEquals("Bob", p.getProperty("name"));
  }

  @Test
  void extractsWithCustomPrefixAndSuffix() throws ParserException {
    // With [[ and ]] as delimiters, ${x} is plain literal text that must appear verbatim, so only
    // key and value are found.
    TextParser parser = new TextParser("[[key]]=[[value]];${x}", "[[", "]]", true);
    Properties p = parser.parse("colour=blue;${x}");
    assertEquals("colour", p.getProperty("key"));
    assertEquals("blue", p.getProperty("value"));
    assertEquals(2, p.size());
    // an empty identifier is ignored; its text joins the next element's prefix
    assertEquals("1", TextParser.parse("${}x=${x}", "x=1").getProperty("x"));
  }

  @Test
  void invalidPatternsThrowParserException() {
    // Rejected in turn: a placeholder never closed, a repeated name, two placeholders with no text
    // between them, a stray suffix and a nested placeholder.
    String[] invalid = { "${a", "${a}-${a}", "${a}${b}", "${a}}", "${a${b}}" };
    for (String pattern : invalid) {
      assertThrows(ParserException.class, () -> new TextParser(pattern), pattern);
    }
  }

}

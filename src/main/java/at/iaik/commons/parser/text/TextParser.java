package at.iaik.commons.parser.text;

import at.iaik.commons.parser.ParserException;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * A simple text parser for retrieving information from text in a
 * specified format. TextParser supports places holders (identifiers) 
 * of the format <pre>${identifier}</pre> for extracting information. The prefix
 * and the suffix can be modified. As default, empty identifiers are
 * valid and ignored. 
 * <p>
 * Here is a simply example with minimal extraction pattern:
 * <pre>
   TextParser textPattern = new TextParser("Email: ${email}, Name: ${name}.");
   // Load string that should be analyzed.
   String text = FileUtil.loadText(new File("file.txt"));
   // Extract information from "file.txt" based on pattern "Email: ${email}, Name: ${name}".
   Properties nameValue = textPattern.parse(text);
   // The properties now contain the entries: "email" -> extracted information, "name" -> extracted information.
 * </pre>
 * <p>
 * It is possible to use multiple identifiers one after the other, however, it should be noted,
 * that parsing is, in general, ambiguous. For example, with patter <pre>${abc}${def}</pre>
 * and string <pre>aaaaaa</pre> the result is undefined. Most likely, identifier <pre>abc</pre>
 * would match <pre>aaaaaa</pre> and identifier <code>def</code> would be an empty string. 
 * A variation is possible, e.g., identifier <code>abc</code> could match <pre>aaa</pre> and 
 * identifier <pre>def</pre> would match <pre>aaa</pre>. Again, other variations are possible as well.
 * 
 */
public class TextParser
{
  /**
   * The extraction pattern.
   */
  private String pattern;

  /**
   * Default prefix, which is a dollar sign followed by a left curly brace.
   */
  public final static String DEFAULT_PREFIX = "${";

  /**
   * Default suffix, which is a right curly brace.
   */
  public final static String DEFAULT_SUFFIX = "}";

  /**
   * Default ignore-case which is true.
   */
  private final static boolean DEFAULT_IGNORE_CASE = true;

  /**
   * The prefix used for identifiers.
   */
  private String prefix;

  /**
   * The suffix used for identifiers.
   */
  private String suffix;

  /**
   * Elements of extraction pattern.
   */
  private java.util.ArrayList<TextParserElement> idList;

  /**
   * Flag that defined if matching should be done case-sensitive or case-insensitive.
   */
  private boolean ignoreCase;

  /**
   * The Log4j logger for this class.
   */
  private final Logger log = Logger.getLogger(TextParser.class);

  /**
   * Creates a new TextPattern from the given pattern. The pattern is analyzed and
   * all the place holders are detected.
   * 
   * @param pattern 
   *          The pattern that should be used for template extraction.
   * @param prefix
   *          The identifier prefix.
   * @param suffix 
   *          The identifier suffix.
   * @param ignoreCase 
   *          Flag that defined if matching should be done case-sensitive or case-insensitive.
   * @throws ParserException 
   *           If the pattern is invalid.
   */
  public TextParser(String pattern, String prefix, String suffix, boolean ignoreCase) throws ParserException
  {
    MiscUtil.assertNotNull(pattern, "pattern");
    MiscUtil.assertNotNull(prefix, "prefix");
    MiscUtil.assertNotNull(suffix, "suffix");
    this.prefix = prefix;
    this.suffix = suffix;
    this.idList = new ArrayList<TextParserElement>();
    this.pattern = pattern;
    this.ignoreCase = ignoreCase;
    // Parsing happens here in the constructor, so an invalid pattern means no instance is ever
    // created.
    this.parsePattern(pattern);
  }
 
  /**
   * Creates a new TextPattern from the given pattern. The pattern is analyzed and
   * all the place holders are detected. Prefix is {@link #DEFAULT_PREFIX}, suffix is {@link #DEFAULT_SUFFIX}
   * and ignore-case is <code>true</code>. For details see {@link #TextParser(String, String, String, boolean)}.
   * 
   * @param pattern 
   *          The pattern that should be used for template extraction.
   * @throws ParserException 
   *           If the pattern is invalid.
   */
  public TextParser(String pattern) throws ParserException
  {
    this(pattern, DEFAULT_PREFIX, DEFAULT_SUFFIX, DEFAULT_IGNORE_CASE);
  }

  /**
   * Parses the current pattern and extracts place holders. Place holders are of the format
   * <pre>${identifiere}</pre> (per default). Identifiers are put in
   * the internal ArrayList in the correct order. Parsing fails if there are identifiers 
   * without suffixes (except for the last).
   * 
   * @param pattern 
   *          The pattern.
   * @throws ParserException 
   *           If an invalid pattern has been set.
   */
  private void parsePattern(String pattern) throws ParserException
  {
    MiscUtil.assertNotNull(pattern, "Pattern");
    int currentIndex = 0;
    this.log.debug("Parsing pattern \"" + pattern + "\".");
    int lastStartIndex = 0;
    // Each pass handles one identifier: currentIndex moves to the end of the current identifier,
    // and lastStartIndex marks where the literal text before the next one begins.
    while((currentIndex = pattern.indexOf(this.prefix, currentIndex)) != -1)
    {
      this.log.trace("Current index: " + currentIndex);
      // Start of identifier.
      int idStartIndex = currentIndex + this.prefix.length();
      this.log.trace("Start of identifier: " + idStartIndex);
      // End of identifier.
      int idEndIndex = pattern.indexOf(this.suffix, idStartIndex);
      this.log.trace("End of identifier: " + idEndIndex);
      if(idEndIndex == -1) 
      {
        throw new ParserException("End of identifier (\"" + this.suffix + "\") missing.");
      }
      // End of next identifier.
      int nextIdEndIndex = pattern.indexOf(this.suffix, idEndIndex + this.suffix.length());
      this.log.trace("Next end of identifier: " + nextIdEndIndex);
      // Start of next identifier.
      int nextIdStartIndex = pattern.indexOf(this.prefix, idStartIndex);
      this.log.trace("Next start of identifier: " + nextIdStartIndex);
      // No further start of identifier: a further end of identifier has no matching start.
      if(nextIdStartIndex == -1)
      {
        if(nextIdEndIndex != -1)
        {
          throw new ParserException("End of identifier (\"" + this.suffix 
                  + "\") without appropriate start of identifier (\"" + this.prefix + "\") found.");
        }
        else 
        {
          // Valid: last element.
        }
      }
      else 
      {
        // Next start of identifier before end of current identifier.
        if(nextIdStartIndex < idEndIndex) 
        {
          throw new ParserException("Unexpected start of identifier (\"" 
                  + this.prefix + "\") detected.");
        }
      }
      
      // Next end of identifier before next start of identifier.
      if(nextIdEndIndex != -1)
      {
        if(nextIdEndIndex < nextIdStartIndex) 
        {
          throw new ParserException("End of identifier (\"" + this.suffix 
                  + "\") without appropriate start of identifier (\"" + this.prefix + "\") found.");
        }
      }
      
      String identifier = pattern.substring(idStartIndex, idEndIndex);
      String beforeIdentifier = pattern.substring(lastStartIndex, currentIndex);
      // The literal after an identifier runs up to the next prefix or to the end of the pattern;
      // for "A${x}B${y}C", x gets prefix "A" and suffix "B", and y gets prefix "" and suffix "C".
      String afterIdentifier = pattern.substring(idEndIndex + this.suffix.length(), 
              (nextIdStartIndex != -1) ? nextIdStartIndex : pattern.length());
      currentIndex = idEndIndex;
      lastStartIndex = idEndIndex + this.suffix.length();
      
      // "${}" consumes its position but creates no element; the text around it joins the
      // neighbouring elements' prefix and suffix text.
      if(idStartIndex == idEndIndex) 
      {
        this.log.warn("Ignoring empty identifier (\"" + this.prefix + this.suffix + "\").");
      }
      else 
      {
        this.log.debug("Identifier \"" + identifier + "\" (before \"" 
                + beforeIdentifier + "\", after \"" + afterIdentifier + "\").");
        TextParserElement element = new TextParserElement();
        element.setName(identifier);
        element.setPrefix(beforeIdentifier);
        element.setSuffix(afterIdentifier);
        this.idList.add(element);
      }
    }
    
    // Check all elements: names must be unique and there must be a suffix for each TPE except for the last one.
    HashSet<String> identifers = new HashSet<String>();
    Iterator<TextParserElement> it = this.idList.iterator();
    while(it.hasNext())
    {
      TextParserElement el = it.next();
      if(!identifers.add(el.getName())) 
      {
        throw new ParserException("The identifer \"" + el.getName() + "\" has been declared multiple times.");
      }
      // Without literal text between two identifiers, matching could not tell where the first
      // value ends; only the last identifier may have an empty suffix.
      if(it.hasNext() && MiscUtil.isEmpty(el.getSuffix()))
      {
        throw new ParserException(this.prefix + el.getName() + this.suffix 
                + " must be followed by at least one character that is not an identifier.");
      }
    }
  }
  
  /**
   * Returns the prefix.
   * @return 
   *            The prefix.
   */
  public String getPrefix()
  {
    return this.prefix;
  }
  
  /**
   * Returns the suffix.
   * @return 
   *            The suffix.
   */
  public String getSuffix()
  {
    return this.suffix;
  }
  
  /**
   * Returns the ignore-case flag. If the flag is true, the case-insensitive matching is used.
   * @return 
   *          The ignore-case flag.
   */
  public boolean isIgnoreCase()
  {
    return this.ignoreCase;
  }
  
  /**
   * Returns the current pattern.
   * @return 
   *          The current pattern.
   */
  public String getPattern()
  {
    return this.pattern;
  }
  
  /**
   * Creates a new TextParser for the <tt>pattern</tt> and parses the <tt>candidate</tt>.
   * 
   * @param candidate 
   *          The candidate.
   * @param pattern 
   *          The extraction pattern.
   * @throws ParserException 
   *          If an invalid pattern has been set.
   * @return 
   *          The resulting properties. Names represent place holders with optional prefixes and suffixes.
   */
  public static Properties parse(String pattern, String candidate) throws ParserException
  {
    TextParser tp = new TextParser(pattern);
    return tp.parse(candidate);
  }
  
  
  /**
   * Extracts information as specified. Properties contain the information or remain unset.
   * The behavior of this method is undefined if the prefix or suffix are empty strings.
   * 
   * @param candidate 
   *          The candidate to parse.
   * @return 
   *          The resulting properties. Names represent place holders with optional prefixes and suffixes.
   */
  public Properties parse(String candidate)
  {
    MiscUtil.assertNotNull(candidate, "Candidate");
    Properties result = new Properties();
    
    Iterator<TextParserElement> it = this.idList.iterator();
    TextParserElement element = null;
    
    // The buffer is consumed from the left as elements match, so each element's prefix is tested
    // at the current position only.
    StringBuffer buffer = new StringBuffer(candidate);
    this.log.debug("Parsing \"" + candidate + "\" (ignoreCase = " + this.ignoreCase + ").");
    
    while(it.hasNext())
    {
      element = it.next();
      this.log.trace("Processing " + element + ".");
      String current = buffer.toString();
      this.log.trace("Remaining buffer: \"" + current + "\".");
      this.log.trace("Looking for prefix \"" + element.getPrefix() + "\".");
      boolean startsWith;
      if(this.ignoreCase)
      {
        startsWith = StringUtils.startsWithIgnoreCase(current, element.getPrefix());
      } 
      else
      {
        startsWith = StringUtils.startsWith(current, element.getPrefix());
      }
      if (startsWith)
      {
        this.log.trace("Prefix \"" + element.getPrefix() + "\" found.");
        String resultPart;
        if (MiscUtil.isNotEmpty(element.getSuffix()))
        {
          this.log.trace("Looking for suffix \"" + element.getSuffix() + "\".");
          // The first occurrence of the suffix ends the value; e.g. pattern "${a}," on "x,y,"
          // gives a="x".
          int end = this.ignoreCase
              ? StringUtils.indexOfIgnoreCase(current, element.getSuffix(), element.getPrefix().length())
              : current.indexOf(element.getSuffix(), element.getPrefix().length());
          if (end != -1)
          {
            this.log.trace("Suffix \"" + element.getSuffix() + "\" found.");
            resultPart = current.substring(element.getPrefix().length(), end);
          }
          else
          {
            this.log.trace("Suffix \"" + element.getSuffix() + "\" not found. No result.");
            // If the suffix is missing, this element stays unset and the buffer is left unchanged,
            // so the next element is tested at the same position.
            resultPart = null;
          }
        }
        else
        {
          this.log.trace("No further suffix, take remaining text.");
          resultPart = current.substring(element.getPrefix().length());
        }
        if(resultPart != null) 
        {
          this.log.trace("Single result: \"" + element.getName() + "\" -> \"" + resultPart + "\".");
          result.put(element.getName(), resultPart);
          // Only the prefix and the value are removed; the suffix remains, because it is the
          // prefix text that the next element expects.
          buffer.delete(0, element.getPrefix().length() + resultPart.length());
        }
      }
      else
      {
        // A prefix that does not match means this element is skipped; the buffer is not advanced,
        // and later elements may still match.
        this.log.trace("Prefix \"" + element.getPrefix() + "\" NOT found.");
      }
    }
    
    return result;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return new ToStringBuilder(this).append("pattern", this.pattern)
      .append("prefix", this.prefix).append("suffix", this.suffix)
      .append("ignoreCase", this.ignoreCase).toString();
  }


  /**
   * Represents one identifier in a {@link TextParser}.
   */
  private class TextParserElement
  {
    /**
     * The prefix that must be there.
     */
    private String prefix;

    /**
     * The suffix that must be there.
     */
    private String suffix;

    /**
     * Name of the identifier.
     */
    private String name;

    /**
     * Returns the prefix.
     * @return 
     *          The prefix.
     */
    public String getPrefix()
    {
      return this.prefix;
    }

    /**
     * Sets the prefix.
     * @param prefix 
     *          The prefix to set.
     */
    public void setPrefix(String prefix)
    {
      this.prefix = prefix;
    }

    /**
     * Returns the suffix.
     * @return 
     *          The suffix.
     */
    public String getSuffix()
    {
      return this.suffix;
    }

    /**
     * Sets the suffix.
     * @param suffix 
     *          The suffix to set.
     */
    public void setSuffix(String suffix)
    {
      this.suffix = suffix;
    }

    /**
     * Returns the name.
     * @return 
     *          The name.
     */
    public String getName()
    {
      return this.name;
    }

    /**
     * Sets the name.
     * @param name 
     *          The name to set.
     */
    public void setName(String name)
    {
      this.name = name;
    }

    /**
     * Creates a String representation of this TextParserElement.
     * @return 
     *          The String representation.
     */
    @Override
    public String toString()
    {
      return new ToStringBuilder(this).append("name", this.name).
              append("prefix", this.prefix).
              append("suffix", this.suffix).toString();

    }
  }
}

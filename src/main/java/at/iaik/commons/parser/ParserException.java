package at.iaik.commons.parser;

/**
 * class for encapsulating exeptions while parsing text
 */

public class ParserException
      extends Exception
{
   private final static long serialVersionUID = 1;

   /**
    * exception of the calling parser
    */
   private Exception       wrappedException;

   /**
    * get the exception that called ParserExecption
    *
    * @return an exception
    */
   public Exception getException ()
   {
      return wrappedException;
   }

   /**
    * get the messages of the exception
    *
    * @return a String containing the message
    */
   public String getMessage ()
   {
      String message = super.getMessage ();

      // A message passed to the constructor wins; the wrapped exception's message is used only
      // when this exception has none of its own.
      if ((message == null) && (wrappedException != null))
      {
         return wrappedException.getMessage ();
      }

      return message;
   }

   /**
    * create a new ParserException
    *
    * @param message
    *           a message describing all errors
    * @param exception
    *           the exception that called ParserException
    */
   public ParserException (final String message, final Exception exception)
   {
      super (message);
      this.wrappedException = exception;
   }

   /**
    * create a new ParserException
    *
    * @param message
    *           a message describing all errors
    */
   public ParserException (final String message)
   {
      super (message);
      this.wrappedException = null;
   }

   /**
    * create a new ParserException
    *
    * @param exception
    *           the exception that called ParserException
    */
   public ParserException (final Exception exception)
   {
      // The superclass message stays null here, so getMessage and toString both fall back to the
      // wrapped exception.
      wrappedException = exception;
   }

   /**
    * create a new ParserException
    */
   public ParserException ()
   {
      wrappedException = null;
   }

   public String toString ()
   {
      if (wrappedException != null)
      {
         // A wrapped exception's text replaces this class's own text, including any message given
         // to the constructor.
         return wrappedException.toString ();
      }

      return super.toString ();
   }
}

/*
 * Stand-in of an outside library that no registry serves: the common part of the javax.activation
 * content handlers that turn S/MIME entities into their content objects.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.UnsupportedDataTypeException;
import javax.mail.MessagingException;
import javax.mail.Multipart;

abstract class SMimeContentHandler implements DataContentHandler {

  private final ActivationDataFlavor flavor;

  SMimeContentHandler(Class<?> contentClass, String mimeType) {
    flavor = new ActivationDataFlavor(contentClass, mimeType, contentClass.getSimpleName());
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { flavor };
  }

  @Override
  public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
    return flavor.equals(df) ? getContent(ds) : null;
  }

  /**
   * Writes a multipart that the caller built, e.g. a multipart/signed; the content objects of this
   * handler are read only.
   */
  @Override
  public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
    if (!(obj instanceof Multipart)) {
      throw new UnsupportedDataTypeException("Cannot write " + obj.getClass().getName() + " as " + mimeType);
    }
    try {
      ((Multipart) obj).writeTo(os);
    } catch (MessagingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

}

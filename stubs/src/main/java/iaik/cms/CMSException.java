/*
 * Stand-in of an outside library that no registry serves: thrown when a CMS structure lacks what is
 * asked of it.
 */
package iaik.cms;

public class CMSException extends Exception {

  private static final long serialVersionUID = 1L;

  public CMSException(String message) {
    super(message);
  }

}

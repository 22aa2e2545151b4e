package at.iaik.commons.delivery;

/**
 * How a document is delivered.
 */
public enum DeliveryType {

  /** electronic delivery */
  ELECTRONIC,

  /** delivery by postal mail */
  POSTAL

}

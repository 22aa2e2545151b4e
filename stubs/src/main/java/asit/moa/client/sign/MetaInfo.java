/*
 * Stand-in for a part of an outside signature server client library that no registry serves: the
 * MIME type and description of the data that a signature reference finally signs.
 */
package asit.moa.client.sign;

public class MetaInfo {

  private final String mimeType;
  private final String description;

  public MetaInfo(String mimeType, String description) {
    this.mimeType = mimeType;
    this.description = description;
  }

  String getMimeType() {
    return mimeType;
  }

  String getDescription() {
    return description;
  }

}

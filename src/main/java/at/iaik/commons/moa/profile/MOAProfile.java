package at.iaik.commons.moa.profile;

/**
 * The connection to a service of the signature server: the server's URL and the service's URI
 * below it.
 */
public interface MOAProfile {

  String getConnectionUrl();

  void setConnectionUrl(String connectionUrl);

  String getServiceUri();

  void setServiceUri(String serviceUri);

}

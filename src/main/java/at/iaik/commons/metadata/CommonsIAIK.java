package at.iaik.commons.metadata;

import lombok.extern.slf4j.Slf4j;

/**
 * Information about this library.
 */
@Slf4j
public final class CommonsIAIK {

  private static boolean libraryInfoShown = false;

  private CommonsIAIK() {
  }

  /**
   * Logs the name and version of this library, once.
   */
  public static synchronized void showLibraryInfo() {
    // Synchronized with the flag, so concurrent first calls log only once.
    if (!libraryInfoShown) {
      libraryInfoShown = true;
      Package pkg = CommonsIAIK.class.getPackage();
      // Null when the manifest gives no implementation version, e.g. when run from classes rather
      // than a jar.
      String version = pkg.getImplementationVersion();
      log.info("IAIK commons, version " + (version != null ? version : "unknown") + ".");
    }
  }

}

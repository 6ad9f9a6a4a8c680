package com.evvanix.tool.savephoto;

/**
 * Resource mapping for the library. It contains no values.
 */
public final class R {
  private R() {
  }
}

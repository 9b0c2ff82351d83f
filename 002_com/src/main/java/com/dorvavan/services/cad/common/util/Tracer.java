package com.dorvavan.services.cad.common.util;

// --------------------------------------------------------------------------------
/**
 * Cette interface sera implémentée par tous les objets tracer. Elle permettra de
 * faire de manière homogène les appels à leurs méthodes.
 */

// --------------------------------------------------------------------------------
public interface Tracer {
  /**
   * Common naming contract so every tracer is named and queried the same way.
   */
  public void setName(String n);

  public String getName();
}
// ----------------- END OF FILE -------------------------------------------------

/*
 * Declares int constants for two typefaces and a source-only IntDef annotation, Font, so lint can
 * check that annotated ints hold one of them.
 */
package com.valtavio.consumer.features.shared.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Fonts {
  public static final int ROBOTO = 0;
  public static final int FONTAWESOME = 1;

  @IntDef({
    ROBOTO,
    FONTAWESOME
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface Font {}
}

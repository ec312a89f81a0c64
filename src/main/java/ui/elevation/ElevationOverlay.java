/*
 * Blends an elevation overlay into surface-colored backgrounds. Colors and the enabled flag are
 * read from the Material theme, defaulting to 0 and false when unset, or are passed in directly.
 * applyElevation checks the flag and the surface match, compositeOverlay builds the color, and
 * calculateOverlayAlpha turns elevation into the overlay's alpha.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
  @ColorInt private final int overlayColor;
  @ColorInt private final int tintColor;
  @ColorInt private final int surfaceColor;
  /**
   * Math.round(5.1) gives 5, an alpha on the 0–255 scale that is used for the tint layer.
   */
  private static final int tintAlpha = (int) Math.round(5.1000000000000005);
  private final float density;
  private final boolean enabled;

  public ElevationOverlay(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(
      boolean enabled,
      @ColorInt int overlayColor,
      @ColorInt int tintColor,
      @ColorInt int surfaceColor,
      float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.tintColor = tintColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  private boolean isSurfaceColor(@ColorInt int color) {
    // Alpha is forced to 255 so a translucent background matches by its RGB; surfaceColor is
    // compared unchanged.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  public float calculateOverlayAlpha(float elevation) {
    // A density or elevation of zero or below gives no overlay.
    if (density <= 0 || elevation <= 0) {
      return 0f;
    }
    // grows logarithmically with elevation, capped at 1
    float alphaRatio = (float) Math.log1p(elevation / density);
    // Example: elevation 8 at density 2 gives log1p(4) ≈ 1.609, then (1.609 × 4.5 + 2) / 100 ≈
    // 0.092.
    return Math.min((alphaRatio * 4.5f + 2f) / 100f, 1f);
  }

  public int compositeOverlay(@ColorInt int fullBackgroundColor, float elevation) {
    float overlayAlpha = calculateOverlayAlpha(elevation);
    // Layering is done on the opaque color and the original alpha is restored at the end, so the
    // overlay keeps the background's translucency.
    int backgroundAlphaColor = ColorUtils.setAlphaComponent(fullBackgroundColor, 255);
    int backgroundAlpha = Color.alpha(fullBackgroundColor);
    int compositeColor = MaterialColors.layer(backgroundAlphaColor, overlayColor, overlayAlpha);

    // The tint is skipped when it is 0 or when there is no overlay.
    if (overlayAlpha > 0 && tintColor != 0) {
      compositeColor =
          MaterialColors.layer(
              compositeColor, ColorUtils.setAlphaComponent(tintColor, tintAlpha));
    }

    return ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
  }

  public int applyElevation(@ColorInt int color, float elevation) {
    // Colors other than the surface color, or any color while the overlay is disabled, are
    // returned unchanged.
    if (enabled && isSurfaceColor(color)) {
      return compositeOverlay(color, elevation);
    }
    return color;
  }

  public boolean isEnabled() {
    return enabled;
  }
}

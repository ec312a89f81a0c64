package app.resources;

import com.allevia.best.free.ringtones.R;

/**
 * Holds the app theme's style id as a compile-time constant.
 */
public abstract class ResourceIds {

    public static final int appThemeResId = R.style.AppTheme;
}

package app.resources;

/**
 * Holds one string resource id as a compile-time constant.
 */
public abstract class ResourceIds {

    public static final int stringResId = 2131952807;
}

/*
 * Mutable holder: the caller appends the text to builder and sets isNull itself.
 */
package unnamed;

/**
 * One entry of com.google.common.base.Objects.ToStringHelper: its rendered text, and whether its
 * value was null (such entries are left out under omitNullValues).
 */
public class ValueEntry {
    public final StringBuilder builder = new StringBuilder();
    public boolean isNull;
}

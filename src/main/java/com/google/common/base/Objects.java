/*
 * Holds static helpers for null-tolerant equality, a null fallback, varargs hashing and building
 * toString text. The toStringHelper factories each produce a ToStringHelper. Its add and addValue
 * calls queue entries in call order. A later toString call joins those entries into one line. The
 * class-based factories derive the display name from the runtime class name through simpleNameOf.
 */
package com.google.common.base;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.ValueEntry;

public final class Objects {
  private Objects() {}
  
  private static String simpleNameOf(Class<?> clazz) {
    // Digit-only nested segments are collapsed first, so "a.b.Outer$1$Inner" becomes
    // "a.b.Outer$$Inner" and yields "Inner". A top-level "a.b.Foo" has no '$', so the last '.' is
    // used and the result is "Foo".
    String name = (clazz.getName()).replaceAll("\\$[0-9]+", "\\$");
	int start = name.lastIndexOf('$');
	if (start == -1) {
      start = name.lastIndexOf('.');	
	}
	return name.substring(start + 1);
  }
  
  public static boolean equal(Object a, Object b) {
    // The identity check also covers the case where both are null.
    if (a == b) {
      return true;	
	}
    if (a == null) {
      return false;
	}
	// The result follows a's own equals, so b may still be null here.
	return a.equals(b);
  }
  
  public static <T> T firstNonNull(T first, T second) {
	// The second value is only checked when first is null; it is passed through
	// Preconditions.checkNotNull.
	return (first != null ? first : Preconditions.checkNotNull(second));  
  }
  
  public static int hashCode(Object... objects) {
	// Arrays.hashCode depends on order, so (x, y) and (y, x) usually hash differently; a null
	// array gives 0.
	return Arrays.hashCode(objects);  
  }
  
  public static ToStringHelper toStringHelper(Class<?> clazz) {
	return new ToStringHelper(simpleNameOf(clazz));  
  }
  
  public static ToStringHelper toStringHelper(Object instance) {
    return new ToStringHelper(simpleNameOf(instance.getClass()));
  }
  
  public static ToStringHelper toStringHelper(String name) {
    return new ToStringHelper(name);
  }

  /**
   * Each entry keeps its own builder, so the text of every field is fixed when it is added. Only
   * the joining and the null filtering wait until toString.
   */
  public static final class ToStringHelper {
    private final String name;
    private final List<ValueEntry> entries = new LinkedList<>();
    /**
     * Read only in toString, so it applies to entries added before and after omitNullValues was
     * called.
     */
    private boolean omitNulls = false;
  
    ToStringHelper(String name) {
      this.name = Preconditions.checkNotNull(name);
    }
  
    private StringBuilder appendKey(String key) {
      Preconditions.checkNotNull(key);
    
      // Creates the entry and writes "key=", then hands back that entry's builder so the caller
      // can append the value directly.
      return newEntry().builder.append(key).append('=');
    }
  
    private ValueEntry newEntry() {
      ValueEntry entry = new ValueEntry();
      entries.add(entry);
    
      return entry;
    }
  
    private ValueEntry newValueEntry(Object value) {
      ValueEntry entry = newEntry();
      // Only Object values can set this flag; entries from primitive overloads are never treated
      // as null.
      entry.isNull = (value == null);
    
      return entry;
    }
  
    public final ToStringHelper add(String key, char value) 
    {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, double value) {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, float value) {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, int value) {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, long value) {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, Object value) {
      Preconditions.checkNotNull(key);
    
      // This does not go through appendKey, because the entry must be created by newValueEntry to
      // record whether the value is null.
      newValueEntry(value).builder.append(key).append('=').append(value);
      return this;
    }
  
    public final ToStringHelper add(String key, boolean value) {
      appendKey(key).append(value);
      return this;
    }
  
    public final ToStringHelper addValue(char value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(double value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(float value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(int value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(long value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(Object value) {
      newValueEntry(value).builder.append(value);
      return this;
    }
  
    public final ToStringHelper addValue(boolean value) {
      newEntry().builder.append(value);
      return this;
    }
  
    public final ToStringHelper omitNullValues() {
      this.omitNulls = true;
      return this;
    }
  
    @Override
    public final String toString() {
      // Example: a helper named "Point" with add("x", 1) and addValue(null) gives "Point{x=1,
      // null}", or "Point{x=1}" once nulls are omitted.
      boolean omitNulls = this.omitNulls;
      StringBuilder builder = new StringBuilder(32).append(this.name).append('{');
    
      boolean first = true;
      for (ValueEntry entry : entries) {
        if ((omitNulls) && (entry.isNull)) {
          continue;
        }
        // The first entry that is printed gets no separator, and every later one is preceded by ",
        // ". Skipped null entries do not consume the first slot.
        if (first) {
          first = false;
        }
        else {
          builder.append(", ");
        }
        builder.append(entry.builder);
      }
      return builder.append('}').toString();
    }
  }
}

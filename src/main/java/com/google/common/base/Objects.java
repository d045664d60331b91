package com.google.common.base;

import java.util.Arrays;

public final class Objects {
  private Objects() {}
  
  private static String simpleNameOf(Class<?> clazz) {
    // Numbered segments such as $1 collapse to a bare $ before the split, so a nested
    // "a.Outer$Inner" yields "Inner" and a top-level "a.B" yields "B".
    String name = (clazz.getName()).replaceAll("\\$[0-9]+", "\\$");
	int start = name.lastIndexOf('$');
	if (start == -1) {
      start = name.lastIndexOf('.');	
	}
	return name.substring(start + 1);
  }
  
  /**
   * Null-safe equality in which two nulls count as equal.
   */
  public static boolean equal(Object a, Object b) {
    if (a == b) {
      return true;	
	}
    if (a == null) {
      return false;
	}
	return a.equals(b);
  }
  
  public static <T> T firstNonNull(T first, T second) {
	// The second value is checked only when the first is null, so the call throws only when both
	// are null.
	return (first != null ? first : Preconditions.checkNotNull(second));  
  }
  
  public static int hashCode(Object... objects) {
	// Order-sensitive, and a null array hashes to 0.
	return Arrays.hashCode(objects);  
  }
  
  public static Objects$ToStringHelper toStringHelper(Class<?> clazz) {
	return new Objects$ToStringHelper(simpleNameOf(clazz));  
  }
  
  public static Objects$ToStringHelper toStringHelper(Object instance) {
    return new Objects$ToStringHelper(simpleNameOf(instance.getClass()));
  }
  
  public static Objects$ToStringHelper toStringHelper(String name) {
    return new Objects$ToStringHelper(name);
  }
}

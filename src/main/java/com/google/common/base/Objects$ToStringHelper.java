package com.google.common.base;

import java.util.LinkedList;
import java.util.List;

import unnamed.ValueEntry;

/**
 * Collects entries in call order and renders them once, in toString, as "Name{k=v, v}".
 */
public final class Objects$ToStringHelper {
  private final String name;
  private final List<ValueEntry> entries = new LinkedList<>();
  /**
   * Read at render time, so omitNullValues also drops null entries added before it was called.
   */
  private boolean omitNulls = false;
  
  Objects$ToStringHelper(String name) {
    this.name = Preconditions.checkNotNull(name);
  }
  
  private StringBuilder appendKey(String key) {
    // Checked before newEntry so that a null key leaves no half-built entry behind.
    Preconditions.checkNotNull(key);
    
    return newEntry().builder.append(key).append('=');
  }
  
  private ValueEntry newEntry() {
    ValueEntry entry = new ValueEntry();
    entries.add(entry);
    
    return entry;
  }
  
  private ValueEntry newValueEntry(Object value) {
    ValueEntry entry = newEntry();
    // Only Object values can be marked null; entries made by the primitive overloads are never
    // omitted.
    entry.isNull = (value == null);
    
    return entry;
  }
  
  public final Objects$ToStringHelper add(String key, char value) 
  {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, double value) {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, float value) {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, int value) {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, long value) {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, Object value) {
    // Checked before creating the entry, for the same reason as in appendKey.
    Preconditions.checkNotNull(key);
    
    // A null value is written as the text "null" and is dropped only when omitNulls is set.
    newValueEntry(value).builder.append(key).append('=').append(value);
    return this;
  }
  
  public final Objects$ToStringHelper add(String key, boolean value) {
    appendKey(key).append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(char value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(double value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(float value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(int value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(long value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(Object value) {
    newValueEntry(value).builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper addValue(boolean value) {
    newEntry().builder.append(value);
    return this;
  }
  
  public final Objects$ToStringHelper omitNullValues() {
    this.omitNulls = true;
    return this;
  }
  
  @Override
  public final String toString() {
    boolean omitNulls = this.omitNulls;
    StringBuilder builder = new StringBuilder(32).append(this.name).append('{');
    
    // Separators go only between emitted entries, so skipped nulls leave none behind: a=1, b=null,
    // c=2 with omission gives "X{a=1, c=2}".
    boolean first = true;
    for (ValueEntry entry : entries) {
      if ((omitNulls) && (entry.isNull)) {
        continue;
      }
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

/*
 * Static converters that turn a JavaScript bridge value into a Java string, boolean or plain
 * object by switching on its ReadableType. Each one returns the supplied default for a null
 * container or a missing key, but an explicit JavaScript null gives null, or false for booleans,
 * instead of the default.
 */
package com.brarefen.SQLite;

import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/**
 * Helper methods to read typed values from a ReadableMap or ReadableArray, falling back to a
 * default value.
 */
public abstract class SQLitePluginConverterInternal {
  static String getString(ReadableMap map, String key, String defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    try {
      switch (map.getType(key)) {
        case Null:
          return null;
        case Boolean:
          return String.valueOf(map.getBoolean(key));
        case Number:
          double mapValue = map.getDouble(key);
          // Whole numbers print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5"; a value
          // past the long range such as 1e20 saturates in the cast, fails this test and prints as
          // "1.0E20".
          if (mapValue == (long) mapValue) {
            return String.valueOf((long) mapValue);
          }
          return String.valueOf(mapValue);
        case String:
          return map.getString(key);
        default:
          // Map and Array are not supported.
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  static boolean getBoolean(ReadableMap map, String key, boolean defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    try {
      switch (map.getType(key)) {
        case Null:
          // An explicit null maps to false, not to defaultValue.
          return false;
        case Boolean:
          return map.getBoolean(key);
        case Number:
          // Any nonzero number counts as true, so 0.5 gives true and 0 gives false.
          return map.getDouble(key) != 0;
        case String:
          String mapValue = map.getString(key);
          if ("true".equalsIgnoreCase(mapValue)) {
            return true;
          } else if ("false".equalsIgnoreCase(mapValue)) {
            return false;
          } else {
            // Any other string, such as "yes" or "1", also gives false, not defaultValue.
            return false;
          }
        default:
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  static String getString(ReadableArray list, int index, String defaultValue) {
    if (list == null) {
      return defaultValue;
    }
    try {
      switch (list.getType(index)) {
        case Null:
          return null;
        case Boolean:
          return String.valueOf(list.getBoolean(index));
        case Number:
          double listValue = list.getDouble(index);
          // Uses the same whole-number formatting as the map variant, so 7.0 gives "7".
          if (listValue == (long) listValue) {
            return String.valueOf((long) listValue);
          }
          return String.valueOf(listValue);
        case String:
          return list.getString(index);
        default:
          // Map and Array are not supported.
          return defaultValue;
      }
    } catch (NoSuchKeyException e) {
      return defaultValue;
    }
  }

  static Object get(ReadableMap map, String key, Object defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    try {
      switch (map.getType(key)) {
        case Null:
          return null;
        case Number:
          // Numbers always come back as Double, so an integer 5 sent from JavaScript is returned
          // as 5.0.
          return map.getDouble(key);
        case Boolean:
          return map.getBoolean(key);
        case String:
          return map.getString(key);
        case Map:
          return map.getMap(key);
        case Array:
          return map.getArray(key);
      }
    } catch (NoSuchKeyException e) {
      // Will return the default value.
    }
    // Reached for a missing key, or for a type that none of the cases above lists.
    return defaultValue;
  }

  static Object get(ReadableArray list, int index, Object defaultValue) {
    if (list == null) {
      return defaultValue;
    }
    try {
      switch (list.getType(index)) {
        case Null:
          return null;
        case Number:
          // Like the map variant, this returns numbers as Double and an explicit null as null.
          return list.getDouble(index);
        case Boolean:
          return list.getBoolean(index);
        case String:
          return list.getString(index);
        case Map:
          return list.getMap(index);
        case Array:
          return list.getArray(index);
      }
    } catch (NoSuchKeyException e) {
      // Will return the default value.
    }
    return defaultValue;
  }
}

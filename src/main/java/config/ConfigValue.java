package config;

/**
 * Contract for a remote config value.
 */
public interface ConfigValue {

  /** Returns the source of the Remote Config value. */
  int getSource();

  /** Returns the Remote Config value as long. */
  long asLong() throws IllegalArgumentException;

  /** Returns the Remote Config value as double. */
  double asDouble() throws IllegalArgumentException;

  /** Returns the Remote Config value as String. */
  String asString();

  /** Returns the Remote Config value as boolean. */
  boolean asBoolean() throws IllegalArgumentException;
}

/*
 * Loads a Java properties file once and exposes each sign-controller setting through a typed
 * getter that reads the stored text on every call. It falls back to a built-in default whenever a
 * key is missing or its value does not parse. Load errors are swallowed, so a missing file still
 * yields a working object whose getters all return defaults. toString prints the effective values,
 * one key=value per line.
 */
package com.melvora.signcontroller;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SignConfig
{
   private final Properties _properties;

   public static SignConfig createFromFile(String filename)
   {
      Properties properties = new Properties();
      // Try-with-resources closes the stream; any IOException, such as a missing or unreadable
      // file, is ignored, keeping whatever pairs loaded before the failure.
      try (FileInputStream in = new FileInputStream(filename)) {
         properties.load(in);
      } catch (IOException e) {}
      return new SignConfig(properties);
   }

   private SignConfig(Properties properties)
   {
      _properties = properties;      
   }

   /**
    * A missing key becomes "" so Integer.parseInt throws and def is returned; whitespace is
    * trimmed first, so " 8080 " gives 8080, while "80a" or a value beyond int range gives def.
    */
   private int parseInt(String key, int def)
   {
      String value = _properties.getProperty(key);
      try {
         if (value == null) value = "";
         return Integer.parseInt(value.trim());
      }
      catch (NumberFormatException e) {
         return def;
      }
   }

   /**
    * Shorthand for a setting whose default is false.
    */
   private boolean parseBoolean(String key)
   {
      return parseBoolean(key, false);
   }

   /**
    * Matching is trimmed and case-insensitive: " TRUE " or "t" gives true, "F" gives false, and
    * anything else, including a missing key or "yes", gives def.
    */
   private boolean parseBoolean(String key, boolean def)
   {
      String value = _properties.getProperty(key);

      if (value == null) value = "";
      value = value.trim().toLowerCase();

      if ("t".equals(value) || "true".equals(value))
         return true;
      else if ("f".equals(value) || "false".equals(value))
         return false;

      // Unknown value
      return def;
   }

   public String getSignRedirectorHost() {
      // Returned as stored, without trimming.
      return _properties.getProperty(KEY_SIGN_REDIRECTOR_HOST, DEF_HOST);
   }
   public int getSignRedirectorPort() {
      return parseInt(KEY_SIGN_REDIRECTOR_PORT, DEF_PORT);
   }
   public String getDeviceEID() {
      // The property key is "DisplayEID", and since the default is null this returns null when the
      // key is absent.
      return _properties.getProperty(KEY_DEVICE_EID, DEF_DEVICE_EID);
   }

   public String getDisplaySerialPort() {
      return _properties.getProperty(KEY_DISPLAY_SERIAL_PORT, DEF_DISPLAY_SERIAL_PORT);
   }

   public String getLogfile()
   {
      return _properties.getProperty(KEY_LOGFILE, DEF_LOGFILE);
   }

   /**
    * Value is in kilobytes; a missing or non-numeric entry yields 1024.
    */
   public int getLogfileSizeKB() {
      return parseInt(KEY_LOGFILE_SIZE_KB, DEF_LOGFILE_SIZE_KB);
   }

   public boolean getDisableWatchdog() {
      return parseBoolean(KEY_DISABLE_WATCHDOG);
   }

   public boolean getDebugLogging() {
      return parseBoolean(KEY_DEBUG_LOGGING);
   }

   public boolean getDisplayLogging() {
      return parseBoolean(KEY_DISPLAY_LOGGING, false);
   }

   public boolean getPowerSaveMode() {
      return parseBoolean(KEY_POWER_SAVE_MODE, false);
   }

   public boolean getUsingButton() {
      return parseBoolean(KEY_USING_BUTTON);
   }

   public boolean getUsingButtonAudio() {
      return parseBoolean(KEY_USING_BUTTON_AUDIO);
   }

   public boolean getHeadlessMode() {
      return parseBoolean(KEY_HEADLESS_MODE);
   }

   public String getHeadlessModeTestUrl() {
      // Returns null when unset, because the default is null.
      return _properties.getProperty(KEY_HEADLESS_MODE_TEST_URL, DEF_HEADLESS_MODE_TEST_URL);
   }

   public boolean getForceDisplayAutodetect() {
      return parseBoolean(KEY_FORCE_DISPLAY_AUTODETECT);
   }

   public String toString()
   {
      // Values come from the getters, so defaults appear for absent keys, a null EID or test URL
      // prints as "null", and the last line has no trailing newline.
      return new StringBuffer().
         append(KEY_SIGN_REDIRECTOR_HOST).append("=").append(getSignRedirectorHost()).append("\n").
         append(KEY_SIGN_REDIRECTOR_PORT).append("=").append(getSignRedirectorPort()).append("\n").
         append(KEY_DEVICE_EID).append("=").append(getDeviceEID()).append("\n").
         append(KEY_DISPLAY_SERIAL_PORT).append("=").append(getDisplaySerialPort()).append("\n").
         append(KEY_LOGFILE).append("=").append(getLogfile()).append("\n").
         append(KEY_LOGFILE_SIZE_KB).append("=").append(getLogfileSizeKB()).append("\n").
         append(KEY_DISABLE_WATCHDOG).append("=").append(getDisableWatchdog()).append("\n").
         append(KEY_USING_BUTTON).append("=").append(getUsingButton()).append("\n").
         append(KEY_USING_BUTTON_AUDIO).append("=").append(getUsingButtonAudio()).append("\n").
         append(KEY_DEBUG_LOGGING).append("=").append(getDebugLogging()).append("\n").
         append(KEY_HEADLESS_MODE).append("=").append(getHeadlessMode()).append("\n").
         append(KEY_HEADLESS_MODE_TEST_URL).append("=").append(getHeadlessModeTestUrl()).
         toString();
   }


   /**
    * Test method
    */
   public static void main(String[] args) {
      // Reads a file named foo from the working directory; if it is absent, the printout shows
      // only defaults.
      SignConfig s = SignConfig.createFromFile("foo");
      System.out.println(s);
   }

   /**
    * Keys are matched exactly, so their case must be the same in the properties file.
    */
   private static final String KEY_SIGN_REDIRECTOR_HOST = "SignRedirectorHost";
   private static final String KEY_SIGN_REDIRECTOR_PORT = "SignRedirectorPort";
   private static final String KEY_DEVICE_EID           = "DisplayEID";
   private static final String KEY_DISPLAY_SERIAL_PORT  = "DisplaySerialPort";
   private static final String KEY_LOGFILE              = "Logfile";
   private static final String KEY_LOGFILE_SIZE_KB      = "LogfileSizeKB";
   private static final String KEY_DISABLE_WATCHDOG     = "DisableWatchdog";
   private static final String KEY_USING_BUTTON         = "UseButton";
   private static final String KEY_USING_BUTTON_AUDIO   = "UseButtonAudio";
   private static final String KEY_DEBUG_LOGGING        = "DebugLogging";
   private static final String KEY_DISPLAY_LOGGING      = "DisplayLogging";
   private static final String KEY_HEADLESS_MODE        = "HeadlessMode";
   private static final String KEY_HEADLESS_MODE_TEST_URL = "HeadlessModeTestUrl";
   private static final String KEY_FORCE_DISPLAY_AUTODETECT = "ForceDisplayAutodetect";
   private static final String KEY_POWER_SAVE_MODE      = "PowerSaveMode";

   private static final String DEF_HOST      = "signs.redirector.example";
   private static final int DEF_PORT         = 4502;
   /**
    * No default device EID exists, so null is returned when the key is unset.
    */
   private static final String DEF_DEVICE_EID = null;
   private static final String DEF_DISPLAY_SERIAL_PORT = "/dev/ttyTS0";
   private static final String DEF_LOGFILE   = "/var/log/sign";
   private static final int DEF_LOGFILE_SIZE_KB  = 1024;

   private static final String DEF_HEADLESS_MODE_TEST_URL  = null;
}

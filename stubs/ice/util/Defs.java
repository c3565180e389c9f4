// Stand-in for the engine's settings: Java system properties, with a default when absent or unparsable.
package ice.util;

public final class Defs {
   public static String sysProperty(String name) {
      return System.getProperty(name);
   }

   public static int sysPropertyInt(String name, int def) {
      try {
         return Integer.parseInt(sysProperty(name).trim());
      } catch (RuntimeException ex) {
         return def;
      }
   }

   public static boolean sysPropertyBoolean(String name) {
      return sysPropertyBoolean(name, false);
   }

   public static boolean sysPropertyBoolean(String name, boolean def) {
      String value = sysProperty(name);
      if ("true".equalsIgnoreCase(value)) {
         return true;
      }
      return "false".equalsIgnoreCase(value) ? false : def;
   }
}

// Stand-in for the engine's debug switches: off unless -Dice.debug.trace or -Dice.debug.ex turns them on.
package ice.debug;

import ice.util.Defs;

public final class Debug {
   public static boolean trace = Defs.sysPropertyBoolean("ice.debug.trace");
   public static boolean ex = Defs.sysPropertyBoolean("ice.debug.ex");

   public static void trace(String message) {
      System.err.println(message);
   }

   public static void ex(Throwable ex) {
      ex.printStackTrace();
   }
}

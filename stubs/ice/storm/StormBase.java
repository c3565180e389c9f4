// Stand-in for the engine: runs work on the AWT event thread.
package ice.storm;

import javax.swing.Timer;

public class StormBase {
   public void runOnEventThreadLater(final Runnable task, long millis) {
      Timer timer = new Timer((int) millis, e -> task.run());
      timer.setRepeats(false);
      timer.start();
   }
}

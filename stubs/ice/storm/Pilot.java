// Stand-in for the engine's content handler that a document pane belongs to.
package ice.storm;

public class Pilot {
   private final StormBase storm;

   public Pilot(StormBase storm) {
      this.storm = storm;
   }

   public StormBase getStorm() {
      return storm;
   }
}

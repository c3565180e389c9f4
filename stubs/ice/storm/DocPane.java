// Stand-in for the engine's base of every document pane.
package ice.storm;

public abstract class DocPane {
   /** Whether the pane may scroll to the offset now. */
   public abstract boolean canScroll(int x, int y);
}

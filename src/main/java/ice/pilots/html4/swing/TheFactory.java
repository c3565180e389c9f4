package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

/**
 * The Swing toolkit, as the engine loads it by class name: it makes the Swing document pane.
 */
public class TheFactory extends ComponentFactory {
   /**
    * Every call makes a new DocView bound to this factory.
    */
   public DocPaneXml createDocPane() {
      return new DocView(this);
   }
}

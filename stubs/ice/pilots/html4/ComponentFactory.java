// Stand-in for the engine's side of a toolkit: loads the toolkit's factory by class name and reads
// mouse button settings.
package ice.pilots.html4;

public abstract class ComponentFactory {
   /** Loads a toolkit the way the engine does, by the name of its factory class. */
   public static ComponentFactory load(String className) throws ReflectiveOperationException {
      return (ComponentFactory) Class.forName(className).getConstructor().newInstance();
   }

   /** A button setting: -1 off, 0 the first button, 1 the third; def when null or unparsable. */
   public static int parseButton(String value, int def) {
      try {
         return Integer.parseInt(value.trim());
      } catch (RuntimeException ex) {
         return def;
      }
   }

   /** The toolkit's document pane. */
   public abstract DocPaneXml createDocPane();
}

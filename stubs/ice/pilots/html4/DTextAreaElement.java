// Stand-in for the engine's textarea: a form input with tag textarea; its text is the value.
package ice.pilots.html4;

public class DTextAreaElement extends DInputElement {
   public DTextAreaElement(String... attributes) {
      super("textarea", attributes);
   }
}

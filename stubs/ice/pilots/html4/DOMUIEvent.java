// Stand-in for the engine's DOM UI event: positions in the pane (client), in the document and on
// the screen, and the node that focus goes to.
package ice.pilots.html4;

public class DOMUIEvent extends DOMEvent {
   private int clientX;
   private int clientY;
   private int posX;
   private int posY;
   private int screenX;
   private int screenY;
   private DNode relatedTarget;

   public DOMUIEvent(int typeId) {
      super(typeId);
   }

   public void setClientCoords(int x, int y, int scrollX, int scrollY) {
      clientX = x;
      clientY = y;
      posX = x + scrollX;
      posY = y + scrollY;
   }

   public void setScreenCoords(int x, int y) {
      screenX = x;
      screenY = y;
   }

   public int getClientX() {
      return clientX;
   }

   public int getClientY() {
      return clientY;
   }

   public int getPosX() {
      return posX;
   }

   public int getPosY() {
      return posY;
   }

   public int getScreenX() {
      return screenX;
   }

   public int getScreenY() {
      return screenY;
   }

   public DNode getRelatedTarget() {
      return relatedTarget;
   }
}

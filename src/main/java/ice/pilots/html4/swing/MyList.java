package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * The list inside a list-type select; routes its events through the document view, and hands the
 * arrow keys back through handleEvent so that they still move the selection.
 */
class MyList extends JList implements EventListener {
   private DocView view;

   MyList(DocView view) {
      this.view = view;
   }

   /**
    * Up and down keys are forced to this list so they still move the selection once the document
    * has seen them.
    */
   protected void processEvent(AWTEvent event) {
      MyList componentToForce = null;
      int id = event.getID();

      if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
         int code = ((KeyEvent) event).getKeyCode();
         if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
            componentToForce = this;
         }
      }

      // The view decides whether the event reaches the list's own handling right away.
      if (view.onComponentEvent(this, event, componentToForce)) {
         super.processEvent(event);
      }
   }

   public void handleEvent(Event event) {
      DOMEvent ev = (DOMEvent) event;
      // Calls super.processEvent rather than processEvent, because the latter would route the
      // event through the view again.
      super.processEvent((AWTEvent) ev.getSystemEvent());
      ev.setDefaultDone();
   }
}

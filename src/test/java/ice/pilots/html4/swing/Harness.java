/*
 * Builds a DocView through the factory, shows it in a 400 by 300 frame, and logs the page's DOM
 * events as "type name" strings. It also sends synthetic mouse and key events straight to
 * components on the Swing event thread. All Swing work goes through edt(), which runs a task with
 * invokeAndWait and wraps its checked exceptions in RuntimeException. settle() gives timers and
 * posted events a few rounds to run before a test asserts.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.storm.Pilot;
import ice.storm.StormBase;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Joins the toolkit to the stand-in engine as the example does, shows the page in a window, records
 * the page's DOM events, and sends AWT events to the pane's components on the event thread.
 */
class Harness {
   DocView view;
   JFrame frame;
   /**
    * Filled by the page listeners, e.g. "click s" or "change t". A text-node target is logged as
    * "text", and an unnamed element as "null".
    */
   final List<String> events = new ArrayList<>();

   Harness(DElement page, int mode) throws Exception {
      edt(() -> {
         view = (DocView) ComponentFactory.load("ice.pilots.html4.swing.TheFactory").createDocPane();
         view.setup(new Pilot(new StormBase()), mode);
         view.setDocument(page);
         frame = new JFrame();
         frame.add(view.getComponent());
         frame.setSize(400, 300);
         frame.setVisible(true);
      });
      // Only these eleven types are logged. Others, such as keyup, never appear in events.
      for (String type : new String[] {"mousedown", "mouseup", "mouseover", "mousemove", "mouseout", "click", "change", "select", "keydown",
         "focus", "blur"}) {
         page.addEventListener(type, evt -> events.add(evt.getType() + " " + name((DNode) evt.getTarget())), false);
      }
      settle();
   }

   /**
    * Wraps the given nodes in a new body element and uses mode 0.
    */
   Harness(DNode... content) throws Exception {
      this(page(content), 0);
   }

   static DElement page(DNode... content) {
      DElement body = new DElement("body");
      for (DNode n : content) {
         body.appendChild(n);
      }
      return body;
   }

   static DNode[] lines(int count, String text) {
      DNode[] lines = new DNode[count];
      for (int i = 0; i < count; i++) {
         lines[i] = new DNode(text + " " + i);
      }
      return lines;
   }

   private static String name(DNode n) {
      return n instanceof DElement ? ((DElement) n).getAttribute("name") : "text";
   }

   interface Task {
      void run() throws Exception;
   }

   static void edt(Task task) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         try {
            task.run();
         } catch (Exception ex) {
            throw new RuntimeException(ex);
         }
      });
   }

   /** Lets pending layout, repaints and timers run. */
   void settle() throws Exception {
      // Three rounds of a 60 ms sleep followed by an empty event-thread task, about 180 ms in all.
      // Each empty task returns only after the events queued before it have run.
      for (int i = 0; i < 3; i++) {
         Thread.sleep(60);
         edt(() -> { });
      }
   }

   Component control(DElement e) {
      // The node's painter is the Swing component that shows the element.
      return (Component) view.getNodePainter(e);
   }

   void close() throws Exception {
      edt(() -> frame.dispose());
   }

   /** A mouse event at x, y of the component; modifiers are the extended ones of the held buttons. */
   void mouse(Component c, int id, int x, int y, int modifiers) throws Exception {
      // Drag and move events carry NOBUTTON. Other events report BUTTON3 when the modifiers hold
      // button 3, and BUTTON1 otherwise, so a release sent with modifiers 0 counts as a button-1
      // release.
      int button = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON
         : (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
      // dispatchEvent delivers the event straight to the component, with a click count of 1.
      edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
   }

   void click(Component c) throws Exception {
      mouse(c, MouseEvent.MOUSE_PRESSED, 4, 4, InputEvent.BUTTON1_DOWN_MASK);
      // No MOUSE_CLICKED is sent, so any DOM click must come from the press-release pair.
      mouse(c, MouseEvent.MOUSE_RELEASED, 4, 4, 0);
      settle();
   }

   void key(Component c, int id, int code, int modifiers) throws Exception {
      edt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
   }

   /** Focus on the component, waiting until it has it. */
   void focus(Component c) throws Exception {
      edt(() -> c.requestFocus());
      // Waits at most 50 settle rounds, about nine seconds, and returns without failing if focus
      // never arrives.
      for (int i = 0; i < 50 && !c.isFocusOwner(); i++) {
         settle();
      }
   }
}

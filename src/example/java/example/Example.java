/*
 * Builds a page in code that holds one of each form control, an overflow box and an embedded Swing
 * button, shows it in a Swing window, and prints the page's click, change and select events. main
 * loads the toolkit factory by class name. Then, on the event thread, it makes the document pane,
 * sets it up with a Pilot and the mode from the first argument, gives it the page, and puts the
 * pane's component in a frame. page() records each control in a list through add(). print() uses
 * that list to dump every control's value on a submit click, and value() renders a control's state
 * for those lines.
 */
package example;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.storm.Pilot;
import ice.storm.StormBase;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.w3c.dom.events.Event;

/**
 * Does the engine's part for the Swing toolkit: loads it by name, shows a page with one of each
 * form control in a window, and prints the page's click, change and select events.
 * Usage: Example [mode]; mode 2 has no scroll bars.
 */
public class Example {
   public static void main(String[] args) throws Exception {
      // With no argument the mode is 0. A non-numeric argument makes parseInt throw before any
      // window opens.
      int mode = args.length > 0 ? Integer.parseInt(args[0]) : 0;
      ComponentFactory factory = ComponentFactory.load("ice.pilots.html4.swing.TheFactory");
      // invokeAndWait runs the whole setup on the Swing event thread and returns only once the
      // frame is visible. A failure inside it reaches main, which declares Exception.
      SwingUtilities.invokeAndWait(() -> {
         DocPaneXml pane = factory.createDocPane();
         pane.setup(new Pilot(new StormBase()), mode);
         pane.setDocument(page());
         JFrame frame = new JFrame("Swing toolkit example");
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.add(pane.getComponent());
         frame.setSize(640, 480);
         frame.setVisible(true);
      });
   }

   /** Text lines taller than a window, one of each control, an overflow box and an embedded object. */
   public static DElement page() {
      DElement body = new DElement("body");
      List<DElement> controls = new ArrayList<>();
      // The cursor attribute holds Cursor.HAND_CURSOR written as a decimal string, not a CSS
      // cursor name.
      DElement hint = (DElement) body.appendChild(new DElement("p", "cursor", String.valueOf(Cursor.HAND_CURSOR)));
      hint.appendChild(new DNode("Drag with the left button to select lines, with the right one to scroll."));
      add(body, controls, "Text input:", new DInputElement("type", "text", "name", "text", "value", "Hello", "maxlength", "20"));
      add(body, controls, "Password:", new DInputElement("type", "password", "name", "password", "value", "secret"));
      add(body, controls, "Buttons:", new DInputElement("type", "button", "name", "button", "value", "Button"));
      // A null label appends the control with no text before it, so submit and reset follow the
      // Button input under the one Buttons label.
      add(body, controls, null, new DInputElement("type", "submit", "name", "submit"));
      add(body, controls, null, new DInputElement("type", "reset", "name", "reset"));
      add(body, controls, "Checkbox:", new DInputElement("type", "checkbox", "name", "check", "value", "yes", "checked", ""));
      // The three radios share the name radio, and only b starts checked.
      add(body, controls, "Radios a, b and c:", new DInputElement("type", "radio", "name", "radio", "value", "a"));
      add(body, controls, null, new DInputElement("type", "radio", "name", "radio", "value", "b", "checked", ""));
      add(body, controls, null, new DInputElement("type", "radio", "name", "radio", "value", "c"));
      add(body, controls, "File:", new DInputElement("type", "file", "name", "file"));
      add(body, controls, "Textarea:", new DTextAreaElement("name", "area", "rows", "4", "cols", "30", "value", "Some text\nin a textarea"));
      // options() marks only the second option selected, so this select starts on Option 2 of 3,
      // and the list below on Option 2 of 6.
      add(body, controls, "Select:", options(new DSelectElement("name", "choice"), 3));
      add(body, controls, "Multiple select of size 4:", options(new DSelectElement("name", "list", "size", "4", "multiple", ""), 6));
      body.appendChild(new DNode("Overflow box:"));
      DElement box = (DElement) body.appendChild(new DElement("div", "overflow", "scroll", "width", "300", "height", "120"));
      for (int i = 1; i <= 8; i++) {
         box.appendChild(new DNode("Line " + i + " inside the overflow box, long enough to be wider than the box"));
      }
      // The inner field goes into the box rather than the body, but it is still recorded in
      // controls, so a submit click prints it too.
      add(box, controls, null, new DInputElement("type", "text", "name", "inner", "value", "inside the box"));
      body.appendChild(new DNode("Embedded object:"));
      body.appendChild(new EmbeddedObject(new JButton("A plain Swing component"), "width", "240", "height", "40"));
      for (int i = 1; i <= 30; i++) {
         body.appendChild(new DNode("Line " + i + " of the text below the controls."));
      }
      // The three listeners share print and the same controls list. With false they are registered
      // for the bubbling phase, so they see events whose target is a descendant of body.
      body.addEventListener("click", evt -> print(evt, controls), false);
      body.addEventListener("change", evt -> print(evt, controls), false);
      body.addEventListener("select", evt -> print(evt, controls), false);
      return body;
   }

   /**
    * Appends an optional text label, then the control, to parent and records the control. The
    * order of controls is the order of the submit printout.
    */
   private static void add(DElement parent, List<DElement> controls, String label, DElement control) {
      if (label != null) {
         parent.appendChild(new DNode(label));
      }
      parent.appendChild(control);
      controls.add(control);
   }

   /**
    * Appends options named Option 1 to Option count. Only the second gets selected, so with a
    * count of 1 no option is marked.
    */
   private static DSelectElement options(DSelectElement select, int count) {
      for (int i = 1; i <= count; i++) {
         select.appendChild(i == 2 ? new DOptionElement("Option " + i, "selected", "") : new DOptionElement("Option " + i));
      }
      return select;
   }

   /**
    * Prints lines such as "change text=Hello!" or, for a checkbox click, "click check=yes
    * checked=false".
    */
   private static void print(Event evt, List<DElement> controls) {
      // Targets that are not DElements, such as text nodes, become null and are dropped.
      DElement target = evt.getTarget() instanceof DElement ? (DElement) evt.getTarget() : null;
      // Elements without a name, such as the hint paragraph or the box, are skipped as well.
      if (target == null || target.getAttribute("name") == null) {
         return; // not a control
      }
      String line = evt.getType() + " " + target.getAttribute("name") + "=" + value(target);
      if (evt.getType().equals("select")) {
         DInputElement input = (DInputElement) target;
         // Appends the element's selection range, e.g. " selected 1-3" after characters 1 to 3 are
         // selected.
         line += " selected " + input.getSelectionStart() + "-" + input.getSelectionEnd();
      }
      System.out.println(line);
      // A click on a submit-type input also prints every recorded control, one indented line each,
      // in the order add() saw them.
      if (evt.getType().equals("click") && "submit".equals(target.getAttribute("type"))) {
         for (DElement control : controls) {
            System.out.println("  " + control.getAttribute("name") + "=" + value(control));
         }
      }
   }

   /** The value, with the checked state of a checkbox or radio and the chosen options of a select. */
   private static String value(DElement e) {
      // Joins the text of each selected option with commas, in option order. At start the list
      // gives "Option 2", and a select with nothing selected gives an empty string.
      if (e instanceof DSelectElement) {
         DSelectElement select = (DSelectElement) e;
         List<String> chosen = new ArrayList<>();
         for (DOptionElement o = select.firstDOption(); o != null; o = select.nextDOption(o)) {
            if (o.getSelected()) {
               chosen.add(o.getText());
            }
         }
         return String.join(",", chosen);
      }
      // Any other control is read as an input. Checkboxes and radios get their checked state
      // appended, e.g. "b checked=true" for the second radio at start.
      DInputElement input = (DInputElement) e;
      String type = input.getAttribute("type");
      boolean checkable = "checkbox".equals(type) || "radio".equals(type);
      return input.getValue() + (checkable ? " checked=" + input.getChecked() : "");
   }
}

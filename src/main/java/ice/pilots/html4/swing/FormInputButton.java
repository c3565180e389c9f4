/*
 * Shows an HTML input button, submit or reset control as a Swing JButton. The label passed in is
 * replaced by the element's value when it has one, and enabling follows the disabled attribute.
 * DocView positions the button through syncDom and attaches it to the right Swing container
 * through setBox. Every AWT event goes to docView.onComponentEvent first, and Swing handles it
 * only when that returns true.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JButton;

class FormInputButton extends JButton implements ObjectPainter, Movable {
   private DocView docView;
   private DInputElement input;
   private ObjectBox   box;
   
   FormInputButton(DocView docView, DElement input, String buttonLabel) {
      super(buttonLabel);
      this.docView = docView;
      this.input = (DInputElement) input;
      String value = this.input.getValue();
      if (value != null) {
         setText(value);
      }
      updateEnabled();
   }
   
   private void updateEnabled() {
      setEnabled(! input.getDisabled());
   }
   
   /**
    * A changed value replaces the text and triggers a reflow, because the preferred size may
    * change; only a call that leaves the text unchanged refreshes the enabled state.
    */
   public void onElementAttrChange(DElement e, DAttr attr) {
      String value = input.getValue();
      if (value != null && ! value.equals(getText())) {
         setText(value);
         box.invalidate();
         box.reqReflow();
      } else {         // no text change, probably "disabled" changed
         updateEnabled();
      }
   }
   
   // ObjectPainter impl
   public void dispose() {
      Container pane = getParent();
      if (pane != null) {
         pane.remove(this);
      }
   }
   
   /**
    * The box is null until this runs, and onElementAttrChange uses it when the text changes.
    */
   public void setBox(ObjectBox box) {
      this.box = box;
      docView.checkAwtTree(box, this);
   }
   
   public ObjectBox getBox() {
      return box;
   }
   
   public int getPrefWidth() {
      return getPreferredSize().width;
   }
   
   public int getPrefHeight() {
      return getPreferredSize().height;
   }
   
   public void setPainterSize(int w, int h) {
      setSize(w, h);
   }
   
   /**
    * With traversal keys off, Tab and Shift-Tab arrive as key events and reach DocView instead of
    * moving focus in Swing.
    */
   public boolean getFocusTraversalKeysEnabled() {
      return false;
   }
   
   public boolean isFocusable() {
      return true;
   }
   
   public boolean isFocusTraversable() {
      return false;
   }
   
   public boolean isManagingFocus() {
      return true;
   }
   
   public void draw(Graphics g) {
      // nothing to do
   }
   
   public void syncDom(final int x, final int y, final boolean visible) {
      setLocation(x, y);
      setVisible(visible);
   }

    /**
     * Swing sees the event only when DocView returns true.
     */
    protected void processEvent(AWTEvent e) {    // == Component::processEvent
        if (docView.onComponentEvent(this, e)) { 
           super.processEvent(e);
        }
    }   

}

/*
 * Shows an HTML checkbox as a non-opaque Swing JCheckBox that starts with the element's checked
 * state and follows its disabled attribute. Mouse events are consumed without letting Swing toggle
 * the box, so selection changes only when onElementAttrChange syncs it from the element.
 * Placement, focus and event routing to DocView work as for the other form controls.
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
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

class FormInputCheckbox extends JCheckBox implements ObjectPainter, Movable {
   private DocView docView;
   private DInputElement input;
   private ObjectBox   box;

   FormInputCheckbox(DocView docView, DElement input) {
      super();
      this.docView = docView;
      this.input = (DInputElement) input;
      this.setSelected(this.input.getChecked());
      updateEnabled();
      setOpaque(false);
   }
   
   private void updateEnabled() {
      setEnabled(! input.getDisabled());
   }
   
   /**
    * Enabled state is refreshed on every call, and selection is changed only when it differs from
    * the element's checked state.
    */
   public void onElementAttrChange(DElement e, DAttr attr) {
      updateEnabled();
      if (input.getChecked() != isSelected()) {
         setSelected(input.getChecked());
      }
   }
   
   /**
    * super.processEvent leads here for mouse events after DocView has seen them, so consuming the
    * event stops Swing from toggling the box.
    */
   protected void processMouseEvent(MouseEvent evt) {
      evt.consume();       // we do not want it to generate native button click - our docView will be notified anyway
   }
   
   // ObjectPainter impl
   public void dispose() {
      Container pane = getParent();
      if (pane != null) {
         pane.remove(this);
      }
   }
   
   /**
    * Attaches the checkbox to docPanel or to an enclosing scroller's view.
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
    * Tab and Shift-Tab are delivered as key events to DocView instead of moving focus.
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
    * A false result from DocView skips all Swing processing, including the processMouseEvent
    * override.
    */
   protected void processEvent(AWTEvent e) {    // == Component::processEvent
      if (docView.onComponentEvent(this, e)) { 
         super.processEvent(e);
      }
   }   
   
}

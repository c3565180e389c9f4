/*
 * Binds one Swing radio button to a DOM input element: the element's checked and disabled states
 * are copied onto the button when it is built and whenever an attribute changes. The button can
 * join a shared ButtonGroup, and dispose takes it back out. All events go to the DocView first,
 * and mouse events are consumed without the button's own mouse handling, so clicks never toggle it
 * directly.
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

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 *	Heavyweight radio button 
 *
 */

class FormInputRadio extends JRadioButton
	implements ObjectPainter, Movable {

	private DocView docView;
	private DInputElement inputElement;
	private ObjectBox box;
	/**
	 * Receives the selection when the element is unchecked while this button still shows as
	 * selected.
	 */
	private JRadioButton linkedRadio;
	private ButtonGroup group;

	FormInputRadio(DocView docView, DElement inputElement, JRadioButton linkedRadio, ButtonGroup group) {
		this.docView = docView;
		this.inputElement = (DInputElement)inputElement;
		this.linkedRadio = linkedRadio;
		this.group = group;
		this.setSelected(this.inputElement.getChecked());
		updateFromElement();

		// make sure no border
		setBorder(null);
		// make sure is transparent
		setOpaque(false);
		// Joining runs after setSelected, so if the group already has a selected button,
		// ButtonGroup.add clears this one even when the element is checked.
		if (group != null) {
			group.add(this);
		}
	}

	private void updateFromElement() {
		setEnabled(!inputElement.getDisabled());
	}
	
	//--------------------------------------------------------------
	//	element change updates
	//--------------------------------------------------------------

	public void onElementAttrChange(DElement el, DAttr attr) {
		updateFromElement();

		if (isSelected() != inputElement.getChecked()) {
			// DefaultButtonModel ignores setSelected(false) on the selected button of a group, so
			// a checked-to-unchecked change is made by selecting linkedRadio. With linkedRadio
			// null it falls to setSelected(false), which does nothing while this button is grouped
			// and selected.
			if (isSelected()  &&  linkedRadio !=null) {
				linkedRadio.setSelected(true);
			} else {
				setSelected(inputElement.getChecked());
			}
		}
	}

	//--------------------------------------------------------------
	//	events
	//--------------------------------------------------------------

	protected void processMouseEvent(MouseEvent e) {
		// always consume _everything_
		e.consume();
	}

	//--------------------------------------------------------------
	//	ICECOMPONENT
	//--------------------------------------------------------------

	/** Removes the component from its parent and its button group */
	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
		// same for group
		if (group != null) {
			// Without this the group would keep the removed button as a member, and possibly as
			// its selection.
			group.remove(this);
		}
	}
	
	//--------------------------------------------------------------
	//	ObjectPainter
	//--------------------------------------------------------------

	public void setBox(ObjectBox b) {
		box = b;
		docView.checkAwtTree(b, this);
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
	
	// ---- Movable methods 

	public boolean getFocusTraversalKeysEnabled() { return false; }

	public boolean isFocusable() {return true; }
	
	public boolean isFocusTraversable() {return false; }

	public boolean isManagingFocus() {return true; }	
	
	public void draw(Graphics g) {
		// nothing to draw; the Swing component paints itself
	}
	
	public void syncDom(int bx, int by, boolean boxIsVisible) {
		setLocation(bx,by);
		
		setVisible(boxIsVisible); 
	}
	
	//------------------------------------------------------------------
	//	event handling processing
	//------------------------------------------------------------------

	/** Passes every event to the DocView first; normal processing only if it agrees. */
	protected void processEvent(AWTEvent e) {
		// A false return drops the event, so no Swing listeners or painting updates see it.
		if (docView.onComponentEvent(this,e)) {
			super.processEvent(e) ;
		}		
	}
}

/*
 * Shows an HTML select element as a drop-down combo box and keeps the two in step. Changes to the
 * element's structure rebuild the option model. Selection changes re-select the matching row, and
 * attribute changes refresh the enabled state. Key events go first to the document view, and
 * events the view routes back arrive in handleEvent, which hands them to Swing's own processing.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormSelectChoice
	extends JComboBox
	implements DSelectElement.SelectPainter, Movable, EventListener
{
	private DocView view;
	private DSelectElement select;
	private ObjectBox box;
	private OptionListModel model;

	FormSelectChoice(DocView view, DElement element)
	{
		this.view = view;
		select = (DSelectElement)element;
		rebuild();
	}

	/**
	 * Installs a fresh model built from the current options. The selection is applied last, once
	 * the model and enabled state are in place.
	 */
	private void rebuild()
	{
		model = new OptionListModel(select);
		setModel(model);
		updateEnabled();
		model.ignoreItemChange = false;
		updateSelection();
	}

	private void updateSelection()
	{
		// The model flag stays raised only while the widget selection is being set from the
		// element.
		model.ignoreItemChange = true;

		int n = select.getSelectedIndex();
		// An index outside the rows, such as -1 when nothing is selected, leaves the current row
		// as it is.
		if (n >= 0 && n < getItemCount())
		{
			setSelectedIndex(n);
		}

		model.ignoreItemChange = false;
	}

	private void updateEnabled()
	{
		setEnabled(!select.getDisabled());
	}

	public void onElementAttrChange(DElement element, DAttr attr)
	{
		updateEnabled();
	}

	public void onOptionSelectionChange()
	{
		updateSelection();
	}

	public void onOptionAttrChange(DOptionElement element, DAttr attr)
	{

	}

	public void onOptionStructChange()
	{
		rebuild();
	}

	public void dispose()
	{
		Container parent = this.getParent();

		if (parent != null)
		{
			parent.remove(this);
		}
	}

	public void setBox(ObjectBox box)
	{
		this.box = box;
		view.checkAwtTree(box, this);

		// With no box, only the reference is stored. With a box, the options are rebuilt from the
		// element.
		if (box != null)
		{
			rebuild();
		}
	}

	public ObjectBox getBox()
	{
		return box;
	}

	public int getPrefWidth()
	{
		return getPreferredSize().width;
	}

	public int getPrefHeight()
	{
		return getPreferredSize().height;
	}

	public void setPainterSize(int w, int h)
	{
		setSize(w, h);
	}

	/**
	 * Returning false lets Tab key events reach this component instead of being taken by AWT focus
	 * traversal.
	 */
	public boolean getFocusTraversalKeysEnabled()
	{
		return false;
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public boolean isManagingFocus()
	{
		return true;
	}

	public void addNotify()
	{
		super.addNotify();

		// hand focus traversal on to the parent container
		this.setNextFocusableComponent(this.getParent());
	}

	public void draw(Graphics g)
	{

	}

	public void syncDom(int x, int y, boolean visible)
	{
		setLocation(x, y);
		setVisible(visible);
	}

	protected void processEvent(AWTEvent event)
	{
		EventListener componentToForce = null;

		// The up and down arrows name this combo box as the component the view should force the
		// event to.
		if (event instanceof KeyEvent)
		{
			int code = ((KeyEvent)event).getKeyCode();

			switch (code)
			{
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_UP:
				componentToForce = this;
				break;
			}
		}

		// The view decides what happens to the event, and only a true result lets Swing handle it
		// here.
		if (view.onComponentEvent(this, event, componentToForce))
		{
			super.processEvent(event);
		}
	}

	public void handleEvent(Event event)
	{
		// Events with type id 22 end here, without reaching the combo box and without their
		// default being marked done.
		if (((DOMEvent)event).getTypeId() == 22)
		{
			return;
		}

		DOMUIEvent ev = (DOMUIEvent)event;
		// Calling the superclass method directly skips the override above, so the view is not
		// consulted a second time.
		super.processEvent((AWTEvent)ev.getSystemEvent());
		ev.setDefaultDone();
	}

}

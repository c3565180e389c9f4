/*
 * A text area for the textarea form control that lets the document view decide on each input and
 * focus event. It fires the element's change event when focus is lost for good and the text has
 * changed.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class MyTextArea
	extends JTextArea implements EventListener
{
	private DocView view;
	private DTextAreaElement element;
	private String lastText;

	MyTextArea(int rows, int columns, DocView view, DTextAreaElement element)
	{
		super(rows, columns);

		this.view = view;
		this.element = element;

		setLineWrap(true);
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public boolean isManagingFocus()
	{
		return true;
	}

	public boolean getFocusTraversalKeysEnabled()
	{
		return false;
	}

	public boolean isFocusable()
	{
		return true;
	}

	protected void processEvent(AWTEvent event)
	{
		MyTextArea componentToForce = null;
		int id = event.getID();

		if (id == KeyEvent.KEY_PRESSED
				|| id == KeyEvent.KEY_RELEASED)
		{
			KeyEvent key = (KeyEvent)event;
			int code = key.getKeyCode();

			// The arrow keys name this area as the component the view should force the event to.
			// Tab press and release events are consumed before anything handles them.
			switch (code)
			{
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
				componentToForce = this;
				break;

			case KeyEvent.VK_TAB:
				key.consume();
				break;
			}
		}

		if (view.onComponentEvent(this, event, componentToForce))
		{
			super.processEvent(event);

			if (id == FocusEvent.FOCUS_GAINED)
			{
				// The text is captured only once per focus session, so a temporary loss followed
				// by a regain keeps the first snapshot.
				if (lastText == null)
				{
					lastText = getText();
				}
			}
			else if (id == FocusEvent.FOCUS_LOST)
			{
				FocusEvent f = (FocusEvent)event;

				// A temporary loss keeps the snapshot. A permanent loss compares the text, fires
				// the change event if it differs, and then clears the snapshot for the next
				// session.
				if (!f.isTemporary())
				{
					if (!getText().equals(lastText))
					{
						element.dispatchChange();
					}
					lastText = null;
				}
			}
		}
	}

	public void handleEvent(Event event)
	{
		DOMEvent ev = (DOMEvent)event;
		super.processEvent((AWTEvent)ev.getSystemEvent());
		ev.setDefaultDone();
	}

	protected int getColumnWidth()
	{
		String ch = Defs.sysProperty("ice.pilots.html4.colWidthChar");

		// A one-character system property sets the column width used for sizing by cols. Any other
		// value keeps JTextArea's default width.
		if (ch != null && ch.length() == 1)
		{
			FontMetrics met = getFontMetrics(getFont());
			return met.charWidth(ch.charAt(0));
		}

		return super.getColumnWidth();
	}

}

package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.storm.Pilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 *	Implementation of an <input type=password> in swing ... drawn as text.
 */

class FormInputPasswordText extends JPasswordField
	implements EventListener, ObjectPainter, DocumentListener, Movable {

	/**
	 * Fields shared by every form control here: the view this control lives in, the element it
	 * mirrors and the layout box it is placed by.
	 */
	private DocView docView;
	private DInputElement inputElement;
	private ObjectBox box;

	/**
	 * Upper bound on the text length, kept at 10000 unless the element gives a positive maxlength;
	 * a zero or negative maxlength leaves the previous bound in place.
	 */
	int maxLength = 10000;			// actually, char count
	private String savedText;		// saved text on focus gain

	FormInputPasswordText(DocView docView, DElement inputElement) {
		this.docView = docView;
		this.inputElement = (DInputElement)inputElement;
		// fixed font so the field size in columns is predictable
		this.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// A missing or negative size falls back to 20 columns; a size of 0 is kept and gives a
		// single column after the extra one is added.
		int size = inputElement.getAttributeAsInt("size");
		if (size < 0) {
			size = 20;
		}
		// one extra column of room beyond the requested size
		this.setColumns(size + 1);
		this.setOpaque(true);
		updateFromElement();

		// Registered last so that setting the initial value above does not fire a DOM update.
		this.getDocument().addDocumentListener(this);
	}

	private void updateFromElement() {
		setEditable(!inputElement.getReadOnly());
		setEnabled(!inputElement.getDisabled());

		int max = inputElement.getMaxLength();
		if (max > 0) {
			maxLength = max;
		}
		String value = inputElement.getValue();
		if (value != null && !value.equals(getText())) {
			setText(value);
		}
	}

	//---- DocumentListener

	// propagate changes back to the DOM (update every key press)
	public void insertUpdate(DocumentEvent e) {
		// check max length
	    onDocumentChanged();
	}
	public void removeUpdate(DocumentEvent e) {
		// check max length
	    onDocumentChanged();
	}
	public void changedUpdate(DocumentEvent e) {
		// check max length
	    onDocumentChanged();
	}

	/**
	 * The DOM value is set at once with the untruncated text; the deferred truncation then fires
	 * another change that writes the shortened text back.
	 */
	private void onDocumentChanged() {
		// truncation is deferred, the document can't be modified from inside its own notification
		((Pilot)docView.getPilot()).getStorm().runOnEventThreadLater(
				new Runnable() {
					public void run() {
						String text = getText();
						if (text.length() > maxLength) {
							// The caret is clamped so that it stays within the shortened text,
							// e.g. maxLength 5 with caret at 8 gives caret 5.
							int caretPos = getCaretPosition();
							if (caretPos > maxLength) {
								caretPos = maxLength;
							}
							String newText = text.substring(0, maxLength);
							setText(newText);
							setCaretPosition(caretPos);
						}
					}
				}, 0L);
		inputElement.setValue(getText());
	}

	//--------------------------------------------------------------
	//	element change updates
	//--------------------------------------------------------------

	public void onElementAttrChange(DElement el, DAttr attr) {
		updateFromElement();
	}

	//--------------------------------------------------------------
	//	ICECOMPONENT
	//--------------------------------------------------------------

	/** Removes the component from its parent */
	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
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

	/** Passes every event to the DocView first; normal processing only if it agrees.
	 * Arrow key events are sent with this component as the one to force.
	 */
	protected void processEvent(AWTEvent e) {

		// Stays null for everything except arrow key presses and releases.
		FormInputPasswordText componentToForce = null ;

		int keyID = e.getID();
		if (keyID == KeyEvent.KEY_PRESSED || keyID == KeyEvent.KEY_RELEASED) {

			int kc = ((KeyEvent)e).getKeyCode();
			if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_LEFT) {
				componentToForce = this ; // Use ourself as component
			}
		} 
		
		// When the DocView refuses the event, Swing never sees it, so no typing, caret movement or
		// focus handling takes place for it.
		if (docView.onComponentEvent(this,e,componentToForce)) {
			super.processEvent(e);
		}
	}

	protected void processFocusEvent(FocusEvent e) {
		int id = e.getID();
		if (id == FocusEvent.FOCUS_GAINED) {
			onFocusGained(e);
		} else if (id == FocusEvent.FOCUS_LOST) {
			onFocusLost(e);
		}
		super.processFocusEvent(e);
	}

	private void onFocusGained(FocusEvent e) {
		// Only the first gain is recorded, so a temporary loss and regain keeps the text from
		// before editing began.
		if (savedText == null) {
			savedText = this.getText();
		}
	}

	private void onFocusLost(FocusEvent e) {
		if (e.isTemporary()) {
			return;		// ignore temporary focus changes
		}
		// A change event fires only when the text differs from what it was when focus arrived;
		// savedText is cleared afterwards so the next focus gain records afresh.
		if (! getText().equals(savedText)) {
			inputElement.dispatchChange();
		}
		savedText = null;
	}
	
	/** Runs the default Swing processing for the system event wrapped in the DOM event
	 * and marks the default action as done.
	 */
	public void handleEvent(Event evt) {
		DOMEvent dev = (DOMEvent) evt ;
		AWTEvent nevt = (AWTEvent)dev.getSystemEvent() ;
		// The superclass method is called so that the DocView is not consulted a second time for
		// the same event.
		super.processEvent(nevt);
		
		dev.setDefaultDone() ;
	}
	
	/** Column width can be taken from a single character named by the
	 * ice.pilots.html4.colWidthChar system property.
	 */
	protected int getColumnWidth() {
		// The property is read on every call, so changes to it take effect on the next layout.
		String opt = Defs.sysProperty("ice.pilots.html4.colWidthChar");
		if ((opt != null) && (opt.length() == 1)) {
			FontMetrics m = getFontMetrics(getFont());
			return m.charWidth(opt.charAt(0));
		}
		else
			return super.getColumnWidth() ;
	}

}

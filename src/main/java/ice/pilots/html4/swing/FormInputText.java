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

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 *	Implementation of a text <input type=text> in swing.
 */

class FormInputText extends JTextField
	implements EventListener, ObjectPainter, DocumentListener, CaretListener, Movable {

	private DocView docView;
	private DInputElement inputElement;
	private ObjectBox box;

	/**
	 * Upper bound on the text length, kept at 10000 unless the element gives a positive maxlength.
	 */
	int maxLength = 10000;			// actually, char count
	private String savedText;		// saved text on focus gain

	FormInputText(DocView docView, DElement inputElement) {
		this.docView = docView;
		this.inputElement = (DInputElement)inputElement;
		// Runs before the document listener is added, so loading the initial value sends nothing
		// back to the DOM.
		updateFromElement();
		// fix size of text box based on # of chars
		int size = inputElement.getAttributeAsInt("size");
		// Zero or negative size falls back to 20, giving 21 columns.
		if (size <= 0) {
			size = 20;
		}
		// one extra column of room beyond the requested size
		setColumns(size + 1);		

		// fixed font so the field size in columns is predictable
		this.setFont(new Font("Monospaced", Font.PLAIN, 12));

		this.setOpaque(true);
		this.getDocument().addDocumentListener(this);
		this.addCaretListener(this);
	}
	
	private void updateFromElement() {

		setEditable(!inputElement.getReadOnly());
		setEnabled(!inputElement.getDisabled());

		int max = inputElement.getMaxLength();
		if (max > 0) {
			maxLength = max;
		}
		String value = inputElement.getValue();
		if ((value != null) && ! value.equals(getText())) {
			setText(value);
			// put the caret after the loaded value
			setCaretPosition(value.length()); 
		}
	}

	//---- CaretListener
	
	public void caretUpdate(CaretEvent e) {
		// check for selection
		int start, end;
		int dot = e.getDot();
		int mark = e.getMark();
		// A bare caret move with no selection dispatches nothing.
		if (dot == mark) {
			return;
		}
		// Orders the ends so start is never past end, whichever way the selection was dragged.
		if (dot < mark) {
			start = dot;
			end = mark;
		} else {
			start = mark;
			end = dot;
		}
		// Fires on every caret update while a selection exists, not only when the selection is
		// finished.
		inputElement.dispatchSelection(start, end);
	}

	//---- DocumentListener

	// therefore we can propagate changes back to DOM (update every key press)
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
	 * Truncation is queued, but the DOM gets the current, possibly too long, text now; the later
	 * setText brings it back into range.
	 */
	private void onDocumentChanged() {
		// truncation is deferred, the document can't be modified from inside its own notification
		((Pilot)docView.getPilot()).getStorm().runOnEventThreadLater(
				new Runnable() {
					public void run() {
						String text = getText();
						if (text.length() > maxLength) {
							int caretPos = getCaretPosition();
							// The caret is clamped so that it stays within the shortened text,
							// e.g. maxLength 5 with caret at 8 gives caret 5.
							if (caretPos > maxLength) {
								caretPos = maxLength;
							}
							String newText = text.substring(0, maxLength);
							setText(newText);
							setCaretPosition(caretPos);
						}
					}
				}, 0L);
		String oldValue = inputElement.getValue();
		String value = getText();
		// Writing only on a real difference keeps the element from being set back to the same
		// value, e.g. when updateFromElement itself called setText.
		if (! value.equals(oldValue)) {
			inputElement.setValue(value);
		}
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
		FormInputText componentToForce = null ;

		int keyID = e.getID();
		if (keyID == KeyEvent.KEY_PRESSED || keyID == KeyEvent.KEY_RELEASED) {

			int kc = ((KeyEvent)e).getKeyCode();
			if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN || kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_LEFT) {
				componentToForce = this ; // Use ourself as component
			}
		} 
		
		// When the DocView refuses the event, Swing never sees it.
		if (docView.onComponentEvent(this,e,componentToForce)) {
			super.processEvent(e) ;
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
		// Only the first gain is recorded, so temporary focus shifts keep the text from before
		// editing began.
		if (savedText == null) {
			savedText = this.getText();
		}
	}

	private void onFocusLost(FocusEvent e) {
		if (e.isTemporary()) {
			return;		// ignore temporary focus changes
		}
		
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
		String opt = Defs.sysProperty("ice.pilots.html4.colWidthChar");
		if ((opt != null) && (opt.length() == 1)) {
			FontMetrics m = getFontMetrics(getFont());
			return m.charWidth(opt.charAt(0));
		}
		else
			return super.getColumnWidth() ;
	}


	
}

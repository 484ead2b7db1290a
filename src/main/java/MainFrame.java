/*
 * Builds a Swing test window for a JavaPOS line display and drives one jpos.LineDisplay control,
 * ld, from its buttons, check boxes, spinner and text fields. A single instance listens to all of
 * them: actionPerformed, itemStateChanged and stateChanged work out which widget fired by
 * comparing the event source with stored fields, call the matching LineDisplay method, and then
 * refresh the properties panel. A 100 ms Swing timer refreshes the same panel between user
 * actions. The control must go through open, then claim, then enable, and the handlers switch
 * widgets on and off to follow that order; close and release unwind it by clicking the earlier
 * steps' reverse controls. JposException and NumberFormatException end in an error dialog instead
 * of leaving a handler, and quickTest chains the same buttons before running a fixed marquee
 * script.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class MainFrame extends javax.swing.JFrame implements java.awt.event.ActionListener,
		javax.swing.event.ChangeListener,
		java.awt.event.ItemListener,
		jpos.events.StatusUpdateListener
{
	/**
	 * Prefills the logical device name field; open reads whatever the field holds at click time,
	 * so editing the field overrides this value.
	 */
	private static final String DEFAULT_LOGICAL_DEVICE_NAME = "LineDisplay";
	/**
	 * The one device control shared by every handler and by the timer. It is created with the
	 * frame and reused across each open and close cycle, so the status listener added on each open
	 * is removed again on close.
	 */
	private jpos.LineDisplay ld = new jpos.LineDisplay();
	/**
	 * Fires actionPerformed on the event dispatch thread every 100 ms; actionPerformed recognises
	 * it by identity and only refreshes the properties panel for it.
	 */
	private javax.swing.Timer timer;
	private JTextField logicalDeviceNameTextField;
	private JTextField claimTimeoutTextField;
	private JButton openButton;
	private JButton claimButton;
	private JCheckBox deviceEnabledCheckBox;
	private JButton releaseButton;
	private JButton closeButton;
	/**
	 * The labels from here through rowsLabel make up the properties panel; clearPropertiesPanel
	 * resets them to bare captions and updatePropertiesPanel appends live values.
	 */
	private JLabel checkHealthTextLabel;
	private JLabel powerStateLabel;
	private JLabel blinkRateLabel;
	private JLabel characterSetLabel;
	private JLabel columnsLabel;
	private JLabel currentWindowLabel;
	private JLabel cursorColumnLabel;
	private JLabel cursorRowLabel;
	private JLabel cursorTypeLabel;
	private JLabel cursorUpdateLabel;
	private JLabel deviceBrightnessLabel;
	private JLabel deviceWindowsLabel;
	private JLabel interCharacterWaitLabel;
	private JLabel marqueeFormatLabel;
	private JLabel marqueeRepeatWaitLabel;
	private JLabel marqueeTypeLabel;
	private JLabel marqueeUnitWaitLabel;
	private JLabel rowsLabel;
	private JButton internalHCheckButton;
	private JButton externalHCheckButton;
	private JButton interactiveHCheckButton;
	/**
	 * textTextField and hexTextField mirror each other: pressing Enter in either rewrites the
	 * other, while the display buttons always send the plain text field.
	 */
	private JTextField textTextField;
	private JTextField hexTextField;
	private JCheckBox dispDtBlinkCheckBox;
	private JCheckBox dispDtReverseCheckBox;
	private JButton displayTextButton;
	private JTextField textAtRowTextField;
	private JTextField textAtColumnTextField;
	private JButton displayTextAtButton;
	private JButton clearTextButton;
	private JComboBox<String> scrollDirectionComboBox;
	private JTextField scrollUnitsTextField;
	private JButton scrollTextButton;
	private JTextField interCharacterWaitTextField;
	private JButton setInterCharacterWaitButton;
	private JTextField blinkRateTextField;
	private JButton setBlinkRateButton;
	private JComboBox<String> characterSetComboBox;
	private JButton setCharacterSetButton;
	private JTextField cursorRowTextField;
	private JTextField cursorColumnTextField;
	private JButton setCursorPositionButton;
	private JComboBox<String> cursorTypeComboBox;
	private JCheckBox dispCtBlinkCheckBox;
	private JButton setCursorTypeButton;
	private JCheckBox cursorUpdateCheckBox;
	private JSpinner deviceBrightnessSpinner;
	private JComboBox<String> windowComboBox;
	private JButton setCurrentWindowButton;
	private JButton refreshWindowButton;
	private JTextField viewportRowTextField;
	private JTextField viewportColumnTextField;
	private JTextField viewportHeightTextField;
	private JTextField viewportWidthTextField;
	private JTextField windowHeightTextField;
	private JTextField windowWidthTextField;
	private JButton createWindowButton;
	private JButton destroyWindowButton;
	private JComboBox<String> marqueeFormatComboBox;
	private JButton setMarqueeFormatButton;
	private JComboBox<String> marqueeTypeComboBox;
	private JButton setMarqueeTypeButton;
	private JTextField marqueeRepeatWaitTextField;
	private JButton setMarqueeRepeatWaitButton;
	private JTextField marqueeUnitWaitTextField;
	private JButton setMarqueeUnitWaitButton;
	private JComboBox<String> quickTestNumberComboBox;
	private JButton quickTestButton;
	
	/**
	 * ld already exists here because field initialisers run before the constructor body, so its
	 * control version can be printed before any device is opened; the UI is built afterwards.
	 */
	public MainFrame() {
		System.out.println("java.class.path = " + System.getProperty("java.class.path"));
		System.out.println("java.ext.dirs = " + System.getProperty("java.ext.dirs"));
		System.out.println("Device control version = " + ld.getDeviceControlVersion());
		
		initialize();
	}
	
	/**
	 * Builds and shows the frame on the event dispatch thread, so initialize, every handler and
	 * every timer tick run on that one thread, and no tick can reach the labels before initialize
	 * has created them.
	 */
	public static void main(String[] args) {
		javax.swing.SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
	}
	
	/**
	 * Handles every button, both data text fields and the timer. A bad number in a text field or a
	 * failed device call skips the rest of its branch and the final refresh, and shows a dialog
	 * instead.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		try {
			Object obj = e.getSource();  // return the object that fires the event
			if (obj == timer) {
				updatePropertiesPanel();
			} else if (obj instanceof javax.swing.JButton) {
				JButton button = (JButton)obj; // select the button that fires the event
				if (button == claimButton) {
					// Parsing comes first, so a non-numeric timeout throws before claim and leaves
					// every widget as it was.
					int timeout = Integer.parseInt(claimTimeoutTextField.getText());
					ld.claim(timeout);
					// Claim unlocks only the enable box and release; the data buttons stay off
					// until the box is ticked.
					claimButton.setEnabled(false);
					deviceEnabledCheckBox.setEnabled(true);
					releaseButton.setEnabled(true);
				} else if (button == clearTextButton) {
					ld.clearText();
				} else if (button == closeButton) {
					// doClick runs the release handler synchronously, which disables and releases
					// the device first, keeping the order disable, release, close. That nested
					// handler catches its own errors, so close still runs if release failed.
					if (releaseButton.isEnabled()) {
						releaseButton.doClick();
					}
					ld.close();
					// Undoes the addStatusUpdateListener call in the open branch, pairing each
					// open with one removal.
					ld.removeStatusUpdateListener(this);
					openButton.setEnabled(true);
					claimButton.setEnabled(false);
					closeButton.setEnabled(false);
					// Blanks the panel because updatePropertiesPanel writes nothing once the state
					// drops below idle, which would otherwise leave the last values on screen.
					clearPropertiesPanel();
					// Capability-dependent controls are switched off here; open switches them back
					// on, several only when the newly opened device reports the matching
					// capability.
					dispDtBlinkCheckBox.setEnabled(false);
					setInterCharacterWaitButton.setEnabled(false);
					setBlinkRateButton.setEnabled(false);
					setCharacterSetButton.setEnabled(false);
					setCursorPositionButton.setEnabled(false);
					dispCtBlinkCheckBox.setEnabled(false);
					setCursorTypeButton.setEnabled(false);
					cursorUpdateCheckBox.setEnabled(false);
					setCurrentWindowButton.setEnabled(false);
					setMarqueeFormatButton.setEnabled(false);
					setMarqueeTypeButton.setEnabled(false);
					setMarqueeRepeatWaitButton.setEnabled(false);
					setMarqueeUnitWaitButton.setEnabled(false);
				} else if (button == createWindowButton) {
					// All six numbers are parsed before createWindow, so one bad field sends
					// nothing. The first four are the viewport's row, column, height and width,
					// the last two the window's height and width.
					int vRow = Integer.parseInt(viewportRowTextField.getText());
					int vColumn = Integer.parseInt(viewportColumnTextField.getText());
					int vHeight = Integer.parseInt(viewportHeightTextField.getText());
					int vWidth = Integer.parseInt(viewportWidthTextField.getText());
					int wHeight = Integer.parseInt(windowHeightTextField.getText());
					int wWidth = Integer.parseInt(windowWidthTextField.getText());
					ld.createWindow(vRow, vColumn, vHeight, vWidth, wHeight, wWidth);
				} else if (button == destroyWindowButton) {
					ld.destroyWindow();
				} else if (button == displayTextButton || button == displayTextAtButton) {
					int arg = 0;
					// Both boxes selected sends DISP_DT_BLINK_REVERSE as one combined attribute.
					// With neither selected, arg stays 0.
					if (dispDtBlinkCheckBox.isSelected() && dispDtReverseCheckBox.isSelected()) {
						// blink and reverse
						arg = jpos.LineDisplayConst.DISP_DT_BLINK_REVERSE;
					} else if (dispDtBlinkCheckBox.isSelected()) {
						arg = jpos.LineDisplayConst.DISP_DT_BLINK;
					} else if (dispDtReverseCheckBox.isSelected()) {
						arg = jpos.LineDisplayConst.DISP_DT_REVERSE;
					}
					
					if (button == displayTextButton) {
						ld.displayText(textTextField.getText(), arg);
					} else {
						// Column is parsed before row, and both before displayTextAt is called
						// with row first, so either field failing to parse sends nothing.
						int column = Integer.parseInt(textAtColumnTextField.getText()); 
						int row = Integer.parseInt(textAtRowTextField.getText());
						ld.displayTextAt(row, column, textTextField.getText(), arg);
					}
				} else if (button == externalHCheckButton) {
					// The three health-check buttons differ only in the level they pass; the
					// resulting text appears in the properties panel through getCheckHealthText.
					ld.checkHealth(jpos.JposConst.JPOS_CH_EXTERNAL);
				} else if (button == interactiveHCheckButton) {
					ld.checkHealth(jpos.JposConst.JPOS_CH_INTERACTIVE);
				} else if (button == internalHCheckButton) {
					ld.checkHealth(jpos.JposConst.JPOS_CH_INTERNAL);
				} else if (button == openButton) {
					// The listener is added before open, so the open session is covered from its
					// first call to the close. A failed open removes it again.
					ld.addStatusUpdateListener(this);
					try {
						ld.open(logicalDeviceNameTextField.getText());
					} catch (jpos.JposException ex) {
						ld.removeStatusUpdateListener(this);
						throw ex;
					}
					// PowerNotify is set right after open, while the device is still unclaimed and
					// disabled, when the device can report its power state.
					if (ld.getCapPowerReporting() != jpos.JposConst.JPOS_PR_NONE) {
						ld.setPowerNotify(jpos.JposConst.JPOS_PN_ENABLED);
					}
					openButton.setEnabled(false);
					claimButton.setEnabled(true);
					closeButton.setEnabled(true);
					// CapBlink is an int, and any value but DISP_CB_NOBLINK counts as support for
					// the blink attribute.
					dispDtBlinkCheckBox.setEnabled(ld.getCapBlink() != jpos.LineDisplayConst.DISP_CB_NOBLINK);
					if (ld.getCapICharWait()) {
						interCharacterWaitTextField.setText(String.valueOf(ld.getInterCharacterWait()));
						setInterCharacterWaitButton.setEnabled(true);
					}
					if (ld.getCapBlinkRate()) {
						blinkRateTextField.setText(String.valueOf(ld.getBlinkRate()));
						setBlinkRateButton.setEnabled(true);
					}
					// The combos are cleared first because open can run many times in one session
					// and would otherwise pile up entries from earlier opens.
					characterSetComboBox.removeAllItems();
					// Each comma-separated entry must be a plain integer, since Set Character Set
					// parses the selected entry. An empty list gives one empty entry, whose parse
					// then fails into the error dialog.
					for (String s : ld.getCharacterSetList().split(",")) {
						characterSetComboBox.addItem(s);
					}
					characterSetComboBox.setEnabled(true);
					setCursorPositionButton.setEnabled(true);
					cursorTypeComboBox.removeAllItems();
					int capCursorType = ld.getCapCursorType();
					// CapCursorType is read as a bit mask. DISP_CT_NONE is offered for every mask
					// except exactly DISP_CCT_FIXED, and each other entry follows one set bit. For
					// example, a mask of 0x4A (0x40 | 0x08 | 0x02) lists NONE, BLOCK and UNDERLINE
					// and enables the blink box. OTHER is always added last.
					if (capCursorType != jpos.LineDisplayConst.DISP_CCT_FIXED) {
						cursorTypeComboBox.addItem("DISP_CT_NONE");
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_BLOCK)) {
						cursorTypeComboBox.addItem("DISP_CT_BLOCK");
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_HALFBLOCK)) {
						cursorTypeComboBox.addItem("DISP_CT_HALFBLOCK");
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_UNDERLINE)) {
						cursorTypeComboBox.addItem("DISP_CT_UNDERLINE");
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_REVERSE)) {
						cursorTypeComboBox.addItem("DISP_CT_REVERSE");
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_BLINK)) {
						dispCtBlinkCheckBox.setEnabled(true);
					}
					if (0 != (capCursorType & jpos.LineDisplayConst.DISP_CCT_OTHER)) {
						cursorTypeComboBox.addItem("DISP_CT_OTHER");
					}
					setCursorTypeButton.setEnabled(true);
					cursorUpdateCheckBox.setEnabled(true);
					// setSelected fires itemStateChanged when the value changes, which sends
					// setCursorUpdate with the value just read from the device.
					cursorUpdateCheckBox.setSelected(ld.getCursorUpdate());
					// Entry text equals its index, from 0 through DeviceWindows, so the selected
					// index can be passed as the window number. For DeviceWindows of 2 the list is
					// 0, 1, 2.
					windowComboBox.removeAllItems();
					windowComboBox.addItem("0");
					for (int i = 1; i <= ld.getDeviceWindows(); ++i) {
						windowComboBox.addItem(String.valueOf(i));
					}
					setCurrentWindowButton.setEnabled(true);
					// Only the selection is reset, since the format list is fixed in initialize.
					marqueeFormatComboBox.setSelectedIndex(0);
					setMarqueeFormatButton.setEnabled(true);
					// NONE and INIT are always offered; the directional types follow CapVMarquee
					// and CapHMarquee in pairs.
					marqueeTypeComboBox.removeAllItems();
					marqueeTypeComboBox.addItem("DISP_MT_NONE");
					marqueeTypeComboBox.addItem("DISP_MT_INIT");
					if (ld.getCapVMarquee()) {
						marqueeTypeComboBox.addItem("DISP_MT_UP");
						marqueeTypeComboBox.addItem("DISP_MT_DOWN");
					}
					if (ld.getCapHMarquee()) {
						marqueeTypeComboBox.addItem("DISP_MT_LEFT");
						marqueeTypeComboBox.addItem("DISP_MT_RIGHT");
					}
					setMarqueeTypeButton.setEnabled(true);
					setMarqueeRepeatWaitButton.setEnabled(true);
					setMarqueeUnitWaitButton.setEnabled(true);
				} else if (button == quickTestButton) {
					// The combo items are the digits 1 to 6, so this parse succeeds; quickTest
					// does nothing in its switch for any other number.
					quickTest(Integer.parseInt((String)quickTestNumberComboBox.getSelectedItem()));
				} else if (button == refreshWindowButton) {			
					// Uses the same index-equals-window-number mapping as Set Current Window.
					int index = windowComboBox.getSelectedIndex();					
					ld.refreshWindow(index);
				} else if (button == releaseButton) {
					// Unticking by doClick fires itemStateChanged, which calls
					// setDeviceEnabled(false) and turns off the data buttons before release is
					// tried.
					if (deviceEnabledCheckBox.isSelected()) {
						deviceEnabledCheckBox.doClick();
					}
					// If release throws, the catch skips the widget changes below, so release
					// stays offered and claim stays off.
					ld.release();
					releaseButton.setEnabled(false);
					deviceEnabledCheckBox.setEnabled(false);
					claimButton.setEnabled(true);
				} else if (button == scrollTextButton) {
					int units = Integer.parseInt(scrollUnitsTextField.getText());
					// Indices 0 to 3 follow the order the items were added in initialize: up,
					// down, left, right. Any other index sends nothing.
					switch (scrollDirectionComboBox.getSelectedIndex()) {
					case 0:
						ld.scrollText(jpos.LineDisplayConst.DISP_ST_UP, units);
						break;
					case 1:
						ld.scrollText(jpos.LineDisplayConst.DISP_ST_DOWN, units);
						break;
					case 2:
						ld.scrollText(jpos.LineDisplayConst.DISP_ST_LEFT, units);
						break;
					case 3:
						ld.scrollText(jpos.LineDisplayConst.DISP_ST_RIGHT, units);
						break;
					}
				} else if (button == setBlinkRateButton) {
					int rate = Integer.parseInt(blinkRateTextField.getText());
					ld.setBlinkRate(rate);
				} else if (button == setCharacterSetButton) {
					// Entries come from the device's CharacterSetList, split on commas at open.
					int set = Integer.parseInt((String)characterSetComboBox.getSelectedItem());
					ld.setCharacterSet(set);
				} else if (button == setCurrentWindowButton) {
					int index = windowComboBox.getSelectedIndex();
					ld.setCurrentWindow(index);
				} else if (button == setCursorPositionButton) {
					// Column is parsed and set before row is even parsed, so a bad row field or a
					// failing row call still leaves the new column in place.
					ld.setCursorColumn(Integer.parseInt(cursorColumnTextField.getText()));
					ld.setCursorRow(Integer.parseInt(cursorRowTextField.getText()));
				} else if (button == setCursorTypeButton) {
					// Maps the chosen name back to its constant; arg stays 0 if the combo text
					// matches none of them.
					int arg = 0;
					String item = (String)cursorTypeComboBox.getSelectedItem();
					if (item.equals("DISP_CT_NONE")) {
						arg = jpos.LineDisplayConst.DISP_CT_NONE;
					} else if (item.equals("DISP_CT_BLOCK")) {
						arg = jpos.LineDisplayConst.DISP_CT_BLOCK;
					} else if (item.equals("DISP_CT_HALFBLOCK")) {
						arg = jpos.LineDisplayConst.DISP_CT_HALFBLOCK;
					} else if (item.equals("DISP_CT_UNDERLINE")) {
						arg = jpos.LineDisplayConst.DISP_CT_UNDERLINE;
					} else if (item.equals("DISP_CT_REVERSE")) {
						arg = jpos.LineDisplayConst.DISP_CT_REVERSE;
					} else if (item.equals("DISP_CT_OTHER")) {
						arg = jpos.LineDisplayConst.DISP_CT_OTHER;
					}
					
					if (dispCtBlinkCheckBox.isSelected()) {
						// The blink flag is ORed onto the base type, so UNDERLINE with blink is
						// sent as DISP_CT_UNDERLINE | DISP_CT_BLINK. updatePropertiesPanel masks the
						// same bit off again before naming the type.
						arg |= jpos.LineDisplayConst.DISP_CT_BLINK;
					}
					
					ld.setCursorType(arg);
				} else if (button == setInterCharacterWaitButton) {
					int wait = Integer.parseInt(interCharacterWaitTextField.getText());
					ld.setInterCharacterWait(wait);
				} else if (button == setMarqueeFormatButton) {
					// Index 0 is WALK and 1 is PLACE, matching the order in initialize.
					switch (marqueeFormatComboBox.getSelectedIndex()) {
					case 0:
						ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_WALK);
						break;
					case 1:
						ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_PLACE);
						break;
					}
				} else if (button == setMarqueeTypeButton) {
					// A string compare, because the entries present depend on which subset open
					// added, so indices do not map to fixed types.
					String item = (String)marqueeTypeComboBox.getSelectedItem();
					if (item.equals("DISP_MT_NONE")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_NONE);
					} else if (item.equals("DISP_MT_INIT")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
					} else if (item.equals("DISP_MT_UP")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_UP);
					} else if (item.equals("DISP_MT_DOWN")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_DOWN);
					} else if (item.equals("DISP_MT_LEFT")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_LEFT);
					} else if (item.equals("DISP_MT_RIGHT")) {
						ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_RIGHT);
					}
				} else if (button == setMarqueeRepeatWaitButton) {
					int wait = Integer.parseInt(marqueeRepeatWaitTextField.getText());
					ld.setMarqueeRepeatWait(wait);
				} else if (button == setMarqueeUnitWaitButton) {
					int wait = Integer.parseInt(marqueeUnitWaitTextField.getText());
					ld.setMarqueeUnitWait(wait);
				}
			} else if (obj instanceof javax.swing.JTextField) {
				JTextField textField = (JTextField)obj; // select the textField that fires the event
				// Reads the field as pairs of hex digits and turns each pair into one char, so
				// 4142 becomes AB. A trailing odd digit is ignored, and a non-hex pair throws
				// NumberFormatException into the dialog, leaving the text field as it was.
				if (textField == hexTextField) {
					String hex = textField.getText();
					StringBuilder text = new StringBuilder(hex.length() / 2);
					for (int i = 0; i + 1 < hex.length(); i += 2) {
						int c = Integer.parseInt(hex.substring(i, i + 2), 16);
						text.append((char)c);
					}
					textTextField.setText(text.toString());
				} else if (textField == textTextField) {
					// getBytes uses the platform default charset, so a character outside ASCII may
					// give several bytes and several hex pairs.
					byte[] bytes = textField.getText().getBytes();
					StringBuilder hex = new StringBuilder(bytes.length * 2);
					for (byte b : bytes) {
						// Masking with 0x000F after the shift drops the sign extension of negative
						// bytes: 0x41 yields 4 then 1, and -1 yields F then F.
						hex.append(Integer.toString((b >> 4) & 0x000F, 16).toUpperCase());
						hex.append(Integer.toString(b & 0x000F, 16).toUpperCase());
					}
					hexTextField.setText(hex.toString());
				}
			}
			
			// Shows whatever the branch changed at once, without waiting for the next timer tick.
			updatePropertiesPanel();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex, getTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (jpos.JposException ex) {
			printException(ex);
		}
	}
	
	/**
	 * Restores each label to its caption with no value; used at start-up and after close.
	 */
	private void clearPropertiesPanel() {
		checkHealthTextLabel.setText("Check Health Text: ");
		powerStateLabel.setText("Power State: ");
		blinkRateLabel.setText("Blink Rate: ");
		characterSetLabel.setText("Character Set: ");
		columnsLabel.setText("Columns: ");
		currentWindowLabel.setText("Current Window: ");
		cursorColumnLabel.setText("Cursor Column: ");
		cursorRowLabel.setText("Cursor Row: ");
		cursorTypeLabel.setText("Cursor Type: ");
		cursorUpdateLabel.setText("Cursor Update: ");
		deviceBrightnessLabel.setText("Device Brightness: ");
		deviceWindowsLabel.setText("Device Windows: ");
		interCharacterWaitLabel.setText("Inter-Character Wait: ");
		marqueeFormatLabel.setText("Marquee Format: ");
		marqueeRepeatWaitLabel.setText("Marquee Repeat Wait: ");
		marqueeTypeLabel.setText("Marquee Type: ");
		marqueeUnitWaitLabel.setText("Marquee Unit Wait: ");
		rowsLabel.setText("Rows: ");
	}

	/**
	 * Overrides only the preferred width and keeps the height the font gives, so fields of
	 * different widths still line up in the FlowLayout rows.
	 */
	private JTextField createTextField(String text, int width) {
		JTextField textField = new JTextField(text);
		Dimension d = textField.getPreferredSize();
		d.width = width;
		textField.setPreferredSize(d);
		return textField;
	}
	
	/**
	 * Blue titled border shared by every group panel.
	 */
	private javax.swing.border.TitledBorder createTitledBorder(String text) {
		javax.swing.border.TitledBorder titledBorder = BorderFactory.createTitledBorder(text);
		titledBorder.setTitleColor(Color.BLUE);
		return titledBorder;
	}
	
	/**
	 * Maps JPOS_PS_* values to short names; any other value, including a status event that is not
	 * a power state, gives an empty string.
	 */
	private String getPowerStateString(int powerState) {
		switch (powerState) {
		case jpos.JposConst.JPOS_PS_UNKNOWN:
			return "PS_UNKNOWN";
		case jpos.JposConst.JPOS_PS_ONLINE:
			return "PS_ONLINE";
		case jpos.JposConst.JPOS_PS_OFF:
			return "PS_OFF";
		case jpos.JposConst.JPOS_PS_OFFLINE:
			return "PS_OFFLINE";
		case jpos.JposConst.JPOS_PS_OFF_OFFLINE:
			return "PS_OFF_OFFLINE";
		default:
			return "";
		}
	}
	
	/**
	 * Starts the refresh timer, then builds the window: the properties grid on top, and below it
	 * two equal columns of titled panels, the left for initialisation, health check, data, text,
	 * blink rate and character set, the right for cursor, brightness, window, marquee and quick
	 * test. Widgets are kept in fields because the handlers identify event sources by reference,
	 * and most action controls start disabled until the open, claim or enable handlers turn them
	 * on.
	 */
	private void initialize() {
		timer = new javax.swing.Timer(100, this);  // refreshes the properties panel every 100 ms
		timer.start(); 
		
		setTitle("Line Display Testor");
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		
		Container container = getContentPane();
		
		JPanel propertiesPanel = new JPanel();
		propertiesPanel.setBorder(createTitledBorder("Properties"));
		// Zero rows means as many rows as needed at four per row. The two blank labels after power
		// state keep those two on a row of their own, and the 16 labels after them fill four more
		// rows.
		propertiesPanel.setLayout(new GridLayout(0, 4));
		propertiesPanel.add(checkHealthTextLabel = new JLabel());
		propertiesPanel.add(powerStateLabel = new JLabel());
		propertiesPanel.add(new JLabel());
		propertiesPanel.add(new JLabel());
		propertiesPanel.add(blinkRateLabel = new JLabel());
		propertiesPanel.add(characterSetLabel = new JLabel());
		propertiesPanel.add(columnsLabel = new JLabel());
		propertiesPanel.add(currentWindowLabel = new JLabel());
		propertiesPanel.add(cursorColumnLabel = new JLabel());
		propertiesPanel.add(cursorRowLabel = new JLabel());
		propertiesPanel.add(cursorTypeLabel = new JLabel());
		propertiesPanel.add(cursorUpdateLabel = new JLabel());
		propertiesPanel.add(deviceBrightnessLabel = new JLabel());
		propertiesPanel.add(deviceWindowsLabel = new JLabel());
		propertiesPanel.add(interCharacterWaitLabel = new JLabel());
		propertiesPanel.add(marqueeFormatLabel = new JLabel());
		propertiesPanel.add(marqueeRepeatWaitLabel = new JLabel());
		propertiesPanel.add(marqueeTypeLabel = new JLabel());
		propertiesPanel.add(marqueeUnitWaitLabel = new JLabel());		
		propertiesPanel.add(rowsLabel = new JLabel());
		// Writes the bare captions so the panel has its size before any device is open.
		clearPropertiesPanel();
		container.add(propertiesPanel, BorderLayout.PAGE_START);
		
		JPanel mainPanel = new JPanel();
		// One row with two columns gives the left and right stacks equal width.
		mainPanel.setLayout(new GridLayout(1, 2));
		container.add(mainPanel, BorderLayout.CENTER);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		mainPanel.add(leftPanel);
			
		JPanel initializationPanel = new JPanel();
		initializationPanel.setBorder(createTitledBorder("Initialization"));
		initializationPanel.setLayout(new BoxLayout(initializationPanel, BoxLayout.Y_AXIS));
		leftPanel.add(initializationPanel);
		
		JPanel firstPanel = new JPanel();
		firstPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		firstPanel.add(new JLabel("Logical Device Name: "));
		firstPanel.add(logicalDeviceNameTextField = createTextField(DEFAULT_LOGICAL_DEVICE_NAME, 150));
		firstPanel.add(new JLabel("Claim Timeout: "));
		firstPanel.add(claimTimeoutTextField = createTextField("1000", 100));
		initializationPanel.add(firstPanel);	

		JPanel secondPanel = new JPanel();
		secondPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		secondPanel.add(new JLabel("Control: "));
		openButton = new JButton("Open");
		openButton.addActionListener(this);
		secondPanel.add(openButton);
		claimButton = new JButton("Claim");
		claimButton.setEnabled(false);
		claimButton.addActionListener(this);
		secondPanel.add(claimButton);
		deviceEnabledCheckBox = new JCheckBox("Device Enabled");
		deviceEnabledCheckBox.setEnabled(false);
		// An item listener, so both doClick and setSelected reach itemStateChanged.
		deviceEnabledCheckBox.addItemListener(this);
		secondPanel.add(deviceEnabledCheckBox);
		releaseButton = new JButton("Release");
		releaseButton.setEnabled(false);
		releaseButton.addActionListener(this);
		secondPanel.add(releaseButton);
		closeButton = new JButton("Close");
		closeButton.setEnabled(false);
		closeButton.addActionListener(this);
		secondPanel.add(closeButton);
		initializationPanel.add(secondPanel);
		
		JPanel hCheckPanel = new JPanel();
		hCheckPanel.setBorder(createTitledBorder("Health Check"));
		hCheckPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		internalHCheckButton = new JButton("Internal HCheck");
		internalHCheckButton.setEnabled(false);
		internalHCheckButton.addActionListener(this);
		hCheckPanel.add(internalHCheckButton);
		externalHCheckButton = new JButton("External HCheck");
		externalHCheckButton.setEnabled(false);
		externalHCheckButton.addActionListener(this);
		hCheckPanel.add(externalHCheckButton);
		interactiveHCheckButton = new JButton("Interactive HCheck");
		interactiveHCheckButton.setEnabled(false);
		interactiveHCheckButton.addActionListener(this);
		hCheckPanel.add(interactiveHCheckButton);
		leftPanel.add(hCheckPanel);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setBorder(createTitledBorder("Data"));
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(new JLabel("Text: "));
		textTextField = createTextField("12345", 100);
		// Enter in either data field fires actionPerformed, which converts its content into the
		// other field.
		textTextField.addActionListener(this);
		dataPanel.add(textTextField);
		dataPanel.add(new JLabel("Hex: "));
		hexTextField = createTextField("3132333435", 200);
		hexTextField.addActionListener(this);
		dataPanel.add(hexTextField);
		leftPanel.add(dataPanel);

		JPanel textPanel = new JPanel();
		textPanel.setBorder(createTitledBorder("Text"));
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		leftPanel.add(textPanel);

		JPanel firstLinePanel = new JPanel();
		firstLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dispDtBlinkCheckBox = new JCheckBox("DISP_DT_BLINK");
		// Enabled on open only when CapBlink allows blinking; the reverse box next to it is never
		// disabled.
		dispDtBlinkCheckBox.setEnabled(false);
		firstLinePanel.add(dispDtBlinkCheckBox);
		dispDtReverseCheckBox = new JCheckBox("DISP_DT_REVERSE");
		firstLinePanel.add(dispDtReverseCheckBox);
		displayTextButton = new JButton("Display Text");
		displayTextButton.setEnabled(false);
		displayTextButton.addActionListener(this);
		firstLinePanel.add(displayTextButton);
		textPanel.add(firstLinePanel);

		JPanel secondLinePanel = new JPanel();
		secondLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		secondLinePanel.add(new JLabel("Text At Row: "));
		textAtRowTextField = createTextField("0", 30);
		secondLinePanel.add(textAtRowTextField);
		secondLinePanel.add(new JLabel("Column: "));
		textAtColumnTextField = createTextField("0", 30);
		secondLinePanel.add(textAtColumnTextField);
		displayTextAtButton = new JButton("Display Text At");
		displayTextAtButton.setEnabled(false);
		displayTextAtButton.addActionListener(this);
		secondLinePanel.add(displayTextAtButton);
		clearTextButton = new JButton("Clear Text");
		clearTextButton.setEnabled(false);
		clearTextButton.addActionListener(this);
		secondLinePanel.add(clearTextButton);
		textPanel.add(secondLinePanel);
		
		JPanel thirdLinePanel = new JPanel();
		thirdLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		thirdLinePanel.add(new JLabel("Direction: "));
		// The item order fixes the index mapping used by the scroll branch.
		scrollDirectionComboBox = new JComboBox<String>();
		scrollDirectionComboBox.addItem("DISP_ST_UP");
		scrollDirectionComboBox.addItem("DISP_ST_DOWN");
		scrollDirectionComboBox.addItem("DISP_ST_LEFT");
		scrollDirectionComboBox.addItem("DISP_ST_RIGHT");
		thirdLinePanel.add(scrollDirectionComboBox);
		thirdLinePanel.add(new JLabel("Units: "));
		scrollUnitsTextField = createTextField("1", 30);
		thirdLinePanel.add(scrollUnitsTextField);
		scrollTextButton = new JButton("Scroll Text");
		scrollTextButton.setEnabled(false);
		scrollTextButton.addActionListener(this);
		thirdLinePanel.add(scrollTextButton);
		textPanel.add(thirdLinePanel);

		JPanel fourthLinePanel = new JPanel();
		fourthLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		fourthLinePanel.add(new JLabel("Inter-Character Wait(ms): "));
		interCharacterWaitTextField = createTextField("0", 100);
		fourthLinePanel.add(interCharacterWaitTextField);
		setInterCharacterWaitButton = new JButton("Set Inter-Character Wait");
		setInterCharacterWaitButton.setEnabled(false);
		setInterCharacterWaitButton.addActionListener(this);
		fourthLinePanel.add(setInterCharacterWaitButton);
		textPanel.add(fourthLinePanel);

		JPanel blinkRatePanel = new JPanel();
		blinkRatePanel.setBorder(createTitledBorder("Blink Rate"));
		blinkRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		blinkRatePanel.add(new JLabel("Blink Rate(ms): "));
		blinkRateTextField = createTextField("0", 100);
		blinkRatePanel.add(blinkRateTextField);
		setBlinkRateButton = new JButton("Set Blink Rate");
		setBlinkRateButton.setEnabled(false);
		setBlinkRateButton.addActionListener(this);
		blinkRatePanel.add(setBlinkRateButton);
		leftPanel.add(blinkRatePanel);
		
		JPanel characterSetPanel = new JPanel();
		characterSetPanel.setBorder(createTitledBorder("Character Set"));
		characterSetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		characterSetPanel.add(new JLabel("Character Set: "));
		// Filled from CharacterSetList on open and empty until then.
		characterSetComboBox = new JComboBox<String>();
		characterSetPanel.add(characterSetComboBox);
		setCharacterSetButton = new JButton("Set Character Set");
		setCharacterSetButton.setEnabled(false);
		setCharacterSetButton.addActionListener(this);
		characterSetPanel.add(setCharacterSetButton);
		leftPanel.add(characterSetPanel);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		mainPanel.add(rightPanel);
		
		JPanel cursorPanel = new JPanel();
		cursorPanel.setBorder(createTitledBorder("Cursor"));
		cursorPanel.setLayout(new BoxLayout(cursorPanel, BoxLayout.Y_AXIS));
		rightPanel.add(cursorPanel);

		JPanel cursorFirstLinePanel = new JPanel();
		cursorFirstLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		cursorFirstLinePanel.add(new JLabel("Cursor Row: "));
		cursorRowTextField = createTextField("0", 30);
		cursorFirstLinePanel.add(cursorRowTextField);
		cursorFirstLinePanel.add(new JLabel("Column: "));
		cursorColumnTextField = createTextField("0", 30);
		cursorFirstLinePanel.add(cursorColumnTextField);
		setCursorPositionButton = new JButton("Set Cursor Position");
		setCursorPositionButton.setEnabled(false);
		setCursorPositionButton.addActionListener(this);
		cursorFirstLinePanel.add(setCursorPositionButton);
		cursorPanel.add(cursorFirstLinePanel);
		
		JPanel cursorSecondLinePanel = new JPanel();
		cursorSecondLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		cursorSecondLinePanel.add(new JLabel("Cursor Type: "));
		// Filled on open from the CapCursorType bits.
		cursorTypeComboBox = new JComboBox<String>();
		cursorSecondLinePanel.add(cursorTypeComboBox);
		dispCtBlinkCheckBox = new JCheckBox("DISP_CT_BLINK");
		dispCtBlinkCheckBox.setEnabled(false);
		cursorSecondLinePanel.add(dispCtBlinkCheckBox);
		setCursorTypeButton = new JButton("Set Cursor Type");
		setCursorTypeButton.setEnabled(false);
		setCursorTypeButton.addActionListener(this);
		cursorSecondLinePanel.add(setCursorTypeButton);
		cursorPanel.add(cursorSecondLinePanel);

		JPanel cursorThirdLinePanel = new JPanel();
		cursorThirdLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		cursorUpdateCheckBox = new JCheckBox("Cursor Update");
		cursorUpdateCheckBox.setEnabled(false);
		cursorUpdateCheckBox.addItemListener(this);
		cursorThirdLinePanel.add(cursorUpdateCheckBox);
		cursorPanel.add(cursorThirdLinePanel);

		JPanel deviceBrightnessPanel = new JPanel();
		deviceBrightnessPanel.setBorder(createTitledBorder("Device Brightness"));
		deviceBrightnessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		deviceBrightnessPanel.add(new JLabel("Device Brightness(%): "));
		// Its real model is set each time the device is enabled; until then it shows the default
		// number model, disabled.
		deviceBrightnessSpinner = new JSpinner();
		deviceBrightnessSpinner.setEnabled(false);
		// Change events go to stateChanged, which sends each new value to setDeviceBrightness.
		deviceBrightnessSpinner.addChangeListener(this);
		deviceBrightnessPanel.add(deviceBrightnessSpinner);
		rightPanel.add(deviceBrightnessPanel);		

		JPanel windowPanel = new JPanel();
		windowPanel.setBorder(createTitledBorder("Window"));
		windowPanel.setLayout(new BoxLayout(windowPanel, BoxLayout.Y_AXIS));
		rightPanel.add(windowPanel);

		JPanel windowFirstLinePanel = new JPanel();
		windowFirstLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		windowFirstLinePanel.add(new JLabel("Window: "));
		// Filled on open with window numbers 0 to DeviceWindows.
		windowComboBox = new JComboBox<String>();
		windowFirstLinePanel.add(windowComboBox);
		setCurrentWindowButton = new JButton("Set Current Window");
		setCurrentWindowButton.setEnabled(false);
		setCurrentWindowButton.addActionListener(this);
		windowFirstLinePanel.add(setCurrentWindowButton);
		refreshWindowButton = new JButton("Refresh Window");
		refreshWindowButton.setEnabled(false);
		refreshWindowButton.addActionListener(this);
		windowFirstLinePanel.add(refreshWindowButton);
		windowPanel.add(windowFirstLinePanel);

		JPanel windowSecondLinePanel = new JPanel();
		windowSecondLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		windowSecondLinePanel.add(new JLabel("Viewport Row: "));
		viewportRowTextField = createTextField("0", 30);
		windowSecondLinePanel.add(viewportRowTextField);
		windowSecondLinePanel.add(new JLabel("Column: "));
		viewportColumnTextField = createTextField("0", 30);
		windowSecondLinePanel.add(viewportColumnTextField);
		windowSecondLinePanel.add(new JLabel("Height: "));
		// The defaults describe a 2 by 20 viewport at row 0, column 0 over a window of the same
		// size.
		viewportHeightTextField = createTextField("2", 30);
		windowSecondLinePanel.add(viewportHeightTextField);
		windowSecondLinePanel.add(new JLabel("Width: "));
		viewportWidthTextField = createTextField("20", 30);
		windowSecondLinePanel.add(viewportWidthTextField);
		windowPanel.add(windowSecondLinePanel);

		JPanel windowThirdLinePanel = new JPanel();
		windowThirdLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		windowThirdLinePanel.add(new JLabel("Window Height: "));
		windowHeightTextField = createTextField("2", 30);
		windowThirdLinePanel.add(windowHeightTextField);
		windowThirdLinePanel.add(new JLabel("Width: "));
		windowWidthTextField = createTextField("20", 30);
		windowThirdLinePanel.add(windowWidthTextField);
		createWindowButton = new JButton("Create Window");
		createWindowButton.setEnabled(false);
		createWindowButton.addActionListener(this);
		windowThirdLinePanel.add(createWindowButton);
		destroyWindowButton = new JButton("Destroy Window");
		destroyWindowButton.setEnabled(false);
		destroyWindowButton.addActionListener(this);
		windowThirdLinePanel.add(destroyWindowButton);
		windowPanel.add(windowThirdLinePanel);

		JPanel marqueePanel = new JPanel();
		marqueePanel.setBorder(createTitledBorder("Marquee"));
		marqueePanel.setLayout(new BoxLayout(marqueePanel, BoxLayout.Y_AXIS));
		rightPanel.add(marqueePanel);

		JPanel marqueeFirstLinePanel = new JPanel();
		marqueeFirstLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		marqueeFirstLinePanel.add(new JLabel("Marquee Format: "));
		marqueeFormatComboBox = new JComboBox<String>();
		marqueeFormatComboBox.addItem("DISP_MF_WALK");
		marqueeFormatComboBox.addItem("DISP_MF_PLACE");
		marqueeFirstLinePanel.add(marqueeFormatComboBox);
		setMarqueeFormatButton = new JButton("Set Marquee Format");
		setMarqueeFormatButton.setEnabled(false);
		setMarqueeFormatButton.addActionListener(this);
		marqueeFirstLinePanel.add(setMarqueeFormatButton);
		marqueePanel.add(marqueeFirstLinePanel);

		JPanel marqueeSecondLinePanel = new JPanel();
		marqueeSecondLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		marqueeSecondLinePanel.add(new JLabel("Marquee Type: "));
		// Filled on open according to the marquee capabilities.
		marqueeTypeComboBox = new JComboBox<String>();
		marqueeSecondLinePanel.add(marqueeTypeComboBox);
		setMarqueeTypeButton = new JButton("Set Marquee Type");
		setMarqueeTypeButton.setEnabled(false);
		setMarqueeTypeButton.addActionListener(this);
		marqueeSecondLinePanel.add(setMarqueeTypeButton);
		marqueePanel.add(marqueeSecondLinePanel);

		JPanel marqueeThirdLinePanel = new JPanel();
		marqueeThirdLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		marqueeThirdLinePanel.add(new JLabel("Marquee Repeat Wait: "));
		marqueeRepeatWaitTextField = createTextField("0", 100);
		marqueeThirdLinePanel.add(marqueeRepeatWaitTextField);
		setMarqueeRepeatWaitButton = new JButton("Set Marquee Repeat Wait");
		setMarqueeRepeatWaitButton.setEnabled(false);
		setMarqueeRepeatWaitButton.addActionListener(this);
		marqueeThirdLinePanel.add(setMarqueeRepeatWaitButton);
		marqueePanel.add(marqueeThirdLinePanel);

		JPanel marqueeFourthLinePanel = new JPanel();
		marqueeFourthLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		marqueeFourthLinePanel.add(new JLabel("Marquee Unit Wait: "));
		marqueeUnitWaitTextField = createTextField("0", 100);
		marqueeFourthLinePanel.add(marqueeUnitWaitTextField);
		setMarqueeUnitWaitButton = new JButton("Set Marquee Unit Wait");
		setMarqueeUnitWaitButton.setEnabled(false);
		setMarqueeUnitWaitButton.addActionListener(this);
		marqueeFourthLinePanel.add(setMarqueeUnitWaitButton);
		marqueePanel.add(marqueeFourthLinePanel);

		JPanel quickTestPanel = new JPanel();
		quickTestPanel.setBorder(createTitledBorder("Quick Test"));
		quickTestPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		quickTestPanel.add(new JLabel("Quick Test Number: "));
		quickTestNumberComboBox = new JComboBox<String>();
		// Items must stay numeric strings, because the quick test branch parses the selected one.
		quickTestNumberComboBox.addItem("1");
		quickTestNumberComboBox.addItem("2");
		quickTestNumberComboBox.addItem("3");
		quickTestNumberComboBox.addItem("4");
		quickTestNumberComboBox.addItem("5");
		quickTestNumberComboBox.addItem("6");
		quickTestPanel.add(quickTestNumberComboBox);
		// Never disabled, since quickTest opens, claims and enables the device itself.
		quickTestButton = new JButton("Quick Test");
		quickTestButton.addActionListener(this);
		quickTestPanel.add(quickTestButton);
		rightPanel.add(quickTestPanel);
		
		// Fixed preferred size, which pack then applies instead of the contents' natural size.
		setPreferredSize(new Dimension(1020, 650));
		pack();  // setting the size of the window according to its preferred size
		setLocationRelativeTo(null); // Locate at the center of the screen
	}
	
	/**
	 * Handles both ticking and unticking, whether by the user, doClick or setSelected, and takes
	 * the new state from isSelected. The source is cast to JCheckBox, so only check boxes may
	 * register this listener.
	 */
	public void itemStateChanged(java.awt.event.ItemEvent e)
	{
		try {
			JCheckBox checkBox = (JCheckBox)e.getSource();
			
			if (checkBox == deviceEnabledCheckBox) {
				boolean state = checkBox.isSelected();
				// The device is switched first; if it throws, the catch skips the widget changes,
				// so the buttons follow only a state the device accepted.
				ld.setDeviceEnabled(state);
				internalHCheckButton.setEnabled(state);
				externalHCheckButton.setEnabled(state);
				interactiveHCheckButton.setEnabled(state);
				displayTextButton.setEnabled(state);
				displayTextAtButton.setEnabled(state);
				clearTextButton.setEnabled(state);
				scrollTextButton.setEnabled(state);
				setCharacterSetButton.setEnabled(state);
				deviceBrightnessSpinner.setEnabled(state);
				if (state) {
					// A fresh 0 to 100 model starting at 100 on each enable. Without CapBrightness
					// the step is 100, so the arrows move only between 0 and 100.
					deviceBrightnessSpinner.setModel(new javax.swing.SpinnerNumberModel(100, 0, 100, ld.getCapBrightness() ? 1 : 100));
				}
				refreshWindowButton.setEnabled(state);
				createWindowButton.setEnabled(state);
				destroyWindowButton.setEnabled(state);
			} else if (checkBox == cursorUpdateCheckBox) {
				ld.setCursorUpdate(checkBox.isSelected());
			}
			
			updatePropertiesPanel();
		} catch (jpos.JposException ex) {
			printException(ex);
		}
	}
	
	/**
	 * Logs the stack trace and shows the message with both the standard and the extended error
	 * code.
	 */
	private void printException(jpos.JposException e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this, e + "\nError code: " + e.getErrorCode() + ", " + e.getErrorCodeExtended(),
				getTitle(), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Builds a known state by clicking close if it is enabled, then open, claim and enable. Each
	 * click runs its handler at once and reports its own errors, so the script below runs even
	 * after a failed step, and any JposException it raises reaches actionPerformed. Tests 1 to 4
	 * share a small window and differ only in format and direction; 5 and 6 use a one-row window.
	 */
	private void quickTest(int n) throws jpos.JposException {
		// Close if device is open
		if (closeButton.isEnabled()) {
			closeButton.doClick();
		}
		
		openButton.doClick();
		claimButton.doClick();
		deviceEnabledCheckBox.doClick();
		
		switch (n) {
		case 1:
		{
			// Viewport at row 0, column 3, 2 rows by 3 columns, over a 2 by 5 window.
			ld.createWindow(0, 3, 2, 3, 2, 5);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.displayText("0123456789", jpos.LineDisplayConst.DISP_DT_NORMAL);
			// The marquee type is set to INIT before the text is written and to a direction only
			// after the writes.
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_WALK);
			ld.displayTextAt(0, 4, "AB", jpos.LineDisplayConst.DISP_DT_NORMAL); // the latter text will overwrite the former one
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_LEFT);
		}
		break;
		case 2:
		{
			ld.createWindow(0, 3, 2, 3, 2, 5);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.displayText("0123456789", jpos.LineDisplayConst.DISP_DT_NORMAL);
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_PLACE);
			ld.displayTextAt(0, 4, "AB", jpos.LineDisplayConst.DISP_DT_NORMAL); // the latter text will overwrite the former one
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_LEFT);
		}
		break;
		case 3:
		{
			ld.createWindow(0, 3, 2, 3, 2, 5);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.displayText("0123456789", jpos.LineDisplayConst.DISP_DT_NORMAL);
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_WALK);
			ld.displayTextAt(0, 4, "AB", jpos.LineDisplayConst.DISP_DT_NORMAL); // the latter text will overwrite the former one
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_RIGHT);
		}
		break;
		case 4:
		{
			ld.createWindow(0, 3, 2, 3, 2, 5);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.displayText("0123456789", jpos.LineDisplayConst.DISP_DT_NORMAL);
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_PLACE);
			ld.displayTextAt(0, 4, "AB", jpos.LineDisplayConst.DISP_DT_NORMAL); // the latter text will overwrite the former one
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_RIGHT);
		}
		break;
		case 5:
		{
			// Viewport at row 1, column 10, one row by 10 columns, over a one-row window 20
			// columns wide.
			ld.createWindow(1, 10, 1, 10, 1, 20);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_WALK);
			ld.displayText("WALK LEFT TEST!", jpos.LineDisplayConst.DISP_DT_NORMAL);
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_LEFT);
		}
		break;
		case 6:
		{
			ld.createWindow(1, 10, 1, 10, 1, 20);
			ld.setMarqueeRepeatWait(1000); // 1 second
			ld.setMarqueeUnitWait(500); // 0.5 second
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_INIT);
			ld.setMarqueeFormat(jpos.LineDisplayConst.DISP_MF_PLACE);
			ld.displayText("PLACE RIGHT TEST!", jpos.LineDisplayConst.DISP_DT_NORMAL);
			ld.setMarqueeType(jpos.LineDisplayConst.DISP_MT_RIGHT);
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the spinner value through its model and sends it as an int; each arrow step or
	 * committed edit makes one setDeviceBrightness call.
	 */
	public void stateChanged(javax.swing.event.ChangeEvent e)
	{
		try {			
			int value = ((Number)deviceBrightnessSpinner.getModel().getValue()).intValue();
			ld.setDeviceBrightness(value);
			updatePropertiesPanel();
		} catch (jpos.JposException ex) {
			printException(ex);
		}
	}

	/**
	 * Runs for each status update while this frame is registered, from open to close, and only
	 * logs the status name to the console.
	 */
	public void statusUpdateOccurred(jpos.events.StatusUpdateEvent e)
	{
		System.out.println("Power state: " + getPowerStateString(e.getStatus()));
	}
	
	/**
	 * Reads properties only while the control is open: in the JavaPOS numbering every open state
	 * is at or above JPOS_S_IDLE. While closed it changes nothing, which is why close calls
	 * clearPropertiesPanel. Any JposException here is shown through printException.
	 */
	private void updatePropertiesPanel() { 
		try {
			if (ld.getState() >= jpos.JposConst.JPOS_S_IDLE) {
				checkHealthTextLabel.setText("Check Health Text: " + ld.getCheckHealthText());
				powerStateLabel.setText("Power State: " + getPowerStateString(ld.getPowerState()));
				// Blink rate is read only when supported; otherwise the label keeps its caption.
				if (ld.getCapBlinkRate()) {
					blinkRateLabel.setText("Blink Rate: " + ld.getBlinkRate() + "(ms)");
				}
				columnsLabel.setText("Columns: " + ld.getColumns());
				currentWindowLabel.setText("Current Window: " + ld.getCurrentWindow());
				cursorColumnLabel.setText("Cursor Column: " + ld.getCursorColumn());
				cursorRowLabel.setText("Cursor Row: " + ld.getCursorRow());
				String temp = "";
				int cursorType = ld.getCursorType();
				// the cursor type is a plain value, only the blink flag is a bit
				int baseType = cursorType & ~jpos.LineDisplayConst.DISP_CT_BLINK;
				if (jpos.LineDisplayConst.DISP_CT_NONE == baseType) {
					temp = "DISP_CT_NONE";
				} else if (jpos.LineDisplayConst.DISP_CT_BLOCK == baseType) {
					temp = "DISP_CT_BLOCK";
				} else if (jpos.LineDisplayConst.DISP_CT_HALFBLOCK == baseType) {
					temp = "DISP_CT_HALFBLOCK";
				} else if (jpos.LineDisplayConst.DISP_CT_UNDERLINE == baseType) {
					temp = "DISP_CT_UNDERLINE";
				} else if (jpos.LineDisplayConst.DISP_CT_REVERSE == baseType) {
					temp = "DISP_CT_REVERSE";
				} else if (jpos.LineDisplayConst.DISP_CT_OTHER == baseType) {
					temp = "DISP_CT_OTHER";
				}
				
				// Appends the blink flag to the base name; for a base outside the six constants
				// the label shows only the flag part, e.g. " | DISP_CT_BLINK".
				if (0 != (cursorType & jpos.LineDisplayConst.DISP_CT_BLINK)) {
					temp = temp.concat(" | DISP_CT_BLINK");
				}
				
				cursorTypeLabel.setText("Cursor Type: " + temp);
				cursorUpdateLabel.setText("Cursor Update: " + ld.getCursorUpdate());
				deviceWindowsLabel.setText("Device Windows: " + ld.getDeviceWindows());
				interCharacterWaitLabel.setText("Inter-Character Wait: " + ld.getInterCharacterWait() + "(ms)");
				temp = ""; // clear
				// A format or type outside the listed constants leaves temp empty, so the label
				// shows only its caption.
				switch (ld.getMarqueeFormat()) {
				case jpos.LineDisplayConst.DISP_MF_WALK:
					temp = "DISP_MF_WALK";
					break;
				case jpos.LineDisplayConst.DISP_MF_PLACE:
					temp = "DISP_MF_PLACE";
					break;
				}
				marqueeFormatLabel.setText("Marquee Format: " + temp);				
				marqueeRepeatWaitLabel.setText("Marquee Repeat Wait: " + ld.getMarqueeRepeatWait());
				temp = ""; // clear
				switch (ld.getMarqueeType()) {
				case jpos.LineDisplayConst.DISP_MT_NONE:
					temp = "DISP_MT_NONE";
					break;
				case jpos.LineDisplayConst.DISP_MT_UP:
					temp = "DISP_MT_UP";
					break;
				case jpos.LineDisplayConst.DISP_MT_DOWN:
					temp = "DISP_MT_DOWN";
					break;
				case jpos.LineDisplayConst.DISP_MT_LEFT:
					temp = "DISP_MT_LEFT";
					break;
				case jpos.LineDisplayConst.DISP_MT_RIGHT:
					temp = "DISP_MT_RIGHT";
					break;
				case jpos.LineDisplayConst.DISP_MT_INIT:
					temp = "DISP_MT_INIT";
					break;
				}
				marqueeTypeLabel.setText("Marquee Type: " + temp);
				marqueeUnitWaitLabel.setText("Marquee Unit Wait: " + ld.getMarqueeUnitWait());
				rowsLabel.setText("Rows: " + ld.getRows());
				
				// Character set and brightness are read only on a claimed and enabled device;
				// otherwise these two labels keep their previous text.
				if (ld.getClaimed() && ld.getDeviceEnabled()) {
					characterSetLabel.setText("Character Set: " + ld.getCharacterSet());
					deviceBrightnessLabel.setText("Device Brightness: " + ld.getDeviceBrightness() + '%');
				}
			}
		} catch (jpos.JposException e) {
			printException(e);
		}
	}
}

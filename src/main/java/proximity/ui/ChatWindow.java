/*
 * Panel for one chat with a peer identified by fingerprint: a read-only transcript, an input field
 * and a Close button stacked vertically. Pressing Enter echoes the text under the local profile
 * name and hands it to TCPChatManager. Close tells TCPChatManager to end the chat, then asks the
 * main GUI to drop this window. Callers add incoming and status lines through the add methods,
 * which label each line with the local name, the peer's name or nothing.
 */
package proximity.ui;

import com.eltatro.xml.ProfileStore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import proximity.comm.TCPChatManager;
import proximity.debug.Debug;

@SuppressWarnings("serial")
public class ChatWindow extends JPanel {

	private JTextArea mTextArea = null;
	private JTextField mTextField = null;
	private JScrollPane scpPanel = null;

	private JButton exitButton = null;

	String peerFingerprint;

	private final static String newline = "\n";	
	String username;
	
	public void addChatMessage(String message) {
		// trim removes the newline the edit listener appends, so each transcript entry ends with
		// exactly one newline.
		mTextArea.append("[" + ProfileStore.getMyProfile().getName() + "] " + message.trim() + newline);
	}
	
	public void addPeerChatMessage(String message) {
		mTextArea.append("[" + this.username + "] " + message.trim() + newline);
	}
	
	public void addCtrlChatMessage(String message) {
		mTextArea.append(message.trim() + newline);
	}

	public ChatWindow(String fingerprint) {

		// The peer's profile must already be in ProfileStore. The name is read once here and kept
		// for every later label.
		this.username = ProfileStore.getProfile(fingerprint).getName();
		this.peerFingerprint = fingerprint;
		
		//Layout
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gb);
			
		//Area de texto
		mTextArea = new JTextArea();
		mTextArea.setEditable(false);

		//Barra de rolagem
		scpPanel = new JScrollPane(mTextArea);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		// REMAINDER makes each component end its row. The same gbc is reused for the field and the
		// button, so they also take full rows. Only the transcript has weighty 1, so it takes all
		// extra height.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(scpPanel, gbc);
		this.add(scpPanel);

		//Area de texto para entrada
		mTextField = new JTextField();
		mTextField.addActionListener(new EditListener());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gb.setConstraints(mTextField, gbc);
		this.add(mTextField);
		
		//Botao de sair
		exitButton = new JButton("Close");
		exitButton.addActionListener(new ExitListener());
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gb.setConstraints(exitButton, gbc);
		this.add(exitButton);

		Debug.println("ChatWindow: openChat with " + fingerprint + "( " + username + ")");   
	}


	//Listener de entrada de dados
	private class EditListener implements ActionListener {
		EditListener() {
		}

		public void actionPerformed(ActionEvent event) {
			// The newline is appended before sending, so the peer gets the text with a trailing
			// newline, while the local echo is trimmed.
			String text = mTextField.getText() + newline;
			addChatMessage(text);
			mTextField.setText("");
			Debug.println("ChatWindow: sentMessage to " + username + ": " + text);
			TCPChatManager.sendMessage(peerFingerprint,text);
		}
	}

	private class ExitListener implements ActionListener {
		ExitListener() {
		}

		public void actionPerformed(ActionEvent event) {
			
			TCPChatManager.closeChat(peerFingerprint);
			Debug.println("ChatWindow: closeChat with " + username);
			// The chat manager is told first, then the GUI removes the window for this
			// fingerprint.
			ProximityMain.proximityGUI.closeChatWindow(peerFingerprint);
		}
	}

}

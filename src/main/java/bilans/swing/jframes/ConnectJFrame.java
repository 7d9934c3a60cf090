/*
 * Builds the login window and passes each attempt to the connect hook, which a subclass overrides.
 * The read-only trace area below the fields receives the messages about the outcome.
 */
package bilans.swing.jframes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Fenêtre de connexion : <code>connect</code> est redéfinie par son gestionnaire d'événements
 */
public class ConnectJFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	protected JTextField jTextFieldLogin = new JTextField(15);
	/**
	 * getPassword returns a char array, which becomes a String only when connect is called.
	 */
	protected JPasswordField jPasswordField = new JPasswordField(15);
	protected JButton jButtonConnect = new JButton("Se connecter");
	protected JTextArea jTextAreaTrace = new JTextArea(8, 40);

	public ConnectJFrame() {
		super("Connexion");
		JPanel saisie = new JPanel(new GridLayout(0, 2, 5, 5));
		saisie.add(new JLabel("Login :"));
		saisie.add(jTextFieldLogin);
		saisie.add(new JLabel("Mot de passe :"));
		saisie.add(jPasswordField);
		saisie.add(new JLabel());
		saisie.add(jButtonConnect);
		jTextAreaTrace.setEditable(false);
		jTextAreaTrace.setLineWrap(true);
		add(saisie, BorderLayout.NORTH);
		add(new JScrollPane(jTextAreaTrace), BorderLayout.CENTER);

		// The fields are read at click time, so connect always gets their current values.
		jButtonConnect.addActionListener(e -> connect(jTextFieldLogin.getText(), new String(jPasswordField.getPassword())));
		// As the default button it is fired by Enter in either field.
		getRootPane().setDefaultButton(jButtonConnect);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// pas de pack() : une fenêtre jamais affichée ne retient pas la JVM
		setSize(480, 300);
		setLocationRelativeTo(null);
	}

	protected void connect(String login, String password) {
	}
}

/*
 * Builds the student window: a grid of label and value rows, three wrapped text areas, and an
 * action bar whose Save and Delete labels act as clickable links. Every widget is wired to an
 * empty protected hook, so a subclass supplies all the behaviour by overriding hooks and reading
 * or writing the protected fields. Swing listeners also fire on changes made by code, such as
 * setText, setValue or setSelectedIndex, so the hooks run whenever the widgets change and not only
 * on user input.
 */
package bilans.swing.jframes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fenêtre des bilans d'un étudiant : les méthodes <code>changeCours</code>, <code>saveBilan</code>... sont
 * redéfinies par son gestionnaire d'événements
 */
public class BilansJFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that the overriding subclass and tests in this package can read and drive the
	 * widgets.
	 */
	protected JLabel jLabelEtudiant = new JLabel();
	protected JLabel jLabelNomFormation = new JLabel();
	protected JLabel jLabelNote = new JLabel();
	protected JComboBox<String> jComboBoxCours = new JComboBox<>();
	/**
	 * The default model holds an Integer that starts at 0 and has no bounds.
	 */
	protected JSpinner jSpinnerNote = new JSpinner();
	protected JTextArea jTextAreaPlus = new JTextArea(4, 30);
	protected JTextArea jTextAreaMoins = new JTextArea(4, 30);
	protected JTextArea jTextAreaTrace = new JTextArea(4, 30);
	protected JLabel jLabelSave = new JLabel("Sauvegarder");
	protected JLabel jLabelDelete = new JLabel("Supprimer");
	protected JButton jButtonDisconnect = new JButton("Déconnexion");

	public BilansJFrame() {
		super("Mes bilans");
		// Zero rows and two columns make the grid grow one row for each label and value pair.
		JPanel fiche = new JPanel(new GridLayout(0, 2, 5, 5));
		fiche.add(new JLabel("Etudiant :"));
		fiche.add(jLabelEtudiant);
		fiche.add(new JLabel("Formation :"));
		fiche.add(jLabelNomFormation);
		fiche.add(new JLabel("Moyenne :"));
		fiche.add(jLabelNote);
		fiche.add(new JLabel("Cours :"));
		fiche.add(jComboBoxCours);
		fiche.add(new JLabel("Note :"));
		fiche.add(jSpinnerNote);
		JPanel textes = new JPanel(new GridLayout(0, 1));
		textes.add(avecTitre(jTextAreaPlus, "Ce qui a plu"));
		textes.add(avecTitre(jTextAreaMoins, "Ce qui a moins plu"));
		textes.add(avecTitre(jTextAreaTrace, "Messages"));
		jTextAreaTrace.setEditable(false);
		JPanel actions = new JPanel();
		actions.add(jLabelSave);
		actions.add(jLabelDelete);
		actions.add(jButtonDisconnect);
		jLabelSave.setForeground(Color.BLUE);
		jLabelDelete.setForeground(Color.RED);
		// Both links start hidden, and only the hooks can show them.
		jLabelSave.setVisible(false);
		jLabelDelete.setVisible(false);
		add(fiche, BorderLayout.NORTH);
		add(textes, BorderLayout.CENTER);
		add(actions, BorderLayout.SOUTH);

		jComboBoxCours.addActionListener(e -> changeCours());
		jSpinnerNote.addChangeListener(e -> changeNote());
		// setText on a text area fires a removal and then an insertion, so changePlus may run
		// twice for one change.
		jTextAreaPlus.getDocument().addDocumentListener(onChange(this::changePlus));
		jTextAreaMoins.getDocument().addDocumentListener(onChange(this::changeMoins));
		jLabelSave.addMouseListener(onClick(this::saveBilan));
		jLabelDelete.addMouseListener(onClick(this::deleteBilan));
		jButtonDisconnect.addActionListener(e -> disconnect());
		// Closing this window exits the JVM.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(520, 520);
		setLocationRelativeTo(null);
	}

	private static JScrollPane avecTitre(JTextArea jTextArea, String titre) {
		jTextArea.setLineWrap(true);
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		jScrollPane.setBorder(BorderFactory.createTitledBorder(titre));
		return jScrollPane;
	}

	/**
	 * Sends insertions, removals and attribute changes to the same action, so the hook sees every
	 * kind of edit.
	 */
	private static DocumentListener onChange(Runnable action) {
		return new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				action.run();
			}

			public void removeUpdate(DocumentEvent e) {
				action.run();
			}

			public void changedUpdate(DocumentEvent e) {
				action.run();
			}
		};
	}

	/**
	 * Only mouseClicked is handled, so a press and a release on the label are needed.
	 */
	private static MouseAdapter onClick(Runnable action) {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				action.run();
			}
		};
	}

	// gestionnaires d'événements, redéfinis par BilansJFrameEventsManager

	protected void changeCours() {
	}

	protected void changeNote() {
	}

	protected void changePlus() {
	}

	protected void changeMoins() {
	}

	protected void saveBilan() {
	}

	protected void deleteBilan() {
	}

	protected void disconnect() {
	}
}

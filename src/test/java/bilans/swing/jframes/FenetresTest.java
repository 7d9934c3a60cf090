/*
 * Drives the two windows of one shared Spring context as a user would, against a MariaDB base
 * reset to sample data before each test. A JUnit extension runs every test body on the Swing event
 * thread. Helpers fill fields, click links and point the data source at an unreachable port.
 * Assertions then read the protected widgets and check the base through the DAO. Expected values
 * come from the rows of fillDatabase, such as the two bilans of the first student.
 */
package bilans.swing.jframes;

import static org.junit.jupiter.api.Assertions.*;

import bilans.dao.service.IDao;
import bilans.jpa.entities.Bilan;

import ei4.swing.boot.Boot;
import ei4.swing.config.AppConfig;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Les deux fenêtres du contexte Spring, utilisées comme par un utilisateur (sous Xvfb)
 */
class FenetresTest {
	/**
	 * Created once before all tests and closed after them.
	 */
	static AnnotationConfigApplicationContext context;
	static IDao dao;
	static ConnectJFrame connexion;
	static BilansJFrame fenetre;

	// chaque test s'exécute sur le thread de Swing, comme les actions d'un utilisateur
	@RegisterExtension
	static InvocationInterceptor surEdt = new InvocationInterceptor() {
		// invokeAndWait blocks until the body ends; any Throwable is caught inside the Runnable,
		// kept in a one-slot array and rethrown on the JUnit thread, so failures keep their own
		// type.
		public void interceptTestMethod(Invocation<Void> test, ReflectiveInvocationContext<Method> c, ExtensionContext e)
				throws Throwable {
			Throwable[] erreur = new Throwable[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					test.proceed();
				} catch (Throwable t) {
					erreur[0] = t;
				}
			});
			if (erreur[0] != null) {
				throw erreur[0];
			}
		}
	};

	@BeforeAll
	static void demarrer() {
		context = new AnnotationConfigApplicationContext(AppConfig.class);
		dao = context.getBean("ei4-dao", IDao.class);
		connexion = context.getBean("ei4-connect-manager", ConnectJFrame.class);
		// The same window instances serve every test, so only the database is reset between tests,
		// not the widgets.
		fenetre = context.getBean("ei4-bilans-manager", BilansJFrame.class);
	}

	@AfterAll
	static void arreter() {
		context.close();
	}

	@BeforeEach
	void remplir() {
		// Each test starts from exactly the sample rows, whatever the previous test changed.
		dao.cleanDatabase();
		dao.fillDatabase();
	}

	void connecter(String login, String password) {
		connexion.jTextFieldLogin.setText(login);
		connexion.jPasswordField.setText(password);
		// doClick fires the action listener on this thread, so the connect hook has finished when
		// it returns.
		connexion.jButtonConnect.doClick();
	}

	void cliquer(JLabel jLabel) {
		// A hidden link cannot be clicked by a user, so the assertion requires visibility; the
		// event then goes straight to the label's mouse listeners.
		assertTrue(jLabel.isVisible());
		jLabel.dispatchEvent(new MouseEvent(jLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	// l'action s'exécute avec MariaDB injoignable
	void sansBase(Runnable action) throws SQLException {
		// This is the same bean the DAO uses, so every new connection fails while port 1 is set;
		// the finally block restores the URL even when the action throws.
		MariaDbDataSource dataSource = context.getBean(MariaDbDataSource.class);
		dataSource.setUrl("jdbc:mariadb://localhost:1/bilans");
		try {
			action.run();
		} finally {
			dataSource.setUrl(AppConfig.URL);
		}
	}

	List<Bilan> bilansDe(String login, String password) {
		// Assumes that the credentials match; a null user fails with NullPointerException.
		return dao.getShortBilansByEtudiantId(dao.getLongUtilisateurByCredentials(login, password).getId());
	}

	@Test
	void demarrage() {
		// Boot.main builds a second context with its own login window; the filter leaves out this
		// test's window and expects exactly one new window showing, which is then disposed.
		Boot.main(new String[0]);
		List<Frame> ouvertes = List.of(Frame.getFrames()).stream()
				.filter(f -> f instanceof ConnectJFrame && f != connexion && f.isShowing()).toList();
		assertEquals(1, ouvertes.size());
		ouvertes.get(0).dispose();
	}

	@Test
	void connexionDUnEtudiant() {
		connecter("jdupont", "jd2026");
		assertTrue(fenetre.isShowing());
		assertEquals("Jean Dupont", fenetre.jLabelEtudiant.getText());
		assertEquals("EI4 Informatique", fenetre.jLabelNomFormation.getText());
		assertEquals(3, fenetre.jComboBoxCours.getItemCount());
		assertEquals("[Bases de données,3]", fenetre.jComboBoxCours.getItemAt(1));
		assertEquals(8, fenetre.jSpinnerNote.getValue());
		assertEquals("Les travaux pratiques", fenetre.jTextAreaPlus.getText());
		assertTrue(fenetre.jLabelDelete.isVisible());
		assertFalse(fenetre.jLabelSave.isVisible());
		// The label matches an ECTS-weighted mean with two decimals: (8×4 + 5×3) / 7 = 6.714.
		assertEquals("  6.71", fenetre.jLabelNote.getText());
	}

	@Test
	void connexionRefusee() throws Exception {
		connecter("jdupont", "faux");
		assertEquals("Vous n'avez pas été reconnu", connexion.jTextAreaTrace.getText());
		connecter("abernard", "ab2026");
		assertEquals("Pour l'instant, seuls les étudiants peuvent se connecter à l'application", connexion.jTextAreaTrace.getText());
		sansBase(() -> connecter("jdupont", "jd2026"));
		// With the base unreachable, the trace shows the exception text instead of a refusal
		// message.
		assertTrue(connexion.jTextAreaTrace.getText().startsWith("Exception : [{"), connexion.jTextAreaTrace.getText());
	}

	@Test
	void changementDeCours() {
		connecter("jdupont", "jd2026");
		fenetre.jComboBoxCours.setSelectedIndex(1);
		assertEquals(5, fenetre.jSpinnerNote.getValue());
		assertEquals("Le cours de SQL", fenetre.jTextAreaPlus.getText());
		fenetre.jComboBoxCours.setSelectedIndex(2);
		// The third course has no bilan, so the widgets show a blank one: note 0, empty text and
		// no links.
		assertEquals(0, fenetre.jSpinnerNote.getValue());
		assertEquals("", fenetre.jTextAreaPlus.getText());
		assertFalse(fenetre.jLabelDelete.isVisible());
		assertFalse(fenetre.jLabelSave.isVisible());
	}

	@Test
	void modificationDuBilan() {
		connecter("jdupont", "jd2026");
		fenetre.jSpinnerNote.setValue(9);
		// Save shows only while the values differ from the stored bilan; going back to the stored
		// note or text hides it again.
		assertTrue(fenetre.jLabelSave.isVisible());
		fenetre.jSpinnerNote.setValue(8);
		assertFalse(fenetre.jLabelSave.isVisible());
		fenetre.jTextAreaMoins.setText("Le rythme soutenu");
		assertTrue(fenetre.jLabelSave.isVisible());
		fenetre.jTextAreaMoins.setText("Le rythme");
		assertFalse(fenetre.jLabelSave.isVisible());
	}

	@Test
	void sauvegarde() {
		connecter("jdupont", "jd2026");
		fenetre.jComboBoxCours.setSelectedIndex(2);
		fenetre.jSpinnerNote.setValue(6);
		fenetre.jTextAreaPlus.setText("Les TP");
		cliquer(fenetre.jLabelSave);
		assertEquals("Sauvegarde réussie", fenetre.jTextAreaTrace.getText());
		// Adding note 6 on the 2-credit course gives (32 + 15 + 12) / 9 = 6.56.
		assertEquals("  6.56", fenetre.jLabelNote.getText());
		assertTrue(fenetre.jLabelDelete.isVisible());
		// Index 2 is the new bilan, since bilans are ordered by ID.
		assertEquals("Les TP", bilansDe("jdupont", "jd2026").get(2).getPlus());

		fenetre.jComboBoxCours.setSelectedIndex(0);
		for (int note = 9; note <= 10; note++) {
			fenetre.jSpinnerNote.setValue(note);
			cliquer(fenetre.jLabelSave);
			assertEquals("Sauvegarde réussie", fenetre.jTextAreaTrace.getText());
		}
		Bilan java = bilansDe("jdupont", "jd2026").get(0);
		assertEquals(10, java.getNote());
		// Two saves of an existing bilan raise its version from 0 to 2, and the mean becomes (40 +
		// 15 + 12) / 9 = 7.44.
		assertEquals(2, java.getVersion());
		assertEquals("  7.44", fenetre.jLabelNote.getText());
	}

	@Test
	void sauvegardeEchouee() throws Exception {
		connecter("jdupont", "jd2026");
		fenetre.jSpinnerNote.setValue(9);
		sansBase(() -> cliquer(fenetre.jLabelSave));
		// The trace must report code 114; switching course and back then reloads the stored note 8
		// and the old mean, so nothing was kept.
		assertTrue(fenetre.jTextAreaTrace.getText().contains("erreur 114"), fenetre.jTextAreaTrace.getText());
		fenetre.jComboBoxCours.setSelectedIndex(1);
		fenetre.jComboBoxCours.setSelectedIndex(0);
		assertEquals(8, fenetre.jSpinnerNote.getValue());
		assertEquals("  6.71", fenetre.jLabelNote.getText());
	}

	@Test
	void suppression() {
		connecter("jdupont", "jd2026");
		cliquer(fenetre.jLabelDelete);
		assertEquals("Suppression réussie", fenetre.jTextAreaTrace.getText());
		// The first bilan, selected at login, is deleted and leaves note 5 alone, so the mean is
		// 5.00.
		assertEquals(List.of(5), bilansDe("jdupont", "jd2026").stream().map(Bilan::getNote).toList());
		assertEquals("  5.00", fenetre.jLabelNote.getText());
		assertFalse(fenetre.jLabelDelete.isVisible());
	}

	@Test
	void deconnexionPuisAutresEtudiants() {
		connecter("jdupont", "jd2026");
		fenetre.jButtonDisconnect.doClick();
		assertTrue(connexion.isShowing());
		assertFalse(fenetre.isShowing());

		connecter("mdurand", "md2026");
		assertEquals("[Résistance des matériaux,5]", fenetre.jComboBoxCours.getItemAt(0));
		assertEquals(7, fenetre.jSpinnerNote.getValue());
		// Second student: (7×5 + 9×3) / 8 = 7.75, and the trace from the previous session has been
		// cleared.
		assertEquals("  7.75", fenetre.jLabelNote.getText());
		assertEquals("", fenetre.jTextAreaTrace.getText());

		fenetre.jButtonDisconnect.doClick();
		connecter("lpetit", "lp2026");
		assertEquals("Luc Petit", fenetre.jLabelEtudiant.getText());
		assertEquals(0, fenetre.jSpinnerNote.getValue());
		// A student without bilans gets an empty mean label instead of a number.
		assertEquals("", fenetre.jLabelNote.getText());
		assertFalse(fenetre.jLabelDelete.isVisible());
		assertEquals("", fenetre.jTextAreaTrace.getText());
	}

	@Test
	void formationSansCours() throws Exception {
		// LAST_INSERT_ID is kept per connection, so both statements must share this one; with
		// auto-commit the DAO sees the change.
		try (Connection c = context.getBean(DataSource.class).getConnection();
				PreparedStatement formation = c.prepareStatement("INSERT INTO FORMATIONS(NOM) VALUES(?)");
				PreparedStatement etudiant = c.prepareStatement("UPDATE UTILISATEURS SET FORMATION_ID=LAST_INSERT_ID() WHERE LOGIN=?")) {
			formation.setString(1, "EI4 Sans cours");
			formation.executeUpdate();
			etudiant.setString(1, "lpetit");
			etudiant.executeUpdate();
		}
		// A first login fills the course list, so the next login must replace it with the
		// placeholder.
		connecter("jdupont", "jd2026");
		fenetre.jButtonDisconnect.doClick();
		connecter("lpetit", "lp2026");
		assertEquals("<-- Pas de cours -->", fenetre.jComboBoxCours.getItemAt(0));
		assertEquals("", fenetre.jTextAreaTrace.getText());
		assertFalse(fenetre.jLabelDelete.isVisible());
		fenetre.jTextAreaPlus.setText("Texte de Luc");
		// With no course there is nothing to save, so edits never show Save.
		assertFalse(fenetre.jLabelSave.isVisible());
	}
}

/*
 * Handles the login window. connect looks the user up through the DAO by login and password, and
 * shows a message when none is found. A student is handed to the bilans window, which is
 * initialised, and the two frames swap visibility. Any exception is shown in the trace area as the
 * JSON form of its stack trace.
 */
package ei4.swing.service;

import bilans.dao.service.IDao;
import bilans.jpa.entities.Utilisateur;
import bilans.swing.jframes.ConnectJFrame;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gestionnaire d'événements de la fenêtre de connexion
 */
@Component("ei4-connect-manager")
public class ConnectJFrameEventsManager extends ConnectJFrame {
	private static final long serialVersionUID = 5801312693449217415L;

	@Autowired
	protected IDao dao;

	@Autowired
	protected BilansJFrameEventsManager bilansJFrameEventsManager;

	private ObjectMapper mappeur;

	public ConnectJFrameEventsManager() {
		mappeur = new ObjectMapper();
	}

	protected void connect(String login, String password) {
		
		// initialisation de la zone de texte
		jTextAreaTrace.setText("");
		
		Utilisateur utilisateur = null;


		try {
			//appel a la methode dao
			utilisateur = dao.getLongUtilisateurByCredentials(login,password);
			//test si nous trouvons lutilisateur
			if(utilisateur == null) {
				jTextAreaTrace.setText("Vous n'avez pas été reconnu");
				return;
			}
			
			
			// Only the ETUDIANT role opens the bilans window; any other role gets a message and
			// the login window stays shown.
			switch (utilisateur.getRole()) {
				case ETUDIANT:
					// setEtudiant must come before init, which reads the student to fill the form.
					bilansJFrameEventsManager.setEtudiant(utilisateur);
					bilansJFrameEventsManager.init();
					this.setVisible(false);
					bilansJFrameEventsManager.setVisible(true);
					break;
				default:
					jTextAreaTrace.setText("Pour l'instant, seuls les étudiants peuvent se connecter à l'application");
					break;
			}
		} catch (Exception e) {
			showException(e);
		}


	}

	private void showException(Exception e) {
		try {
			// If Jackson fails to serialise the stack trace, the error is only logged and the
			// trace area is left as it was.
			jTextAreaTrace.setText("Exception : " + mappeur.writeValueAsString(e.getStackTrace()));
		} catch (JsonProcessingException ex) {
			Logger.getLogger(ConnectJFrameEventsManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}

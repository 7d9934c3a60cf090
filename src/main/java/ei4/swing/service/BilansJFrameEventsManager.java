package ei4.swing.service;

import bilans.dao.service.IDao;
import bilans.jpa.entities.Bilan;
import bilans.jpa.entities.Cours;
import bilans.jpa.entities.Formation;
import bilans.jpa.entities.Utilisateur;
import bilans.swing.jframes.BilansJFrame;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gestionnaire d'évènements de la fenêtre des bilans
 * 
 */
@Component("ei4-bilans-manager")
public class BilansJFrameEventsManager extends BilansJFrame {
	private static final long serialVersionUID = -6811180219885553926L;

	@Autowired
	protected IDao dao;

	@Autowired
	protected ConnectJFrameEventsManager connectJFrameEventsManager;

	//on sauvegarde l'etudiant passer en param 
	private Utilisateur etudiant;
	private Formation formation;
	private List<Cours> cours;
	private Cours leCours;
	private DefaultComboBoxModel<String> modelCours = new DefaultComboBoxModel<>();
	private List<Bilan> bilans;
	private Bilan leBilan;
	/**
	 * Note range 0 to 10, step 1, starting at 0. The same model drives jSpinnerNote and is written
	 * by showBilan.
	 */
	SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(0, 0, 10, 1);

	public BilansJFrameEventsManager() {
	}
	public void setEtudiant(Utilisateur etudiant){
		this.etudiant = etudiant;
	}

	public void init() {

		// pour les labels, on supprimera le contenu des propriétés <text>, 
		// pour les modèles, on supprimera leurs éléments

		// le bilan de l'étudiant précédent ne doit plus être ni sauvegardé, ni supprimé
		leBilan = null;
		jLabelDelete.setVisible(false);

		jLabelEtudiant.setText("");
		jLabelNomFormation.setText("");
		jLabelNote.setText("");

		//initialiser le modele de la list déroulante des cours
		modelCours.removeAllElements();
		jComboBoxCours.setModel(modelCours);
		jTextAreaPlus.setText("");
		jTextAreaMoins.setText("");
		jTextAreaTrace.setText("");

		// initialiser le spinner
		jSpinnerNote.setModel(spinnerNumberModel);

		// Without a student, init only clears the form.
		if(etudiant !=null){
		//récup Labels
		jLabelEtudiant.setText(etudiant.getNom());

		formation = etudiant.getFormation(); 
		jLabelNomFormation.setText(formation.getNom());


		//remplire modele cours
		try {
			cours = dao.getShortCoursByFormationId(formation.getId());
			// Bilans are loaded before the combo is filled: adding its first entry selects it, and
			// changeCours then shows that course's bilan, or a new one, for this student.
			bilans =  dao.getShortBilansByEtudiantId(etudiant.getId());

			// Combo entries are added in the same order as the cours list. showBilan relies on
			// this, since it maps the selected index straight into cours.
			if(cours.size()>0){
				leCours = cours.get(0);
				for(Cours c : cours)
					modelCours.addElement(String.format("[%s,%s]",c.getNom(),c.getEcts()));
			}
			else 
			   modelCours.addElement("<-- Pas de cours -->");
			
			// The form is shown once more if the student already has at least one bilan.
			if(bilans.size()>0){
				 leBilan = bilans.get(0);   
			     showBilan();
			}
			
		} catch (Exception e) {
			
			showException(e);
		}
	}

	}
	
	

	protected void changeCours() {
		// purement graphique

		// plus de message d'erreurs
		jTextAreaTrace.setText("");
		showBilan();
	}

	protected void saveBilan() {
		// ce bouton est invisible dès l'usage par défaut, il apparaît lors de la modification
		// d'une des composantes de la fiche 'bilan'
		if (!jLabelSave.isEnabled()) {
			return;
		}

		jTextAreaTrace.setText(""); // initialisation

		/* IMPORTANT !!!!!!!
		 * On suppose que le bilan existe toujours : c'est assez logique...
		 * On modifie juste rapidement le leBilan, puis on appele saveBilan
		 * On renvoie un nouveau bilan, à placer dans la liste 'bilans'
		 * Pour cela, on supprime d'abord le bilan que l'on va remplacer
		 * On sait qu'il existe, donc pas de vérification
		 */
		/* 
		 * Toutes les informations sont déjà connues, en particulier 'etudiant' et 'leCours'
		 * On remplit toutes les composantes de <leBilan>
		 * et on appelle dao.saveBilan(leBilan)
		 */

		// valeurs enregistrées, remises dans <leBilan> si la sauvegarde échoue
		int note = leBilan.getNote();
		String plus = leBilan.getPlus();
		String moins = leBilan.getMoins();
		leBilan.setNote((int) spinnerNumberModel.getValue());
		leBilan.setPlus(jTextAreaPlus.getText());
		leBilan.setMoins(jTextAreaMoins.getText());
		
		Bilan newBilan ;
		try { 
			//appel a la methode dao saveBilan
			newBilan = dao.saveBilan(leBilan);
			
			showMessage("Sauvegarde réussie");
		}		
		catch(Exception e) {   
			leBilan.setNote(note);
			leBilan.setPlus(plus);
			leBilan.setMoins(moins);
			showException(e);
			return;
			
		}

		// ni exception, ni return

		// manip sur la liste bilans	
		
		bilans.remove(leBilan);
		// The bilan returned by the DAO replaces the edited one. A bilan created in showBilan
		// therefore enters the list only after its first successful save.
		bilans.add(newBilan);
		leBilan = newBilan;
		showBilan();
	}

	protected void changeNote() {
		// on vérifie si la note a changé, et, si elle a changé, on rend le 'jLabelSave' visible
		checkJlabelsave();
	}

	protected void changePlus() {
		// on vérifie si le texte a changé, et, si elle a changé, on rend le 'jLabelSave' visible
		checkJlabelsave();
	}

	protected void changeMoins() {
		// on vérifie si le texte a changé, et, si elle a changé, on rend le 'jLabelSave' visible
		checkJlabelsave();
	}

	protected void disconnect() {
		// purement graphique : on rend 'visible' la frame 'ConnectJFrame'

		// l'opération doit s'effectuer dès que l'utilisateur clique sur 'disconnect'

		connectJFrameEventsManager.setVisible(true);

		// caractère invisible de l'appli'cour
		this.setVisible(false);

		// plus de message d'erreurs
		jTextAreaTrace.setText("");
	}

	protected void deleteBilan() {
		// An unsaved bilan has no id and nothing is deleted.
		Long bilanId = leBilan.getId();
		if (bilanId == null) {
			/*
			 * Si le label <delete> est affiché, le bilan existe
			 * On ne pourra pas cliquer sur ce label si le bilan n'existe pas
			 * On contrôle néanmoins...
			 */
			return;
		}
		try {
			dao.deleteBilan(bilanId);

			// la suite ne peut modifier le message 'bilan supprimé' de toutes façons

			// enlèvement de  'leBilan'  dans la liste <bilans>
			bilans.remove(leBilan);

			//  une fois le bilan effacé, comme il n'existe pas en DB, il ne doit plus exister non plus en mémoire...
			showBilan();

			// message de confirmation
			showMessage("Suppression réussie");
		} catch (Exception e) {
			showException(e);
		}
	}

	private void showException(Exception e){

		// Appends to the current trace after a blank line, so an earlier message stays visible.
		jTextAreaTrace.setText(String.format("%s\n\nException : %s", jTextAreaTrace.getText(), e.getMessage()));
	}
	 /**
	  * Nothing is refreshed when no course is selected, the formation has no course or bilans is
	  * null. A course without a bilan gets a fresh, unsaved Bilan tied to that course and the student.
	  */
	 private void showBilan(){

		 int iCours = jComboBoxCours.getSelectedIndex();

		 //recup l'id du cours
		 Long leCoursId;
		 if(iCours>=0 && iCours<cours.size()){
			 leCoursId = cours.get(iCours).getId();
		 }
		 else{
			 leCoursId = null;
		 }
		 //trouver le bilan qui corespond au cours
		 if(bilans != null && leCoursId != null){
			 List<Bilan> bilansDuCours = bilans.stream()
					 .filter(b -> b.getCoursId().longValue() == leCoursId.longValue())
					 .collect(Collectors.toList());

			// si la liste contient un bilan on recup le 1er element ;; sinon en cree un
			 if(bilansDuCours.size() != 0)
				leBilan = bilansDuCours.get(0);
			else{
				 leBilan = new Bilan();
				 leBilan.setCoursId(leCoursId);
				 leBilan.setUtilisateurId(etudiant.getId());
			}

		//on remplie les champs de saisie
		spinnerNumberModel.setValue(leBilan.getNote());
		jTextAreaMoins.setText(leBilan.getMoins());
		jTextAreaPlus.setText(leBilan.getPlus());
		jLabelDelete.setVisible(leBilan.getId() != null);

		//actualiser la moyenne
		showNoteFormation();

		checkJlabelsave();

		 }

	 }

	private void showMessage(String message){
		//on ne fait que l'envoyer dans le text area
		jTextAreaTrace.setText(message);
	}
	/**
	 * ECTS-weighted mean using integer sums. For example, notes 8 (3 ECTS) and 5 (1 ECTS) give (24
	 * + 5) / 4 = 7.25, shown as "  7.25". Each bilan's course must be present in cours, or get(0)
	 * throws. A total of zero ECTS clears the label.
	 */
	private void showNoteFormation(){
		double moyenne=0;

		//calcul de la moyenne, pondérée par les ects du cours de chaque bilan
		if(bilans != null){
			int somme=0;
			int sects=0;
			int ects;
			for(Bilan bilan : bilans ){
				Cours coursDuBilan = cours.stream().filter(c-> c.getId().longValue()==bilan.getCoursId().longValue()).collect(Collectors.toList()).get(0);
				ects = coursDuBilan.getEcts();
				sects += ects;
				somme += bilan.getNote()*ects;
			}

			if(sects!=0){
				moyenne = (double)somme/sects;
				jLabelNote.setText(String.format("%6.2f",moyenne));
			}
			else{
				jLabelNote.setText("");
			}
		}
	}
	private void checkJlabelsave(){
		// The spinner note is compared with the stored note, and the trimmed texts with the stored
		// texts. The save label is shown only if one of them differs, and never without a bilan.
		boolean bilanModifie = leBilan != null && ((int) jSpinnerNote.getValue() != leBilan.getNote() ||
				!jTextAreaPlus.getText().trim().equals(leBilan.getPlus()) ||
				!jTextAreaMoins.getText().trim().equals(leBilan.getMoins()));
		jLabelSave.setVisible(bilanModifie);
	}

}

/*
 * Defines the data layer: reads of courses, bilans and users by key, saving and deleting a bilan,
 * and the two reset helpers that rebuild the sample data.
 */
package bilans.dao.service;

import bilans.jpa.entities.Bilan;
import bilans.jpa.entities.Cours;
import bilans.jpa.entities.Utilisateur;

import java.util.List;

/**
 * Interface du DAO de l'application des bilans
 */
public interface IDao {
	// insertion (id null) ou modification d'un bilan
	Bilan saveBilan(Bilan bilan);

	/**
	 * In Dao, an ID that matches no row is not an error.
	 */
	void deleteBilan(Long bilanId);

	// les cours d'une formation
	List<Cours> getShortCoursByFormationId(Long formationId);

	// les bilans d'un étudiant, dans une liste modifiable
	List<Bilan> getShortBilansByEtudiantId(Long etudiantId);

	// l'utilisateur avec sa formation, null si le login ou le mot de passe ne correspondent pas
	Utilisateur getLongUtilisateurByCredentials(String login, String password);

	// vide toutes les tables
	void cleanDatabase();

	// remplit les tables avec les données d'exemple
	void fillDatabase();
}

/*
 * Holds a logged-in user, built by the credentials query with a role and an optional formation.
 */
package bilans.jpa.entities;

/**
 * Utilisateur de l'application, avec son rôle et, pour un étudiant, sa formation
 */
public class Utilisateur {
	/**
	 * Constant names must match the ROLE column strings exactly, since the DAO maps them with
	 * valueOf.
	 */
	public enum Role {
		ETUDIANT, ENSEIGNANT
	}

	private Long id;
	private String nom;
	/**
	 * Null for users whose FORMATION_ID is NULL.
	 */
	private Formation formation;
	private Role role;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public Formation getFormation() {
		return formation;
	}

	public void setFormation(Formation formation) {
		this.formation = formation;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}
}

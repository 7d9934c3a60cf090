/*
 * Holds a formation, filled with only its ID and name by the credentials query.
 */
package bilans.jpa.entities;

/**
 * Formation suivie par les étudiants
 */
public class Formation {
	private Long id;
	private String nom;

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
}

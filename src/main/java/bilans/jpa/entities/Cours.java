/*
 * Holds a course as read by getShortCoursByFormationId: its ID, its name and its number of ECTS
 * credits.
 */
package bilans.jpa.entities;

/**
 * Cours d'une formation, avec son nombre de crédits ECTS
 */
public class Cours {
	private Long id;
	private String nom;
	private int ects;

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

	public int getEcts() {
		return ects;
	}

	public void setEcts(int ects) {
		this.ects = ects;
	}
}

/*
 * Holds one bilan row and refers to the student and the course by ID, not by object.
 */
package bilans.jpa.entities;

/**
 * Bilan d'un étudiant sur un cours : une note de 0 à 10, ce qui a plu, ce qui a moins plu
 */
public class Bilan {
	/**
	 * Null until the bilan is saved; saveBilan treats null as an insert.
	 */
	private Long id;
	// un bilan neuf a la version 0, comme la colonne VERSIONING à l'insertion
	private int version;
	/**
	 * setNote stores any int; nothing here checks the 0 to 10 range.
	 */
	private int note;
	/**
	 * Both texts start as empty strings, so a new bilan returns null for them only after a setter
	 * is given null.
	 */
	private String plus = "";
	private String moins = "";
	private Long coursId;
	private Long utilisateurId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getNote() {
		return note;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public String getPlus() {
		return plus;
	}

	public void setPlus(String plus) {
		this.plus = plus;
	}

	public String getMoins() {
		return moins;
	}

	public void setMoins(String moins) {
		this.moins = moins;
	}

	public Long getCoursId() {
		return coursId;
	}

	public void setCoursId(Long coursId) {
		this.coursId = coursId;
	}

	public Long getUtilisateurId() {
		return utilisateurId;
	}

	public void setUtilisateurId(Long utilisateurId) {
		this.utilisateurId = utilisateurId;
	}
}

/*
 * Implements every IDao read and reset over plain JDBC, and leaves saveBilan and all error
 * handling to a subclass. Each public method only supplies SQL, parameters and either a row mapper
 * or a unit of work. select runs one query and maps its rows, transaction runs updates on one
 * connection with manual commit, and execute runs one parameterised update and returns its
 * generated ID. Each public method owns a block of three consecutive error codes, which go to
 * doCatchException and doFinally. The injected DataSource is the only shared state, and every call
 * takes its own connection from it.
 */
package bilans.dao.service;

import bilans.dao.infrastructure.DaoException;
import bilans.jpa.entities.Bilan;
import bilans.jpa.entities.Cours;
import bilans.jpa.entities.Formation;
import bilans.jpa.entities.Utilisateur;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * DAO de base : toutes les méthodes de <code>IDao</code> sauf <code>saveBilan</code>, écrite par la classe fille.
 *
 * Les blocs <try-catch-finally> s'appuient sur <code>doFinally</code> et <code>doCatchException</code> de la classe fille.
 */
public abstract class Dao implements IDao {
	/**
	 * Filled by Spring field injection, so a Dao built with new outside the context has a null
	 * source and throws NullPointerException on getConnection.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Runs in every finally block with the third code of the block; any resource may be null when
	 * the failure came early, and a returned exception is thrown only if no earlier error was
	 * caught.
	 */
	protected abstract DaoException doFinally(int code, ResultSet rs, PreparedStatement ps, Connection connexion);

	/**
	 * Turns a caught SQLException into the exception to throw; it gets the first two codes of the
	 * block and the connection, which is null if getConnection itself failed.
	 */
	protected abstract DaoException doCatchException(int code1, int code2, Connection connexion, Throwable th);

	@Override
	public List<Cours> getShortCoursByFormationId(Long formationId) {
		// Ordering by ID returns the courses in insertion order, so the fill order of fillDatabase
		// fixes list positions.
		return select(124, rs -> {
			Cours cours = new Cours();
			cours.setId(rs.getLong("ID"));
			cours.setNom(rs.getString("NOM"));
			cours.setEcts(rs.getInt("ECTS"));
			return cours;
		}, "SELECT ID, NOM, ECTS FROM COURS WHERE FORMATION_ID=? ORDER BY ID", formationId);
	}

	@Override
	public List<Bilan> getShortBilansByEtudiantId(Long etudiantId) {
		// All columns are selected but read by name, so their order in the table does not matter;
		// ETUDIANT_ID feeds utilisateurId.
		return select(134, rs -> {
			Bilan bilan = new Bilan();
			bilan.setId(rs.getLong("ID"));
			bilan.setVersion(rs.getInt("VERSIONING"));
			bilan.setNote(rs.getInt("NOTE"));
			bilan.setPlus(rs.getString("PLUS"));
			bilan.setMoins(rs.getString("MOINS"));
			bilan.setCoursId(rs.getLong("COURS_ID"));
			bilan.setUtilisateurId(rs.getLong("ETUDIANT_ID"));
			return bilan;
		}, "SELECT * FROM BILANS WHERE ETUDIANT_ID=? ORDER BY ID", etudiantId);
	}

	@Override
	public Utilisateur getLongUtilisateurByCredentials(String login, String password) {
		// Columns are read by position because both tables have ID and NOM, and positions keep the
		// user's values apart from the formation's.
		List<Utilisateur> utilisateurs = select(144, rs -> {
			Utilisateur utilisateur = new Utilisateur();
			utilisateur.setId(rs.getLong(1));
			utilisateur.setNom(rs.getString(2));
			// valueOf throws IllegalArgumentException for a ROLE string outside the enum; select
			// does not catch it, though its finally block still runs.
			utilisateur.setRole(Utilisateur.Role.valueOf(rs.getString(3)));
			// The LEFT JOIN keeps users without a formation, with NULL in columns 4 and 5;
			// getObject is tested because getLong would turn NULL into 0.
			if (rs.getObject(4) != null) {
				Formation formation = new Formation();
				formation.setId(rs.getLong(4));
				formation.setNom(rs.getString(5));
				utilisateur.setFormation(formation);
			}
			return utilisateur;
		}, "SELECT U.ID, U.NOM, U.ROLE, F.ID, F.NOM FROM UTILISATEURS U LEFT JOIN FORMATIONS F ON U.FORMATION_ID=F.ID"
				+ " WHERE U.LOGIN=? AND U.PASSWORD=?", login, password);
		// No row means a wrong login or password and yields null; if several rows match, the first
		// one is returned.
		return utilisateurs.isEmpty() ? null : utilisateurs.get(0);
	}

	@Override
	public void deleteBilan(Long bilanId) {
		// An ID that matches no row deletes nothing and raises no error.
		transaction(154, connexion -> execute(connexion, "DELETE FROM BILANS WHERE ID=?", bilanId));
	}

	@Override
	public void cleanDatabase() {
		transaction(164, connexion -> {
			// les tables filles d'abord, à cause des clés étrangères
			for (String table : new String[] { "BILANS", "UTILISATEURS", "COURS", "FORMATIONS" }) {
				// Table names come only from the fixed array; the commit is reached only after all
				// four deletes have run.
				execute(connexion, "DELETE FROM " + table);
			}
		});
	}

	@Override
	public void fillDatabase() {
		// Each insert returns the generated ID that later inserts use as a foreign key, so
		// formations come before their courses and students before their bilans.
		transaction(174, connexion -> {
			String formation = "INSERT INTO FORMATIONS(NOM) VALUES(?)";
			String cours = "INSERT INTO COURS(NOM,ECTS,FORMATION_ID) VALUES(?,?,?)";
			String utilisateur = "INSERT INTO UTILISATEURS(NOM,LOGIN,PASSWORD,ROLE,FORMATION_ID) VALUES(?,?,?,?,?)";
			String bilan = "INSERT INTO BILANS(NOTE,PLUS,MOINS,COURS_ID,ETUDIANT_ID) VALUES(?,?,?,?,?)";

			Long info = execute(connexion, formation, "EI4 Informatique");
			Long java = execute(connexion, cours, "Java", 4, info);
			Long bdd = execute(connexion, cours, "Bases de données", 3, info);
			execute(connexion, cours, "Réseaux", 2, info);
			Long meca = execute(connexion, formation, "EI4 Mécanique");
			Long rdm = execute(connexion, cours, "Résistance des matériaux", 5, meca);
			Long thermique = execute(connexion, cours, "Thermique", 3, meca);

			Long jean = execute(connexion, utilisateur, "Jean Dupont", "jdupont", "jd2026", "ETUDIANT", info);
			execute(connexion, bilan, 8, "Les travaux pratiques", "Le rythme", java, jean);
			execute(connexion, bilan, 5, "Le cours de SQL", "Les transactions", bdd, jean);
			Long marie = execute(connexion, utilisateur, "Marie Durand", "mdurand", "md2026", "ETUDIANT", meca);
			execute(connexion, bilan, 7, "Les exercices", "Les calculs", rdm, marie);
			execute(connexion, bilan, 9, "Le projet", "Rien", thermique, marie);
			execute(connexion, utilisateur, "Luc Petit", "lpetit", "lp2026", "ETUDIANT", info);
			// A null FORMATION_ID gives the one user whom the credentials query returns without a
			// formation.
			execute(connexion, utilisateur, "Alain Bernard", "abernard", "ab2026", "ENSEIGNANT", null);
		});
	}

	/*
	 * =============================================================================
	 * Méthodes d'usage général : les codes d'erreur vont de <code> à <code>+2
	 */

	private interface Lecteur<T> {
		/**
		 * Maps the current row only; select moves the cursor itself.
		 */
		T lire(ResultSet rs) throws SQLException;
	}

	private interface Travail {
		/**
		 * Gets a connection with auto-commit off; transaction commits after it returns and then
		 * hands the connection to doFinally.
		 */
		void faire(Connection connexion) throws SQLException;
	}

	// requête SELECT : chaque ligne est transformée par <lecteur>
	private <T> List<T> select(int code, Lecteur<T> lecteur, String sql, Object... valeurs) {
		// Parameters bind in order from index 1; an empty result returns an empty, modifiable
		// ArrayList.
		Connection connexion = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DaoException daoException = null;
		List<T> liste = new ArrayList<>();

		try {
			connexion = dataSource.getConnection();
			ps = connexion.prepareStatement(sql);
			for (int i = 0; i < valeurs.length; i++) {
				ps.setObject(i + 1, valeurs[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				liste.add(lecteur.lire(rs));
			}
		} catch (SQLException sqle) {
			daoException = doCatchException(code, code + 1, connexion, sqle);
		} finally {
			DaoException finallyException = doFinally(code + 2, rs, ps, connexion);
			// A query failure wins over a cleanup failure, so the caller sees the first cause.
			if (daoException == null) {
				daoException = finallyException;
			}
		}
		if (daoException != null) {
			throw daoException;
		}
		return liste;
	}

	// mises à jour dans une seule transaction, annulée en cas d'erreur
	private void transaction(int code, Travail travail) {
		Connection connexion = null;
		DaoException daoException = null;

		try {
			connexion = dataSource.getConnection();
			// Auto-commit is off so that every statement of travail joins one transaction; commit
			// runs only if travail returned without an SQLException.
			connexion.setAutoCommit(false);
			travail.faire(connexion);
			connexion.commit();
		} catch (SQLException sqle) {
			daoException = doCatchException(code, code + 1, connexion, sqle);
		} finally {
			// No statement or result set is held here, since execute closes its own statements.
			DaoException finallyException = doFinally(code + 2, null, null, connexion);
			if (daoException == null) {
				daoException = finallyException;
			}
		}
		if (daoException != null) {
			throw daoException;
		}
	}

	// une requête de mise à jour ; rend l'id généré s'il y en a un
	private static Long execute(Connection connexion, String sql, Object... valeurs) throws SQLException {
		// Naming ID as the generated key column makes getGeneratedKeys return the new row's ID
		// after an INSERT; try-with-resources closes the statement.
		try (PreparedStatement ps = connexion.prepareStatement(sql, new String[] { "ID" })) {
			for (int i = 0; i < valeurs.length; i++) {
				ps.setObject(i + 1, valeurs[i]);
			}
			ps.executeUpdate();
			ResultSet generatedKeys = ps.getGeneratedKeys();
			// A statement that generates nothing, such as DELETE, leaves the key set empty and
			// returns null.
			return generatedKeys.next() ? generatedKeys.getLong(1) : null;
		}
	}
}

package ei4.swing.dao;

import bilans.dao.infrastructure.DaoException;
import bilans.jpa.entities.Bilan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DAO des bilans
 *
 * Elle hérite de la classe <code>bilans.dao.service.Dao</code>.
 *
 * On injecte la base de données <code>dataSource</code> nécessaire à l'exécution des requêtes SQL
 * 
 */
@Component("ei4-dao")
public class Dao extends bilans.dao.service.Dao {
	@Autowired
	protected DataSource dataSource;

	// raccourci
	private String simpleClassName = this.getClass().getSimpleName();

	public Dao() {
	}

	/**
	 * A null id means an unsaved bilan, so it is inserted; any other id is updated. The shown
	 * insert and update paths both return the same instance they received, with its id or version
	 * set.
	 */
	@Override
	public Bilan saveBilan(Bilan bilan) {
		/*
		 * Appelé dans le gestionnaire d'événements <saveBilan> de la frame <BilansJFrame>
		 * 
		 * Si l'id n'est pas null, c'est une modification : on appelle <updateBilan>. Sinon, c'est une nouvelle insertion,
		 * dont on récupère immédiatement l'id généré
		 */
		
		if(bilan.getId() == null) {
			// Si c'est une nouvelle insertion:
			bilan = insertBilan(bilan);
		}
		else {
			bilan = updateBilan(bilan);
		}
	
		return bilan;
	}

	private Bilan updateBilan(Bilan bilan) {
		/*
		 * Modification d'un bilan existant
		 * 
		 * La clause WHERE est juste sur ID, pas sur ID+VERSIONING. On incrémente de 1 à chaque itération.
		 */
		
		// requête SQL à mettre en oeuvre
		String sqlUpdate = "UPDATE BILANS SET VERSIONING=VERSIONING+1, NOTE=?, PLUS=?, MOINS=? WHERE ID=?";
		
		// objets nécessaires à la mise en oeuvre
		Connection connexion = null;
		PreparedStatement ps = null;
		DaoException daoException = null;

		try {
			connexion = dataSource.getConnection();
			// With autocommit off, the commit below is the only point where the change is kept. On
			// an SQLException, doCatchException rolls it back.
			connexion.setAutoCommit(false);
			ps = connexion.prepareStatement(sqlUpdate);

			ps.setInt(1, bilan.getNote());
			ps.setString(2, bilan.getPlus());
			ps.setString(3, bilan.getMoins());
			ps.setLong(4, bilan.getId());

			// le nombre d'enregistrements affectés n'est pas vérifié
			ps.executeUpdate();

			connexion.commit();
			
		} catch (SQLException sqle) {
			// The exception built here wraps the original SQLException under the first code.
			daoException = doCatchException(114, 115, connexion, sqle);
		} finally {
			// récupération des connexions ; l'exception initiale éventuelle reste prioritaire
			DaoException finallyException = doFinally(116, null, ps, connexion);
			// An error from the try block takes priority over a later close error, which is then
			// dropped.
			if (daoException == null) {
				daoException = finallyException;
			}
		}
		if (daoException != null) {
			throw daoException;
		}
		
		// Mirrors VERSIONING+1 in the SQL. It is reached only when neither the statement, the
		// commit nor the connection release threw.
		bilan.setVersion(bilan.getVersion()+1);
		
		return bilan;
	}

	private Bilan insertBilan(Bilan bilan) {
		/*
		 * Insertion d'un nouveau bilan
		 */
		
		// requête SQL à mettre en oeuvre
		String sqlInsert = "INSERT INTO BILANS(NOTE,PLUS,MOINS,COURS_ID,ETUDIANT_ID) VALUES(?,?,?,?,?)";

		// objets nécessaires à la mise en oeuvre
		Connection connexion = null;
		PreparedStatement ps = null;
		DaoException daoException = null;
		
		try {
			connexion = dataSource.getConnection();
			connexion.setAutoCommit(false);
			// tableau de colonnes de la table touchée par l'insertion, dont les <ids> générées seront renvoyées
			String[] generatedColumns = { "ID" };
			ps = connexion.prepareStatement(sqlInsert, generatedColumns);

			ps.setInt(1, bilan.getNote());
			ps.setString(2, bilan.getPlus());
			ps.setString(3, bilan.getMoins());
			ps.setLong(4, bilan.getCoursId());
			ps.setLong(5, bilan.getUtilisateurId());

			// le nombre d'enregistrements affectés n'est pas vérifié
			ps.executeUpdate();

			connexion.commit();
			
			// Keys are read before the finally block closes the statement. If no key row comes
			// back, the id stays null.
			ResultSet generatedKeys = ps.getGeneratedKeys();
			if (generatedKeys.next()) {
				bilan.setId((long) generatedKeys.getInt(1));
			}
		} catch (SQLException sqle) {
			daoException = doCatchException(104, 105, connexion, sqle);
		} finally {
			// récupération des connexions ; l'exception initiale éventuelle reste prioritaire
			DaoException finallyException = doFinally(106, null, ps, connexion);
			if (daoException == null) {
				daoException = finallyException;
			}
		}
		if (daoException != null) {
			throw daoException;
		}

		return bilan;
	}
	
	/*
	 * ============================================================================= 
	 * Méthode d'usage général, appelée dans tous les blocs <try-catch-finally>
	 */
	
	protected DaoException doFinally(int code, ResultSet rs, PreparedStatement ps, Connection connexion) {
		DaoException daoException = null;
		
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqle) {}
		}
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException sqle2) {}
		}
		
		if (connexion != null) {
			try {
				// remise de la connexion dans le pool 
				// attention si cette commande n'est pas exécutée...
				connexion.setAutoCommit(true);
				connexion.close();
			} catch (SQLException sqle3) {
				daoException = new DaoException(code, sqle3, simpleClassName);
			}
		}
		
		return daoException;
	}

	/**
	 * Always returns an exception wrapping the original error under code1. A failing rollback is
	 * swallowed so it cannot hide that error.
	 */
	protected DaoException doCatchException(int code1, int code2, Connection connexion, Throwable th) {
		// l'erreur initiale : si elle se produit, elle sera la seule retournée
		DaoException ex1 = new DaoException(code1, th, simpleClassName);
		
		try {
			if (connexion != null) {
				connexion.rollback();
			}
		} catch (SQLException se) {
			// si elle se produit, elle ne sera pas renvoyée
		}
				
		return ex1;
	}
}

/*
 * Wraps a data-layer failure in an unchecked exception whose message names the reporting class, a
 * numeric code and the cause.
 */
package bilans.dao.infrastructure;

/**
 * Exception non contrôlée levée par les DAO : un code d'erreur, la cause et la classe qui l'a levée
 */
public class DaoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause must not be null, because its message is read into the text; class X with code 124
	 * gives "[X] erreur 124 : " followed by the cause's message.
	 */
	public DaoException(int code, Throwable cause, String className) {
		super(String.format("[%s] erreur %d : %s", className, code, cause.getMessage()), cause);
	}
}

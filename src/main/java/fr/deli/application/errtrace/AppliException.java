package fr.deli.application.errtrace;

/**
 * Checked exception of the application, thrown by the Device operations.
 */
public class AppliException extends Exception {
}

package fr.callarex.deviceinterface;

import fr.deli.application.errtrace.AppliException;

/*
 * Interface generique des appareils a connecter.
 * Chaque appareil realise l'ouverture (open) et la fermeture (close)
 * de ses ports de communication par la maniere appropriee a l'appareil
 * */

public interface Device {
    /**
     * getStatus reports one of these two codes; zero means success and minus one means failure.
     */
    int STATUS_OK = 0;
    int STATUS_KO = -1;
    // ouverture de l'appareil, doit etre lancee en premier
    void open() throws AppliException;

    // lancement de l'etape d'initialisation a partir du fichier de parametres
    int initialize(String paramfile) throws AppliException;

    // retour du status (STATUS_OK ou STATUS_KO)
    int getStatus();

    String getName();

    int getType();

    int getNumAppareil();

    String getBaseDir();
    /**
     * Releases the communication ports taken by open, each device closing them in the way that
     * suits it.
     */
    void close() throws AppliException;

}

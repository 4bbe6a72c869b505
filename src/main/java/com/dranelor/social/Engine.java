package com.dranelor.social;

import android.content.Context;

/**
 * Moteur d'un réseau social : exécute les requêtes vers ses services.
 *
 * Créé par le Helper, qui appelle create avant toute requête.
 */
public abstract class Engine {

	public abstract void create(Context context);

}

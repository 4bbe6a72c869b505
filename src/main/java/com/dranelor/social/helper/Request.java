package com.dranelor.social.helper;

import com.dranelor.social.Engine;
import com.dranelor.social.Session;

/**
 * Interface fonctionnelle du pattern ActionListener.
 *
 * Appel dans une tache en doInBackground et execute de maniére synchrone.
 *
 */
public interface Request<S extends Session, E extends Engine> {
	/**
	 * Runs on a background thread. An exception thrown here is shown to the user rather than
	 * propagated.
	 */
	void run(E engine, S session) throws Exception;
}

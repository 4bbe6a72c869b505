/*
 * Callbacks around a RequestTask's life: before the run, after completion and on cancellation.
 * Default gives empty bodies so a caller overrides only what it needs, and Wrapper fans each
 * callback out to a list of listeners in insertion order, which is how Helper runs its bookkeeping
 * before a caller's listener.
 */
package com.dranelor.social.helper;

import com.dranelor.social.Engine;
import com.dranelor.social.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listener pour la classe RequestTask.
 *
 * Les méthodes avec le prefixe "onPre" sont appelées dans la thread UI.
 *
 * onProgressUpdate est utilisé pour afficher les erreurs d'éxécution des Requests dans la thread UI.
 *
 */
public interface RequestListener<S extends Session, E extends Engine> {

	class Default<S extends Session, E extends Engine> implements RequestListener<S, E> {
		@Override
		public void onPreExecute(E engine, S session) {}
		@Override
		public void onPostExecute(E engine, S session) {}
		@Override
		public void onCancelled(E engine, S session) {}
	}

	class Wrapper<S extends Session, E extends Engine> implements RequestListener<S, E> {

		/**
		 * Guarded by its own monitor, which add, remove and copy all take.
		 */
		private final List<RequestListener<S, E>> listeners;

		public Wrapper() {
			super();
			listeners = new ArrayList<RequestListener<S, E>>();
		}

		/**
		 * Keeps the given listeners in argument order.
		 */
		public Wrapper(RequestListener<S, E>... listeners) {
			this();
			this.listeners.addAll(Arrays.asList(listeners));
		}

		public void addListener(RequestListener<S, E> listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		public void removeListener(RequestListener<S, E> listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		/**
		 * Dispatch walks this snapshot, so a listener can add or remove listeners during a
		 * callback without breaking the loop, and no lock is held while the callbacks run.
		 */
		private List<RequestListener<S, E>> copyListeners() {
			synchronized (listeners) {
				return new ArrayList<RequestListener<S, E>>(listeners);
			}
		}

		@Override
		public void onPreExecute(E engine, S session) {
			for (RequestListener<S, E> listener : copyListeners()) {
				listener.onPreExecute(engine, session);
			}
		}

		@Override
		public void onPostExecute(E engine, S session) {
			for (RequestListener<S, E> listener : copyListeners()) {
				listener.onPostExecute(engine, session);
			}
		}

		@Override
		public void onCancelled(E engine, S session) {
			// A listener added twice is called once per entry.
			for (RequestListener<S, E> listener : copyListeners()) {
				listener.onCancelled(engine, session);
			}
		}
	}

	void onPreExecute(E engine, S session);
	void onPostExecute(E engine, S session);
	void onCancelled(E engine, S session);
}

package com.briribex.sviesoforai.error;

/**
 * The server could not be reached or answered with an error.
 */
public class RouteInternetException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This carries no message or cause; the type alone tells the failure.
	 */
	public RouteInternetException() {
		super();
	}
}

package com.briribex.sviesoforai.error;

/**
 * The server's reply could not be used, or held no match.
 */
public class RouteLogicException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This carries no message or cause; the type alone tells the failure.
	 */
	public RouteLogicException() {
		super();
	}
}

package net.daum.adam.publisher;

/**
 * Stand-in for the Daum AdAM SDK's banner view, which no registry here serves. The boards only
 * release it.
 */
public class AdView {
	public void destroy() {
	}
}

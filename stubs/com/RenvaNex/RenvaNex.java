/* Stand-in for the RenvaNex SDK, a third-party SDK that no registry serves: it does nothing. */
package com.RenvaNex;

public class RenvaNex {
	public static void Initialize() {
	}
}

/*
 * Part of the API stand-in: profiles, account changes, settings, help, feedback and the update check.
 */
package com.meldarex.standin;

class ProfileApi {

	static void register(ApiServer s) {
	}
}

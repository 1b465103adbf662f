/*
 * Part of the API stand-in: the buyer's purchase plans, preset plans, materials and the purchase calendar.
 */
package com.meldarex.standin;

class PlanApi {

	static void register(ApiServer s) {
	}
}

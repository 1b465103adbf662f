/*
 * Part of the API stand-in: orders, bids, payments, balances and comments on the buyer's side.
 */
package com.meldarex.standin;

class OrderApi {

	static void register(ApiServer s) {
	}
}

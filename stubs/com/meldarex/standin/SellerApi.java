/*
 * Part of the API stand-in: sellers: the seller application, the order hall, bids and the seller's pages.
 */
package com.meldarex.standin;

class SellerApi {

	static void register(ApiServer s) {
	}
}

/*
 * Part of the API stand-in: recipes, their likes and buys, today's menu and the recipes of a plan.
 */
package com.meldarex.standin;

class RecipeApi {

	static void register(ApiServer s) {
	}
}

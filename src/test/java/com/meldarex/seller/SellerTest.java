/*
 * Base of the seller tests: a signed-in seller (an account made a seller through the store, in
 * Hangzhou with its shop on the map, unpaid), the buyer of the order tests with orders for it, and
 * the seller's side of an order as its lists open it.
 */
package com.meldarex.seller;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.R;
import com.meldarex.order.OrderTest;

public abstract class SellerTest extends OrderTest {

	protected JsonObject seller;

	/** Signs in a seller, 老张 of 老张菜店, with its shop on the map. */
	protected JsonObject seller() {
		seller = seller("老张");
		seller.addProperty("latitude", "30.28");
		seller.addProperty("longitude", "120.12");
		signIn(seller);
		return seller;
	}

	/** The order's row in the seller's own orders, as the stand-in lists it for ThreeFragment. */
	protected JsonObject myOrders(String order) {
		for (JsonElement row : as(seller, PLAN + "preadOrderList", "orderStatus", "1", "orderType", "3").getAsJsonObject("data")
				.getAsJsonArray("data")) {
			if (row.getAsJsonObject().get("id").getAsString().equals(order)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** The order's detail as the seller's lists open it (in the seller's status), once it shows the budget. */
	protected SellDetailActivity sellDetail(String order, String status, String title) {
		SellDetailActivity d = start(SellDetailActivity.class, new Intent(app(), SellDetailActivity.class)
				.putExtra("purchasePlan", order).putExtra("status", status).putExtra("title", title));
		waitFor(() -> text(d, R.id.tv_count).equals(plan(order).get("planamount").getAsString()));
		return d;
	}
}

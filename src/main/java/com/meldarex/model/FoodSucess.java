/*
 * A plain holder for one material's figures in two parallel sets of fields, one set with
 * f-prefixed names and one with p-prefixed names. Each set gives price, count, unit names, amount
 * and standard. The class also holds a material name, a photo and an average price. All values are
 * strings, and the class does not implement Serializable.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class FoodSucess {

	private String photo;
	/**
	 * Each f field has a p counterpart, and nothing in the class keeps the two sets consistent.
	 */
	private String fprice;
	private String fcount;
	private String funitName;
	/**
	 * funitName and fnunitName are separate fields, as are punitName and pnunitName.
	 */
	private String fnunitName;
	private String famount;
	private String fstandard;
	private String pprice;
	private String pcount;
	private String punitName;
	private String pnunitName;
	private String pamount;
	private String pstandard;
	private String materialName;
	

	public String getFcount() {
		return fcount;
	}

	public void setFcount(String fcount) {
		this.fcount = fcount;
	}

	public String getFprice() {
		return fprice;
	}

	public void setFprice(String fprice) {
		this.fprice = fprice;
	}

	public String getFamount() {
		return famount;
	}

	public void setFamount(String famount) {
		this.famount = famount;
	}

	public String getFstandard() {
		return fstandard;
	}

	public void setFstandard(String fstandard) {
		this.fstandard = fstandard;
	}

	/**
	 * Declared among the methods, but it is an ordinary instance field like the rest.
	 */
	private String avgprice;

	public String getAvgprice() {
		return avgprice;
	}

	public void setAvgprice(String avgprice) {
		this.avgprice = avgprice;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getPhoto() {
		// Adds BASE_URL before a non-empty stored path. Null or empty yields BASE_URL alone, so
		// the result is never null.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFunitName() {
		return funitName;
	}

	public void setFunitName(String funitName) {
		this.funitName = funitName;
	}

	public String getPunitName() {
		return punitName;
	}

	public void setPunitName(String punitName) {
		this.punitName = punitName;
	}

	public String getPcount() {
		return pcount;
	}

	public void setPcount(String pcount) {
		this.pcount = pcount;
	}

	public String getPprice() {
		return pprice;
	}

	public void setPprice(String pprice) {
		this.pprice = pprice;
	}

	public String getPamount() {
		return pamount;
	}

	public void setPamount(String pamount) {
		this.pamount = pamount;
	}

	public String getPstandard() {
		return pstandard;
	}

	public void setPstandard(String pstandard) {
		this.pstandard = pstandard;
	}

	public String getFnunitName() {
		return fnunitName;
	}

	public void setFnunitName(String fnunitName) {
		this.fnunitName = fnunitName;
	}

	public String getPnunitName() {
		return pnunitName;
	}

	public void setPnunitName(String pnunitName) {
		this.pnunitName = pnunitName;
	}
}

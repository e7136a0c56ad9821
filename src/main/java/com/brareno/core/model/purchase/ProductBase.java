/*
 * Abstract base for a sellable product whose fields are filled by setFromMap, which subclasses
 * call with a map of server keys to string values. Subclasses supply getProductType, which returns
 * one of the two nested pay types. The rest of the class is read-only getters plus a setter for
 * the transaction ID.
 */
package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public abstract class ProductBase implements Serializable  {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7050545857423191551L;

	/**
	 * Each constant carries the lowercase pay-type string passed to its constructor, exposed as
	 * productPayType.
	 */
	public enum ProductType {
		APP			("app"),
		VCASH		("vcash");
		private ProductType(String payType) {
			productPayType = payType;
		}
		public final String productPayType;		
	}
	
	protected YN onSale;
	protected long productId;
	protected String productName;
	protected long appCashId;
	protected long appId;
	protected String currency;
	protected String productDetail;
	protected String inappId;
	protected String priceVat;
	protected String salePriceVat;
	protected String stdPriceVat;
	protected String priceOrg;
	protected String salePriceOrg;
	protected String stdPriceOrg;
	protected String payType;
	protected String productDispPrice;
	protected String productCategory;
	protected String useType;
	protected Date saleStartDt;
	protected Date saleEndDt;
	protected YN boDisplayYn;
	protected YN displayYn;
	/**
	 * setFromMap never writes crtDt, updDt or the sale start and end dates, and the creation and
	 * update dates have no setter here.
	 */
	private Date crtDt;
	private Date updDt;
	private String transactionId;
	
	/**
	 * An absent numeric key gives -1, an absent flag key gives YN.N and an absent string key gives
	 * null. A numeric key that is present must hold a parseable long, or Long.parseLong throws
	 * NumberFormatException and leaves the object partly filled. For example, a map holding only
	 * product_id "42" yields productId 42, appCashId and appId -1, and all three flags YN.N.
	 */
	protected void setFromMap(HashMap<String, String> map) {
		productId = map.containsKey("product_id") ? Long.parseLong(map.get("product_id")) : -1;
		productName = map.get("product_name");
		appCashId = map.containsKey("app_cash_id") ? Long.parseLong(map.get("app_cash_id")) : -1;
		appId = map.containsKey("app_id") ? Long.parseLong(map.get("app_id")) : -1;
		currency = map.get("currency");
		displayYn = map.containsKey("display_yn") ? YN.valueOf(map.get("display_yn")) : YN.N;
		boDisplayYn = map.containsKey("bo_display_yn") ? YN.valueOf(map.get("bo_display_yn")) : YN.N;
		inappId = map.get("inapp_id");
		priceOrg = map.get("price_org");
		priceVat = map.get("price_vat");
		productCategory = map.get("product_category");
		productDetail = map.get("product_detail");
		productDispPrice = map.get("product_disp_price");
		// The short key tid fills transactionId, the one field that setTransactionId can later
		// overwrite.
		transactionId = map.get("tid");
		payType = map.get("pay_type");
		useType = map.get("use_type");
		onSale = map.containsKey("on_sale") ? YN.valueOf(map.get("on_sale")) : YN.N;
		
		// The standard and sale prices are read last, but like every other string here they stay
		// unparsed text.
		stdPriceOrg = map.get("std_price_org");
		stdPriceVat = map.get("std_price_vat");
		salePriceOrg = map.get("sale_price_org");
		salePriceVat = map.get("sale_price_vat");
	}

	public long getAppCashId() {
		return appCashId;
	}
	
	public long getAppId() {
		return appId;
	}
	
	public YN getBoDisplayYn() {
		return boDisplayYn;
	}
	
	public Date getCrtDt() {
		return crtDt;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public YN getDisplayYn() {
		return displayYn;
	}
	
	public String getInappId() {
		return inappId;
	}
	
	public YN getOnSale() {
		return onSale;
	}
	
	public String getPayType() {
		return payType;
	}
	
	public String getPriceOrg() {
		return priceOrg;
	}
	
	public String getPriceVat() {
		return priceVat;
	}
	
	public String getProductCategory() {
		return productCategory;
	}
	
	public String getProductDetail() {
		return productDetail;
	}
	
	public String getProductDispPrice() {
		return productDispPrice;
	}
	
	public long getProductId() {
		return productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public Date getSaleEndDt() {
		return saleEndDt;
	}
	
	public String getSalePriceOrg() {
		return salePriceOrg;
	}
	
	public String getSalePriceVat() {
		return salePriceVat;
	}
	
	public Date getSaleStartDt() {
		return saleStartDt;
	}
	
	public String getStdPriceOrg() {
		return stdPriceOrg;
	}
	
	public String getStdPriceVat() {
		return stdPriceVat;
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	
	public abstract ProductType getProductType();
	
	public Date getUpdDt() {
		return updDt;
	}
	
	public String getUseType() {
		return useType;
	}
	
	public void setTransactionId(String transationId) {
		transactionId = transationId;
	}

}

/*
 * Purchase failure raised with the fixed payment error code 400, recording which store and result
 * code produced it. The longer constructors add the product type, in-app id and message. Two of
 * them chain through the five-argument form and then set either the wrong-member value or the pay
 * limit and remaining amount, so at most one of those extras is set on any instance.
 */
package com.brareno.base.exception;

import com.brareno.core.PPConfig;
import com.brareno.core.model.purchase.ProductType;

import java.io.Serializable;

public class PPPurchaseException extends PPException implements Serializable {

    private static final int PP_ERROR_CODE_PAYMENT = 400;

    private final String mResultCode;
    private ProductType mProductType;
    private String mInAppId;

    private PPConfig.PG mStore;
    /**
     * Boxed so they stay null unless the pay-limit constructor ran.
     */
    private Long mPayLimit;
    private Long mPayRemainingAmount;
    private String mWrongMember;

    public String getInAppId() {
        return mInAppId;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public PPConfig.PG getStore() {
        return mStore;
    }

    /**
     * Leaves product type, in-app id and message null; getMessage then shows error_msg as null.
     */
    public PPPurchaseException(PPConfig.PG store, String resultCode) {
        super(PP_ERROR_CODE_PAYMENT);
        mStore = store;
        mResultCode = resultCode;
    }

    public PPPurchaseException(PPConfig.PG store, String resultCode, ProductType productType, String inAppId, String detailMessage) {
        super(PP_ERROR_CODE_PAYMENT, detailMessage);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        mInAppId = inAppId;
    }

    public PPPurchaseException(PPConfig.PG store, String resultCode, ProductType productType, String inAppId, String detailMessage, String wrongMember) {
        this(store, resultCode, productType, inAppId, detailMessage);
        mWrongMember = wrongMember;
    }

    public PPPurchaseException(PPConfig.PG store, String resultCode, ProductType productType, String inAppId, String detailMessage, long payLimit, long payRemainingAmount) {
        this(store, resultCode, productType, inAppId, detailMessage);
        mPayLimit = payLimit;
        mPayRemainingAmount = payRemainingAmount;
    }

}

/*
 * Order record for one Google Play pay. The constructor fills what the game supplies, and payType
 * and callbackURL are fixed. qkOrderNo starts null and is the only field that can change
 * afterwards, through setQkOrderNo.
 */
package com.zalvitec.android.sdk.bean;

public class QGOrderInfo {
    private String payType = "googleplay";
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private String callbackURL = "";
    private String amount;
    /**
     * payReceiver reads it to tag both the purchase and its verification.
     */
    private String qkOrderNo;

    /**
     * The parameter order differs from the field order: goodsId, then subject, product order id,
     * extras and amount.
     */
    public QGOrderInfo(String goodsId, String orderSubject, String productOrderId, String extrasParams, String amount) {
        this.goodsId = goodsId;
        this.orderSubject = orderSubject;
        this.productOrderId = productOrderId;
        this.extrasParams = extrasParams;
        this.amount = amount;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getAmount() {
        return amount;
    }

    public String getQkOrderNo() {
        return qkOrderNo;
    }

    public void setQkOrderNo(String qkOrderNo) {
        this.qkOrderNo = qkOrderNo;
    }
}

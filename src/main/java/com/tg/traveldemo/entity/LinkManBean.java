/*
 * Serializable holder for one frequent passenger, with five String fields behind plain getters and
 * setters; the field names match the JSON keys listed in the class comment one to one.
 */
package com.tg.traveldemo.entity;

import java.io.Serializable;

/**
 * 常用联系人（乘车人）：{"id","name","cardType","cardNo","mobile"}
 */
public class LinkManBean implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String cardType;
    private String cardNo;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
